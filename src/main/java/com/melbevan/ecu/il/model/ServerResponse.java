package com.melbevan.ecu.il.model;

/**
 * What an HttpConnection request got back: the code and body of a 200, or the error headers.
 */
public class ServerResponse {
    private Integer responseCode;
    private String responseMessage;
    private String errorCode;
    private String errorMessage;

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
