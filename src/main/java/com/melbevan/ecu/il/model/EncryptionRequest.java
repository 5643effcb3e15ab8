/*
 * Carries one key row in both directions: the full constructor builds it from a query, and the
 * setters let a caller fill or change it field by field. Every field is a wrapper or object type,
 * so a column that was never set stays null.
 */
package com.melbevan.ecu.il.model;

import java.time.LocalDate;

/**
 * One row of the encryption_key table: a PSK and the OL reader it was issued for.
 */
public class EncryptionRequest {
    private Integer id;
    private String connectedDeviceCode;
    private String psk;
    /**
     * The key's numeric id, held apart from the row id; both are Integer and can be null.
     */
    private Integer pskId;
    /**
     * Boolean rather than boolean, so a row can have neither state, and callers must check for
     * null before unboxing.
     */
    private Boolean active;
    /**
     * LocalDate keeps the day only, with no time of day.
     */
    private LocalDate createdDate;
    private LocalDate updatedDate;

    /**
     * Leaves every field null, for callers that fill the row through setters.
     */
    public EncryptionRequest() {
    }

    /**
     * The arguments come in the same order as the fields; id and pskId are both Integer, so the
     * compiler cannot catch the two being swapped.
     */
    public EncryptionRequest(Integer id, String connectedDeviceCode, String psk, Integer pskId, Boolean active,
                             LocalDate createdDate, LocalDate updatedDate) {
        this.id = id;
        this.connectedDeviceCode = connectedDeviceCode;
        this.psk = psk;
        this.pskId = pskId;
        this.active = active;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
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

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    public Integer getPskId() {
        return pskId;
    }

    public void setPskId(Integer pskId) {
        this.pskId = pskId;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public LocalDate getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(LocalDate createdDate) {
        this.createdDate = createdDate;
    }

    public LocalDate getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(LocalDate updatedDate) {
        this.updatedDate = updatedDate;
    }
}
