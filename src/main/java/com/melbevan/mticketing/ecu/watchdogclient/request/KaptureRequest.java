/*
 * Write-only holder of nine text fields: each has a setter and none is read here, so its content
 * leaves only through a serializer that reads fields, such as JsonUtil's mapper.
 * KaptureErrorRequest inherits all of them.
 */
package com.melbevan.mticketing.ecu.watchdogclient.request;

/**
 * An error ticket: sent to the watchdog server, and as the data of each ping.
 */
public class KaptureRequest {
    private String deviceCode;
    private String errorTitle;
    private String errorDetails;
    private String serialNumber;
    /**
     * Priority and issue type are free strings; nothing here limits them.
     */
    private String priority;
    private String issueType;
    /**
     * Text in whatever format the caller produced.
     */
    private String reportedTime;
    private String stationCode;
    /**
     * Left null when the error is not tied to a ticket.
     */
    private String ticketNumber;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public void setReportedTime(String reportedTime) {
        this.reportedTime = reportedTime;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }
}
