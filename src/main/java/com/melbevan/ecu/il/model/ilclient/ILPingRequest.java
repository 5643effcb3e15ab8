/*
 * Serializable body with a device code and a message, written through setters only; nothing here
 * reads them back.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

public class ILPingRequest implements Serializable {

    private String deviceCode;
    private String message;

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
