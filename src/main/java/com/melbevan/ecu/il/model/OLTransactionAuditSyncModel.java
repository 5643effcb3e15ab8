/*
 * Batch of OL transaction audits with the device code, entry flag and station code shared by the
 * whole batch, through plain getters and setters.
 */
package com.melbevan.ecu.il.model;

import java.util.List;

public class OLTransactionAuditSyncModel {
  private String ecuDeviceCode;
  /**
   * Primitive, so false until set, unlike the Boolean flags in the QR and ticket batches.
   */
  private boolean isEntry;
  private String stationCode;
  private List<OLTransactionAudit> olTransactions;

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

  public String getStationCode() {
    return stationCode;
  }

  public void setStationCode(String stationCode) {
    this.stationCode = stationCode;
  }

  public List<OLTransactionAudit> getOlTransactions() {
    return olTransactions;
  }

  /**
   * Stores the caller's list reference itself, not a copy.
   */
  public void setOlTransactions(List<OLTransactionAudit> olTransactions) {
    this.olTransactions = olTransactions;
  }
}
