/*
 * Serializable answer envelope that is written only through setters, with a generic body so that
 * each service can put its own type inside.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * One JSON line answered to a QR validator.
 */
public class ILServiceResponse<T extends Serializable> implements Serializable {

    private Service service;
    private String deviceCode;
    private String status;
    /**
     * Bounded by Serializable, which keeps the whole envelope serialisable.
     */
    private T body;

    public void setService(Service service) {
        this.service = service;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
