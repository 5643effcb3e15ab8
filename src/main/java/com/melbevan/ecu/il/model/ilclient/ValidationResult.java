/*
 * Holds the outcome of validating one ticket as a plain serializable bean. Every field has a
 * matching getter and setter that store the value unchecked, so any field stays null until it is
 * set. The status and app fields are typed with the ValidationStatus and App enums, so only their
 * constants can be stored there.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

public class ValidationResult implements Serializable {

    private String ticketNumber;
    private String bookingDate;
    private String sourceStopCode;
    private String destStopCode;
    private String ticketType;
    /**
     * Integer and Double are boxed here, so they start as null rather than zero, and callers that
     * unbox them must check for null first.
     */
    private Integer maxRideCount;
    private Double balanceAmount;
    private String message;
    private String deviceCode;

    /**
     * Takes any ValidationStatus constant, including the values that
     * TransactionResultDetailIndex.ofStatus returns for declined-ticket detail codes.
     */
    private ValidationStatus validationStatus;
    private App app;

    private Integer passengerCount;

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getSourceStopCode() {
        return sourceStopCode;
    }

    public void setSourceStopCode(String sourceStopCode) {
        this.sourceStopCode = sourceStopCode;
    }

    public String getDestStopCode() {
        return destStopCode;
    }

    public void setDestStopCode(String destStopCode) {
        this.destStopCode = destStopCode;
    }

    public String getTicketType() {
        return ticketType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public Integer getMaxRideCount() {
        return maxRideCount;
    }

    public void setMaxRideCount(Integer maxRideCount) {
        this.maxRideCount = maxRideCount;
    }

    public Double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(Double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public ValidationStatus getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(ValidationStatus validationStatus) {
        this.validationStatus = validationStatus;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Integer getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(Integer passengerCount) {
        this.passengerCount = passengerCount;
    }
}
