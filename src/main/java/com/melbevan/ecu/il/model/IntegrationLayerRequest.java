/*
 * Write-only holder of one connect report: each field has a setter and none is read here, so its
 * values leave only through serialisation.
 */
package com.melbevan.ecu.il.model;

/**
 * One application connect reported to the backend. NetworkApi's mapper writes its fields directly.
 */
public class IntegrationLayerRequest {
    private String deviceCode;
    private String request;
    /**
     * Kept as text; whatever format the caller gives is what gets sent.
     */
    private String requestedTime;
    private String service;
    private String application;
    /**
     * Set only when the report concerns one ticket; otherwise it is left null.
     */
    private String ticketNumber;
    private String stationCode;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setRequestedTime(String requestedTime) {
        this.requestedTime = requestedTime;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }
}
