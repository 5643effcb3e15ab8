/*
 * Sends one delayed status report for this device to a backend. syncApplicationStatus schedules a
 * single task on a new Timer. When it fires, the task builds a status request from config and from
 * the static reader and handshake status fields of SerialPortClient and ILTicketService, posts it
 * through processRequest, logs the result and cancels the timer. Nothing repeats unless
 * syncApplicationStatus is called again.
 */
package com.melbevan.ecu.il.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.input.SerialPortClient;
import com.melbevan.ecu.il.model.ApplicationStatusUpdateRequest;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationStatusSyncService {

    private static Logger logger = LoggerFactory.getLogger(ApplicationStatusSyncService.class);
    private static ApplicationStatusSyncService instance;
    private final Config config;
    /**
     * The unknown-property setting matters only when reading JSON; this class only writes it.
     */
    private static ObjectMapper mapper = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * One client, built once with default settings and shared by all calls.
     */
    private static final HttpClient httpClient = HttpClient.newBuilder().build();

    private ApplicationStatusSyncService(Config config) {
        this.config = config;
    }

    public static synchronized ApplicationStatusSyncService getInstance() {
        if (instance == null) {
            instance = new ApplicationStatusSyncService(Config.getInstance());
        }
        return instance;
    }

    public void syncApplicationStatus() {
        // Each call starts a new Timer with its own non-daemon thread; the task cancels that Timer
        // after its single run so the thread ends.
        Timer timer = new Timer();
        // The delay is getApplicationStatusSyncInMins() minutes, so a value of 5 gives 300000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Exceptions are caught so that the cancel below still runs after a failed build
                // or request.
                try {
                    logger.info("APPLICATION_STATUS_SYNC::Started");
                    ApplicationStatusUpdateRequest applicationStatusUpdateRequest = new ApplicationStatusUpdateRequest();
                    applicationStatusUpdateRequest.setDeviceCode(config.getDeviceCode());
                    applicationStatusUpdateRequest.setStationCode(config.getStationCode());
                    applicationStatusUpdateRequest.setApplicationStatus(Constants.ACTIVE);
                    // Reader and handshake status are read from static fields when the task fires,
                    // not when it is scheduled.
                    applicationStatusUpdateRequest.setReaderStatus(SerialPortClient.readerStatus);
                    applicationStatusUpdateRequest.setHandshakeStatus(ILTicketService.handshakeStatus);

                    var requestURL = CommonUtil.appendHostName(Constants.APPLICATION_STATUS_SYNC_URL, config);
                    var response = processRequest(applicationStatusUpdateRequest, requestURL);
                    logger.info("APPLICATION_STATUS_SYNC::Application status sync status API response :{}.", response);
                } catch (Exception e) {
                    logger.error("APPLICATION_STATUS_SYNC::Exception: ", e);
                }
                timer.cancel();
            }
        }, (config.getApplicationStatusSyncInMins() * 60 * 1000L));
    }

    /**
     * Posts the JSON with the auth token, object id and content-type headers, and waits at most 5
     * seconds for a reply; a timeout or network error is thrown as an IOException. Only status 200
     * gives true, so 201 or 204 also count as failure.
     */
    private Boolean processRequest( ApplicationStatusUpdateRequest applicationStatusUpdateRequest, String requestURL) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder()
                .POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(applicationStatusUpdateRequest)))
                .uri(URI.create(requestURL))
                .setHeader(Constants.TOKEN_HEADER, CommonUtil.getAuthToken())
                .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                .setHeader("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(5))
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        return Objects.nonNull(response) && response.statusCode() == 200;
    }
}
