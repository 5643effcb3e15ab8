/*
 * Mutable record of one audited ticket validation: ticket number, station and device codes, entry
 * flag, ticket type, validation status, status message, receive time as text and a synced marker.
 * The marker is excluded from JSON, so it exists only on the in-memory object and a deserialized
 * record starts with it false.
 */
package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class QRTransactionAudit {
  private String ticketNumber;
  private String stationCode;
  private String ecuDeviceCode;
  /**
   * Primitive, so false until set.
   */
  private boolean isEntry;
  private String ticketType;
  private String validationStatus;
  private String ilStatusMessage;
  /**
   * Kept as text; no date parsing or format check happens in this class.
   */
  private String receivedDateTime;
  /**
   * Skipped by Jackson in both directions, so this flag never appears in the JSON form.
   */
  @JsonIgnore
  private boolean synced;

  public String getTicketNumber() {
    return ticketNumber;
  }

  public void setTicketNumber(String ticketNumber) {
    this.ticketNumber = ticketNumber;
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

  public boolean isEntry() {
    return isEntry;
  }

  public void setEntry(boolean entry) {
    isEntry = entry;
  }

  public String getTicketType() {
    return ticketType;
  }

  public void setTicketType(String ticketType) {
    this.ticketType = ticketType;
  }

  public String getValidationStatus() {
    return validationStatus;
  }

  public void setValidationStatus(String validationStatus) {
    this.validationStatus = validationStatus;
  }

  public String getIlStatusMessage() {
    return ilStatusMessage;
  }

  public void setIlStatusMessage(String ilStatusMessage) {
    this.ilStatusMessage = ilStatusMessage;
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
}
