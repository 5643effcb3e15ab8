/*
 * Converts the numeric detail code of a declined ticket transaction into a ValidationStatus. Each
 * constant pairs a code with the status of the same name. ofStatus switches on the parsed code and
 * falls back to INVALID for unknown codes or text that is not a number.
 */
package com.melbevan.ecu.il.model.olclient;

import com.melbevan.ecu.il.model.ilclient.ValidationStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * This enum interprets the code sent in the TransactionResultDetail
 * for the DECLINED ticket transaction.
 *
 * 1 - Insufficient Balance
 *
 * 2 - Black Listed Card
 *
 * 3 - Invalid Entry
 *
 * 4 - Invalid Exit
 *
 * 5 - Excess Travel
 *
 * 6 - Excess Time
 *
 * 10 - Incident Mode
 *
 * 11 - Emergency Mode
 *
 * 12 - Station close mode
 *
 * 14 - Sensor Blocked
 */
public enum TransactionResultDetailIndex {

    OL_INSUFFICIENT_BALANCE(1, ValidationStatus.OL_INSUFFICIENT_BALANCE), OL_BLACK_LIST(2, ValidationStatus.OL_BLACK_LIST),
    OL_INVALID_ENTRY(3, ValidationStatus.OL_INVALID_ENTRY), OL_INVALID_EXIT(4, ValidationStatus.OL_INVALID_EXIT),
    OL_EXCESS_TRAVEL(5, ValidationStatus.OL_EXCESS_TRAVEL), OL_EXCESS_TIME(6, ValidationStatus.OL_EXCESS_TIME),
    OL_INCIDENT_MODE(10, ValidationStatus.OL_INCIDENT_MODE), OL_EMERGENCY_MODE(11, ValidationStatus.OL_EMERGENCY_MODE),
    OL_STATION_CLOSE_MODE(12, ValidationStatus.OL_STATION_CLOSE_MODE), OL_SENSOR_BLOCK_MODE(14, ValidationStatus.OL_SENSOR_BLOCK_MODE);

    static Logger log = LoggerFactory.getLogger(TransactionResultDetailIndex.class);

    /**
     * ofStatus matches codes through its own switch cases, so a new constant here needs a matching
     * case there before its status can be returned.
     */
    int index;
    ValidationStatus validationStatus;

    TransactionResultDetailIndex(int index, ValidationStatus validationStatus) {
        this.index = index;
        this.validationStatus = validationStatus;
    }

    public static ValidationStatus ofStatus(String descriptionIndex){
        try{
            // Integer.parseInt throws for null, empty, padded or non-numeric input such as "3 " or
            // "A", and the catch below turns that into INVALID; "+3" parses as 3.
            int index = Integer.parseInt(descriptionIndex);
            switch (index){
                case 1: return OL_INSUFFICIENT_BALANCE.validationStatus;
                case 2: return OL_BLACK_LIST.validationStatus;
                case 3: return OL_INVALID_ENTRY.validationStatus;
                case 4: return OL_INVALID_EXIT.validationStatus;
                case 5: return OL_EXCESS_TRAVEL.validationStatus;
                case 6: return OL_EXCESS_TIME.validationStatus;
                case 10: return OL_INCIDENT_MODE.validationStatus;
                case 11: return OL_EMERGENCY_MODE.validationStatus;
                case 12: return OL_STATION_CLOSE_MODE.validationStatus;
                case 14: return OL_SENSOR_BLOCK_MODE.validationStatus;
                // A number with no matching case, such as 7, 13 or -1, reaches this branch and
                // yields INVALID without logging, unlike a parse failure.
                default: return ValidationStatus.INVALID;
            }
        }
        catch (Exception e){
            log.error("Declined Ticket Transaction detail index conversion failed for the index:{}", descriptionIndex, e);
            return ValidationStatus.INVALID;
        }
    }

}
