package com.melbevan.ecu.il.model.ilclient;

/**
 * All the detailed Validation status which will sent to IL
 */
public enum ValidationStatus {

    /**
     * Every name from OL_INSUFFICIENT_BALANCE on is the validationStatus of the
     * TransactionResultDetailIndex constant with the same name.
     */
    VALID, VALID_EXIT,INVALID,
    OL_INSUFFICIENT_BALANCE, OL_BLACK_LIST,
    OL_INVALID_ENTRY, OL_INVALID_EXIT, OL_EXCESS_TRAVEL, OL_EXCESS_TIME,
    OL_INCIDENT_MODE, OL_EMERGENCY_MODE, OL_STATION_CLOSE_MODE, OL_SENSOR_BLOCK_MODE

}
