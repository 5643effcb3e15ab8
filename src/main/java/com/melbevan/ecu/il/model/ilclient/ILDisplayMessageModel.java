/*
 * Serializable screen request with getters only, so fields are set by the constructors or by a
 * tool that writes fields directly.
 */
package com.melbevan.ecu.il.model.ilclient;

import java.io.Serializable;

/**
 * A screen to show: its status picks the screen in DisplayPresenterCondition.
 */
public class ILDisplayMessageModel implements Serializable {

    private String sourceStation;
    private String destinationStation;
    private String status;
    private String extraInfo;

    /**
     * Leaves every field null.
     */
    public ILDisplayMessageModel() {
    }

    /**
     * Leaves extraInfo null; there is no setter, so it can be filled only by writing the field
     * directly.
     */
    public ILDisplayMessageModel(String sourceStation, String destinationStation, String status) {
        this.sourceStation = sourceStation;
        this.destinationStation = destinationStation;
        this.status = status;
    }

    public String getSourceStation() {
        return sourceStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public String getStatus() {
        return status;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
