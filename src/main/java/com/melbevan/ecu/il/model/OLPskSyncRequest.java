/*
 * Mutable holder for a psk sync request: an entry flag, ECU and station codes and the psk value,
 * with plain getters and setters and no Jackson annotations.
 */
package com.melbevan.ecu.il.model;

public class OLPskSyncRequest {
    /**
     * Primitive, so it is false until set.
     */
    private boolean isEntry;
    private String ecuCode;
    private String stationCode;
    private String ecuPsk;

    public boolean isEntry() {
        return isEntry;
    }

    public void setEntry(boolean entry) {
        isEntry = entry;
    }

    public String getEcuCode() {
        return ecuCode;
    }

    public void setEcuCode(String ecuCode) {
        this.ecuCode = ecuCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getEcuPsk() {
        return ecuPsk;
    }

    public void setEcuPsk(String ecuPsk) {
        this.ecuPsk = ecuPsk;
    }

}
