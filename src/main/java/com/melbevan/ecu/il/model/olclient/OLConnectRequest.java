package com.melbevan.ecu.il.model.olclient;

import java.io.Serializable;

/**
 * Body of a CNCT request: the operation ("HS" or "CS"), the reader's serial number and, for "CS",
 * its encrypted answer.
 */
public class OLConnectRequest implements Serializable {

    private String key;
    private String operation;
    private String deviceSerialNumber;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }
}
