/*
 * Write-only holder of one gate event: every field has a setter and none is read here, so the
 * values leave only through a serializer that reads fields.
 */
package com.melbevan.mticketing.ecu.watchdogclient.request;

/**
 * Something that happened at the gate, reported to the watchdog server.
 */
public class WatchDogEvent {
    private String deviceCode;
    /**
     * Text in the caller's chosen format; nothing here parses it.
     */
    private String eventTime;
    private String ticketNumber;
    private String eventName;
    /**
     * A name and value pair; the meaning of each value depends on the event name the caller gives.
     */
    private String eventValue;
    private String stationCode;
    private String application;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setApplication(String application) {
        this.application = application;
    }
}
