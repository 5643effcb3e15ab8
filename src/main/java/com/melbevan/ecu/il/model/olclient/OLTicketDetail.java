/*
 * Holds one ticket transaction as a serializable bean that Jackson maps to and from JSON. It
 * carries result and detail codes, ids, fare and balance, trip counts, modes, times, station and
 * device codes, and an acknowledgement. Money and trip counts use boxed types and stay null until
 * set, while the two boolean flags default to false. The synced flag is excluded from JSON, so it
 * can be changed locally without altering the serialized form.
 */
package com.melbevan.ecu.il.model.olclient;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class OLTicketDetail implements Serializable {

    private String transactionResult;
    /**
     * Holds the kind of numeric code that TransactionResultDetailIndex.ofStatus parses; for
     * example, "3" becomes OL_INVALID_ENTRY and "7" becomes INVALID.
     */
    private String transactionResultDetail;
    private String transactionId;
    private String transactionSn;
    private Double fareApplied;
    private Double cardBalance;
    private Integer tripDeducted;
    private Integer tripRemaining;
    private String collectionMode;
    private String transactionMode;
    /**
     * Kept as a raw string, so no date format is checked or parsed when the bean is filled from
     * JSON.
     */
    private String scannedDateTime;
    private String stationCode;
    private String ecuDeviceCode;
    private String olDeviceCode;
    private String acknowledgement;
    /**
     * A primitive, so it is false when never set. Its accessors are isEntry and setEntry, which
     * Jackson maps to a JSON property named entry, not isEntry.
     */
    private boolean isEntry;

    /**
     * A String here, unlike the OffsetDateTime of the same name in OLServiceRequest, so copying a
     * value between the two needs an explicit format or parse step.
     */
    private String receivedDateTime;

    /**
     * JsonIgnore on the field also covers isSynced and setSynced, because Jackson merges
     * annotations across one property. The flag is therefore never written to or read from JSON
     * and stays false until set in code.
     */
    @JsonIgnore
    private boolean synced;

    public String getTransactionResult() {
        return transactionResult;
    }

    public void setTransactionResult(String transactionResult) {
        this.transactionResult = transactionResult;
    }

    public String getTransactionResultDetail() {
        return transactionResultDetail;
    }

    public void setTransactionResultDetail(String transactionResultDetail) {
        this.transactionResultDetail = transactionResultDetail;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionSn() {
        return transactionSn;
    }

    public void setTransactionSn(String transactionSn) {
        this.transactionSn = transactionSn;
    }

    public Double getFareApplied() {
        return fareApplied;
    }

    public void setFareApplied(Double fareApplied) {
        this.fareApplied = fareApplied;
    }

    public Double getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(Double cardBalance) {
        this.cardBalance = cardBalance;
    }

    public Integer getTripDeducted() {
        return tripDeducted;
    }

    public void setTripDeducted(Integer tripDeducted) {
        this.tripDeducted = tripDeducted;
    }

    public Integer getTripRemaining() {
        return tripRemaining;
    }

    public void setTripRemaining(Integer tripRemaining) {
        this.tripRemaining = tripRemaining;
    }

    public String getCollectionMode() {
        return collectionMode;
    }

    public void setCollectionMode(String collectionMode) {
        this.collectionMode = collectionMode;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getScannedDateTime() {
        return scannedDateTime;
    }

    public void setScannedDateTime(String scannedDateTime) {
        this.scannedDateTime = scannedDateTime;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getEcuDeviceCode() {
        return ecuDeviceCode;
    }

    public void setEcuDeviceCode(String ecuDeviceCode) {
        this.ecuDeviceCode = ecuDeviceCode;
    }

    public String getOlDeviceCode() {
        return olDeviceCode;
    }

    public void setOlDeviceCode(String olDeviceCode) {
        this.olDeviceCode = olDeviceCode;
    }

    public String getAcknowledgement() {
        return acknowledgement;
    }

    public void setAcknowledgement(String acknowledgement) {
        this.acknowledgement = acknowledgement;
    }

    public String getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(String receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isEntry() {
        return isEntry;
    }

    public void setEntry(boolean entry) {
        isEntry = entry;
    }
}
