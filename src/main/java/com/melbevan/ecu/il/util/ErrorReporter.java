/*
 * Reports errors to the Kapture ticket API: sendError builds a request from the station code, the
 * joined connected device codes and the given detail, serialises it with Jackson and posts it only
 * when the internet check passes. The instance is a lazy singleton built from the Config and
 * HttpConnection singletons. Every exception inside sendError is caught and printed, so a failed
 * report never reaches the caller.
 */
package com.melbevan.ecu.il.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.KaptureErrorRequest;
import com.melbevan.ecu.il.model.ServerResponse;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorReporter {


  private static Logger logger = LoggerFactory.getLogger(ErrorReporter.class);

  /**
   * Same settings as the mapper in CommonUtil: ISO dates with zone ids, and unknown fields
   * ignored.
   */
  private static ObjectMapper mapper = new ObjectMapper()
          .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
          .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
          .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID)
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private static ErrorReporter instance;

  final Config config;

  final HttpConnection httpConnection;

  private ErrorReporter(Config config, HttpConnection httpConnection) {
    this.config = config;
    this.httpConnection = httpConnection;
  }

  /**
   * Synchronized so that concurrent first calls still share one instance.
   */
  public static synchronized ErrorReporter getInstance() {
    if (instance == null) {
      instance = new ErrorReporter(Config.getInstance(), HttpConnection.getInstance());
    }
    return instance;
  }

  public void sendError(String errorDetail) {
    try {

      // Device codes are joined with commas, e.g. a list of "A1" and "B2" gives "A1,B2"; an empty
      // list joins to "" and becomes "NA".
      String deviceCode = CommonUtil.isNullOrEmpty(String.join(",", config.getConnectedDevices())) ? "NA" :
              String.join(",", config.getConnectedDevices());

      String stationCode = CommonUtil.isNullOrEmpty(config.getStationCode()) ? "NA" : config.getStationCode();

      // With station "S1" and devices "A1,B2" the title reads "Exception in S1 station A1,B2
      // device".
      String errorMsg = "Exception in " + stationCode + " station " + deviceCode + " device";

      String priority = "HIGH";

      String ticketNo = "NA";

      String issueType = "IL";

      // The host is filled in for the configured environment, with https turned into http if the
      // connection is not secured.
      String urlStr = CommonUtil.appendHostName(Constants.KAPTURE_SERVICE_API_URL, config);

      // Boolean.TRUE.equals treats a null result as no internet, so nothing is sent and the error
      // is silently dropped.
      if (Boolean.TRUE.equals(httpConnection.isInternetAvailable(config.getInternetCheckUrl()))) {
        ServerResponse response = httpConnection.execute(urlStr, mapper.writeValueAsString(getKaptureRequest(priority,
                errorMsg, errorDetail, ticketNo, issueType)), Constants.POST);
        logger.info("Kapture response in sendError: " + response.getResponseMessage());
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Device code and serial number both receive the raw joined device list without the "NA" default
   * used in sendError, so an empty list yields "" here.
   */
  private KaptureErrorRequest getKaptureRequest(String priority, String errorTitle, String errorDetail,
                                                String ticketNo, String issueType) {
    KaptureErrorRequest kaptureErrorRequest = new KaptureErrorRequest();
    kaptureErrorRequest.setDeviceCode(Objects.requireNonNull(String.join(",", config.getConnectedDevices())));
    // A blank priority becomes "LOW"; sendError always passes "HIGH".
    kaptureErrorRequest.setPriority(CommonUtil.isNullOrEmpty(priority) ? "LOW" : priority);
    kaptureErrorRequest.setErrorTitle(CommonUtil.isNullOrEmpty(errorTitle) ? "NA" : errorTitle);
    kaptureErrorRequest.setErrorDetails(CommonUtil.isNullOrEmpty(errorDetail) ? "NA" : errorDetail);
    kaptureErrorRequest.setStationCode(CommonUtil.isNullOrEmpty(config.getStationCode()) ? "NA" : config.getStationCode());
    kaptureErrorRequest.setTicketNumber(ticketNo);
    // Reported time is text in dd-MM-yyyy HH:mm:ss form in Constants.TIME_ZONE, not a Jackson date
    // value.
    kaptureErrorRequest.setReportedTime(CommonUtil.getCurrentDateTimeAsString());
    kaptureErrorRequest.setIssueType(issueType);
    kaptureErrorRequest.setSerialNumber(Objects.requireNonNull(String.join(",", config.getConnectedDevices())));
    return kaptureErrorRequest;
  }

}
