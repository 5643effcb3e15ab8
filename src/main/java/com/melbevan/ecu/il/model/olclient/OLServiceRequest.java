/*
 * Wraps one inbound request in a generic envelope: a Service code, a key, the time the request was
 * received, the station code and reader serial, plus a typed body such as OLPingRequest. The
 * envelope is a mutable bean with no checks, so every field, the body included, stays null until
 * its setter is called.
 */
package com.melbevan.ecu.il.model.olclient;

import com.melbevan.ecu.il.model.ilclient.Service;

import java.io.Serializable;
import java.time.OffsetDateTime;

public class OLServiceRequest<T extends Serializable> implements Serializable{

    private Service service;
    private String key;

    private OffsetDateTime receivedDateTime;
    private String stationCode;
    private String readerSn;
    /**
     * Because T is bounded by Serializable, the body stays serializable, so the whole envelope can
     * go through Java serialization.
     */
    private T body;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public OffsetDateTime getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(OffsetDateTime receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public T getBody() {
        return body;
    }

    public String getReaderSn() {
        return readerSn;
    }

    public void setReaderSn(String readerSn) {
        this.readerSn = readerSn;
    }

    public void setBody(T body) {
        this.body = body;
    }
}
