/*
 * Mutable record of one audited transaction: the request string, status message, station and
 * device codes, entry flag, receive and response times as text, and a synced marker. The marker is
 * excluded from JSON, so it can only live on the in-memory object and is neither written nor read
 * through Jackson.
 */
package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class OLTransactionAudit {
  private String requestString;
  private String ilStatusMessage;
  private String stationCode;
  private String ecuDeviceCode;
  private String olDeviceCode;
  /**
   * Primitive, so false until set.
   */
  private boolean isEntry;
  /**
   * Kept as text with no parsing here; the format is whatever the setter receives.
   */
  private String receivedDateTime;
  private String responseReceivedTime;
  /**
   * Skipped by Jackson in both directions, so serialized copies never carry this flag and
   * deserialized ones start with false.
   */
  @JsonIgnore
  private boolean synced;

  public String getRequestString() {
    return requestString;
  }

  public void setRequestString(String requestString) {
    this.requestString = requestString;
  }

  public String getIlStatusMessage() {
    return ilStatusMessage;
  }

  public void setIlStatusMessage(String ilStatusMessage) {
    this.ilStatusMessage = ilStatusMessage;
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

  public boolean isEntry() {
    return isEntry;
  }

  public void setEntry(boolean entry) {
    isEntry = entry;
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

  public String getResponseReceivedTime() {
    return responseReceivedTime;
  }

  public void setResponseReceivedTime(String responseReceivedTime) {
    this.responseReceivedTime = responseReceivedTime;
  }
}
