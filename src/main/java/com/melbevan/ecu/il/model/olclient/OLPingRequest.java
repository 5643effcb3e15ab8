/*
 * Carries one reader status string as a serializable bean, null until set.
 */
package com.melbevan.ecu.il.model.olclient;

import java.io.Serializable;

public class OLPingRequest implements Serializable {

    private String readerStatus;

    public String getReaderStatus() {
        return readerStatus;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }
}
