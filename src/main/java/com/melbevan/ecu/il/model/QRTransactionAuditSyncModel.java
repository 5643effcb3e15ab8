/*
 * Batch of QR transaction audits with the device code, station code and entry flag shared by the
 * whole batch, through plain getters and setters.
 */
package com.melbevan.ecu.il.model;

import java.util.List;

public class QRTransactionAuditSyncModel {
  private String ecuDeviceCode;
  private String stationCode;
  /**
   * Boxed, so it stays null until set.
   */
  private Boolean isEntry;
  private List<QRTransactionAudit> qrTransactions;

  public String getEcuDeviceCode() {
    return ecuDeviceCode;
  }

  public void setEcuDeviceCode(String ecuDeviceCode) {
    this.ecuDeviceCode = ecuDeviceCode;
  }

  public String getStationCode() {
    return stationCode;
  }

  public void setStationCode(String stationCode) {
    this.stationCode = stationCode;
  }

  public Boolean getEntry() {
    return isEntry;
  }

  public void setEntry(Boolean entry) {
    isEntry = entry;
  }

  public List<QRTransactionAudit> getQrTransactions() {
    return qrTransactions;
  }

  /**
   * Stores the caller's list reference itself, so later changes to that list show here.
   */
  public void setQrTransactions(
      List<QRTransactionAudit> qrTransactions) {
    this.qrTransactions = qrTransactions;
  }
}
