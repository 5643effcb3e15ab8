/*
 * Immutable input for a display update: source and destination station, a status string and extra
 * info. DisplayPresenter.onCommandReceived turns it into a DisplayMessageProperty.
 */
package com.melbevan.ecu.display.model;

/**
 * @Details: class is used Model for Displaying status.
 */


public class DisplayModel {

    private final String sourceStation;
    private final String destinationStation;
    private final String status;
    private final String extraInfo;

    /**
     * Sets extraInfo to an empty string rather than null, so getExtraInfo never returns null for
     * objects built this way.
     */
    public DisplayModel(String sourceStation, String destinationStation, String status) {
        this.sourceStation = sourceStation;
        this.destinationStation = destinationStation;
        this.status = status;
        this.extraInfo = "";
    }

    public DisplayModel(String sourceStation, String destinationStation, String status, String extraInfo) {
        this.sourceStation = sourceStation;
        this.destinationStation = destinationStation;
        this.status = status;
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() { return extraInfo; }


    public String getSourceStation() {
        return sourceStation;
    }

    public String getDestinationStation() {
        return destinationStation;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Includes all four fields in quotes, so an empty extraInfo shows as extraInfo='' and a null
     * as extraInfo='null'.
     */
    @Override
    public String toString() {
        return "DisplayModel{" +
                "sourceStation='" + sourceStation + '\'' +
                ", destinationStation='" + destinationStation + '\'' +
                ", status='" + status + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
