/*
 * Holds one status report, filled through setters only; the field-visibility annotation lets
 * Jackson write the private fields even though the class has no getters.
 */
package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Status report of this IL application, posted by ApplicationStatusSyncService.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ApplicationStatusUpdateRequest {
    private String deviceCode;
    private String stationCode;
    /**
     * The three status values are free strings chosen by the caller; nothing here checks or limits
     * them.
     */
    private String applicationStatus;
    private String readerStatus;
    private String handshakeStatus;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setApplicationStatus(String applicationStatus) {
        this.applicationStatus = applicationStatus;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }

    public void setHandshakeStatus(String handshakeStatus) {
        this.handshakeStatus = handshakeStatus;
    }
}
