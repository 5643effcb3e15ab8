package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * A special mode switched "ON" or "OFF" by a QR validator; it is active between its start and end
 * times (ISO-8601 with offset).
 */
public class ILSpecialModeModel implements Serializable {

    public enum SpecialMode {
        TIMEOVERRIDE, FARE_BYPASS_ONE, FARE_BYPASS_TWO, INCIDENT, EMERGENCY_MODE, ENTRY_EXIT_OVERRIDE, STATION_CLOSE_MODE
    }

    private SpecialMode specialMode;
    private String status;
    private String startTime;
    private String endTime;

    public SpecialMode getSpecialMode() {
        return specialMode;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
