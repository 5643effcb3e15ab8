package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * One acknowledgement handed to a QR validator by ACKNOWLEDGEMENT_SYNC.
 */
public class ILAcknowledgementSyncResponse implements Serializable {

    private String ticketNumber;
    private String acknowledgementStatus;
    private String message;
    private String receivedDateTime;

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
