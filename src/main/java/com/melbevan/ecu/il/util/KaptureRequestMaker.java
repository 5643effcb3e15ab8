/*
 * Builds a KaptureRequest error report for a given error title and ticket number. Device and
 * station codes come from Config and the reporting time from CommonUtil. Priority is fixed at HIGH
 * and issue type at ERROR, and the details and serial number are constant strings.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;

public interface KaptureRequestMaker {
    static KaptureRequest getErrorKaptureRequest(String error, String ticketNumber, Config config){
        KaptureRequest kaptureRequest = new KaptureRequest();
        kaptureRequest.setDeviceCode(config.getDeviceCode());
        kaptureRequest.setErrorTitle(error);
        kaptureRequest.setErrorDetails("Error Details");
        kaptureRequest.setSerialNumber("34:3434:fd34:34:#3");
        kaptureRequest.setPriority("HIGH");
        kaptureRequest.setIssueType("ERROR");
        kaptureRequest.setReportedTime(CommonUtil.getCurrentDateTimeAsString());
        kaptureRequest.setStationCode(config.getStationCode());
        kaptureRequest.setTicketNumber(ticketNumber);
        return kaptureRequest;
    }
}
