/*
 * Mutable holder for the content one display update shows: an extra-info string, a status image
 * path, and an English and a second-language message.
 */
package com.melbevan.ecu.display.model;

/**
 * @Details: class is used as model for Display Status
 */


public class DisplayMessageProperty {

    private String extraInfo;
    private String imagePath;
    private String engMsgText;
    private String taMsgText;

    /**
     * Leaves all four fields null; DisplayPresenter.showExtraInfo skips a null extraInfo, but the
     * other three are passed to the view as they are.
     */
    public DisplayMessageProperty(){
    }

    public DisplayMessageProperty(String extraInfo, String imagePath, String engMsgText, String taMsgText) {
        this.extraInfo = extraInfo;
        this.imagePath = imagePath;
        this.engMsgText = engMsgText;
        this.taMsgText = taMsgText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEngMsgText() {
        return engMsgText;
    }

    public void setEngMsgText(String engMsgText) {
        this.engMsgText = engMsgText;
    }

    public String getTaMsgText() {
        return taMsgText;
    }

    public void setTaMsgText(String taMsgText) {
        this.taMsgText = taMsgText;
    }
}
