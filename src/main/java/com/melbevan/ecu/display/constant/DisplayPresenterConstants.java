/*
 * Holds the fixed status and mode strings for the display layer as public constants, each a plain
 * string. They are grouped as ticket and scanner outcomes, an OL_ set, and ENABLE/DISABLE pairs
 * for override, incident, emergency, fare-bypass, excess-fare, entry/exit and station-close modes.
 */
package com.melbevan.ecu.display.constant;

public class DisplayPresenterConstants {
    /**
     * Every value here is distinct, so a status string maps to at most one constant.
     */
    public static final String VALID = "VALID";
    public static final String INVALID = "INVALID";
    public static final String VALID_EXIT = "VALID_EXIT";
    public static final String SCANNER_READY = "SCANNER_READY";
    public static final String SCANNER_ERROR = "SCANNER_ERROR";
    public static final String TKT_PROCESSING = "TKT_PROCESSING";
    public static final String MAKING_SCANNER_READY = "MAKING_SCANNER_READY";
    public static final String INSUFFISCIENT_BALANCE = "INSUFFISCIENT_BALANCE";
    public static final String NO_TRIPS_AVAILABLE = "NO_TRIPS_AVAILABLE";
    public static final String INCIDENT_MODE = "INCIDENT_MODE";
    public static final String EMERGENCY_MODE = "EMERGENCY_MODE";
    public static final String STATION_CLOSED_ENTRY_MODE = "STATION_CLOSED_ENTRY_MODE";
    public static final String STATION_CLOSED_EXIT_MODE = "STATION_CLOSED_EXIT_MODE";
    public static final String SAME_TICKET_SCANNED = "SAME_TICKET_SCANNED";
    public static final String DEGRADATION_MODE_ON = "DEGRADATION_MODE_ON";
    public static final String DEGRADATION_MODE_OFF = "DEGRADATION_MODE_OFF";
    public static final String SENSOR_BLOCKED = "SENSOR_BLOCKED";
    public static final String PASS_GATE = "PASS_GATE";

    /**
     * The OL_ group sits apart from the unprefixed statuses above, and several share a suffix with
     * them (INCIDENT_MODE and OL_INCIDENT_MODE), so the prefix is the only thing that tells them
     * apart.
     */
    public static final String OL_INSUFFICIENT_BALANCE = "OL_INSUFFICIENT_BALANCE";
    public static final String OL_BLACK_LIST = "OL_BLACK_LIST";
    public static final String OL_INVALID_ENTRY = "OL_INVALID_ENTRY";
    public static final String OL_INVALID_EXIT = "OL_INVALID_EXIT";
    public static final String OL_EXCESS_TRAVEL = "OL_EXCESS_TRAVEL";
    public static final String OL_EXCESS_TIME = "OL_EXCESS_TIME";
    public static final String OL_INCIDENT_MODE = "OL_INCIDENT_MODE";
    public static final String OL_EMERGENCY_MODE = "OL_EMERGENCY_MODE";
    public static final String OL_STATION_CLOSE_MODE = "OL_STATION_CLOSE_MODE";
    public static final String OL_SENSOR_BLOCK_MODE = "OL_SENSOR_BLOCK_MODE";

    public static final String TIME_OVERRIDE_ENABLE = "TIME_OVERRIDE_ENABLE";
    public static final String TIME_OVERRIDE_DISABLE = "TIME_OVERRIDE_DISABLE";

    public static final String INCIDENT_ENABLE = "INCIDENT_ENABLE";
    public static final String INCIDENT_DISABLE = "INCIDENT_DISABLE";

    public static final String EMERGENCY_ENABLE = "EMERGENCY_ENABLE";
    public static final String EMERGENCY_DISABLE = "EMERGENCY_DISABLE";

    public static final String FARE_BYPASS_ONE_ENABLE = "FARE_BYPASS_ONE_ENABLE";
    public static final String FARE_BYPASS_ONE_DISABLE = "FARE_BYPASS_ONE_DISABLE";

    public static final String FARE_BYPASS_TWO_ENABLE = "FARE_BYPASS_TWO_ENABLE";
    public static final String FARE_BYPASS_TWO_DISABLE = "FARE_BYPASS_TWO_DISABLE";

    public static final String EXCESS_FARE_ENABLE = "EXCESS_FARE_ENABLE";
    public static final String EXCESS_FARE_DISABLE = "EXCESS_FARE_DISABLE";

    public static final String ENTRY_EXIT_OVERRIDE_ENABLE = "ENTRY_EXIT_OVERRIDE_ENABLE";
    public static final String ENTRY_EXIT_OVERRIDE_DISABLE = "ENTRY_EXIT_OVERRIDE_DISABLE";

    /**
     * Unlike the other constants, this value does not equal its name ("STATION_CLOSE_ENABLED"), so
     * compare against the constant rather than a literal written from the name.
     */
    public static final String STATION_CLOSE_MODE_ENABLE = "STATION_CLOSE_ENABLED";
    public static final String STATION_CLOSE_MODE_DISABLE = "STATION_CLOSE_DISABLE";


}
