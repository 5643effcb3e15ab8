package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * One JSON line from a QR validator: the service, who sends it and a service-specific body.
 */
public class IlServiceRequest<T extends Serializable> implements Serializable {

    private Service service;
    private String deviceCode;
    private App app;
    private T body;

    public Service getService() {
        return service;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public App getApp() {
        return app;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
