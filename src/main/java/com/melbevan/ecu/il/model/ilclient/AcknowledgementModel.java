/*
 * Serializable holder of one acknowledgement with plain getters and setters.
 * ILAcknowledgementSyncResponse inherits these fields unchanged, so adding or renaming one here
 * changes that reply as well.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * An acknowledgement of the old gate, queued until a QR validator asks for it.
 */
public class AcknowledgementModel implements Serializable {

    private String ticketNumber;
    private String acknowledgementStatus;
    private String message;
    /**
     * Text in whatever form the setter received; nothing here parses or checks it.
     */
    private String receivedDateTime;

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getAcknowledgementStatus() {
        return acknowledgementStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setAcknowledgementStatus(String acknowledgementStatus) {
        this.acknowledgementStatus = acknowledgementStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReceivedDateTime(String receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }
}
