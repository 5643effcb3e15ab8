/*
 * Defines three app kinds, each with a fixed label string.
 */
package com.melbevan.ecu.il.model.ilclient;

public enum App {

    OL("OL") ,QR("QR"),DISPLAY("DISPLAY");

    public final String label;

    App(String label) {
        this.label = label;
    }
}
