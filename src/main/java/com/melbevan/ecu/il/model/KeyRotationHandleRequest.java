package com.melbevan.ecu.il.model;

import java.time.LocalDate;

/**
 * One row of key_rotation_handle: present while a rotated key still waits for the reader's next
 * handshake.
 */
public class KeyRotationHandleRequest {
    private Integer id;
    private LocalDate createdDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public LocalDate getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(LocalDate createdDate) {
        this.createdDate = createdDate;
    }
}
