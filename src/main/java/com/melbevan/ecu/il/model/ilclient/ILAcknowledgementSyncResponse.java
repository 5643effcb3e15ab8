package com.melbevan.ecu.il.model.ilclient;

/**
 * One acknowledgement handed to a QR validator by ACKNOWLEDGEMENT_SYNC: the queued one's fields.
 */
public class ILAcknowledgementSyncResponse extends AcknowledgementModel {
}
