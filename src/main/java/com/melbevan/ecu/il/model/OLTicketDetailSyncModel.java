/*
 * Groups a list of OLTicketDetail entries with the device code, station code and entry flag they
 * belong to, through plain getters and setters.
 */
package com.melbevan.ecu.il.model;

import com.melbevan.ecu.il.model.olclient.OLTicketDetail;

import java.util.List;

public class OLTicketDetailSyncModel {
  private String ecuDeviceCode;
  private String stationCode;
  /**
   * Boxed, so it stays null until set, unlike the primitive entry flag of the OL transaction
   * batch.
   */
  private Boolean isEntry;
  private List<OLTicketDetail> olTickets;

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

  public List<OLTicketDetail> getOlTickets() {
    return olTickets;
  }

  /**
   * The list reference is stored as passed, so later changes made by the caller show through this
   * object.
   */
  public void setOlTickets(
      List<OLTicketDetail> olTickets) {
    this.olTickets = olTickets;
  }
}
