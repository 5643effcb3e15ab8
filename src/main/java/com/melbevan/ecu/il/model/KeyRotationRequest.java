/*
 * Mutable holder for one key rotation record: an id, device and station codes, three Boolean
 * flags, a rotation time string and the new psk. It has a no-argument constructor and one taking
 * every field in declaration order, and plain getters and setters. The three flag fields carry
 * explicit Jackson names that keep their "is" prefix.
 */
package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeyRotationRequest {
    /**
     * Boxed types here and in the flags allow null when a value is absent.
     */
    private Integer id;

    private String connectedDeviceCode;

    private String ecuCode;

    /**
     * Fixes the JSON name of this field as "isConnected"; the getter and setter themselves are
     * named without the "is".
     */
    @JsonProperty("isConnected")
    private Boolean isConnected;

    @JsonProperty("isEntry")
    private Boolean isEntry;

    @JsonProperty("isHandshakeNeeded")
    private Boolean isHandshakeNeeded;

    /**
     * Kept as text; no date parsing or format check happens in this class.
     */
    private String keyRotatedOn;

    private String pskNew;

    private String stationCode;

    /**
     * Lets Jackson build an empty instance and fill it through setters or fields.
     */
    public KeyRotationRequest() {

    }

    /**
     * Arguments follow field declaration order, so swapping two String or Boolean arguments
     * compiles but stores values in the wrong fields.
     */
    public KeyRotationRequest(Integer id, String connectedDeviceCode, String ecuCode, Boolean isConnected, Boolean isEntry, Boolean isHandshakeNeeded, String keyRotatedOn, String pskNew, String stationCode) {
        this.id = id;
        this.connectedDeviceCode = connectedDeviceCode;
        this.ecuCode = ecuCode;
        this.isConnected = isConnected;
        this.isEntry = isEntry;
        this.isHandshakeNeeded = isHandshakeNeeded;
        this.keyRotatedOn = keyRotatedOn;
        this.pskNew = pskNew;
        this.stationCode = stationCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getConnectedDeviceCode() {
        return connectedDeviceCode;
    }

    public void setConnectedDeviceCode(String connectedDeviceCode) {
        this.connectedDeviceCode = connectedDeviceCode;
    }

    public String getEcuCode() {
        return ecuCode;
    }

    public void setEcuCode(String ecuCode) {
        this.ecuCode = ecuCode;
    }

    public Boolean getConnected() {
        return isConnected;
    }

    public void setConnected(Boolean connected) {
        isConnected = connected;
    }

    public Boolean getEntry() {
        return isEntry;
    }

    public void setEntry(Boolean entry) {
        isEntry = entry;
    }

    public Boolean getHandshakeNeeded() {
        return isHandshakeNeeded;
    }

    public void setHandshakeNeeded(Boolean handshakeNeeded) {
        isHandshakeNeeded = handshakeNeeded;
    }

    public String getKeyRotatedOn() {
        return keyRotatedOn;
    }

    public void setKeyRotatedOn(String keyRotatedOn) {
        this.keyRotatedOn = keyRotatedOn;
    }

    public String getPskNew() {
        return pskNew;
    }

    public void setPskNew(String pskNew) {
        this.pskNew = pskNew;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }
}
