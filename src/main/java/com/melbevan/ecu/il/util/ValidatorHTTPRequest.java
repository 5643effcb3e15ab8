/*
 * Exchanges pre-shared key (PSK) data with the validator backend over HTTP. It fetches a key,
 * saves or rotates one using a method and URL the caller chooses, reports the handshake connection
 * status, and syncs a local PSK. Each public call first checks internet reachability against the
 * config's check URL and sends nothing if that fails. All requests share one HttpClient and one
 * ObjectMapper, and carry the auth token, the object id and a JSON content type. The handshake and
 * save calls report failures through ErrorReporter, while the fetch and sync calls only log them.
 */
package com.melbevan.ecu.il.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.EncryptionRequest;
import com.melbevan.ecu.il.model.KeyRotationRequest;
import com.melbevan.ecu.il.model.OLPskSyncRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melbevan.ecu.il.util.CommonUtil.appendHostName;
import static com.melbevan.ecu.il.util.CommonUtil.getAuthToken;
import static com.melbevan.ecu.il.util.CommonUtil.keyRotationRequest;

public final class ValidatorHTTPRequest {

    private static final Logger log = LoggerFactory.getLogger(ValidatorHTTPRequest.class);
    /**
     * Connecting is limited to 10 seconds. One JDK HttpClient is immutable and can be shared by
     * every request and thread.
     */
    private static final HttpClient httpClient =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final Config config;
    private final ErrorReporter errorReporter;
    private final HttpConnection httpConnection;
    /**
     * Dates are written as ISO text with their zone id and are not shifted to the context zone
     * when read. Unknown JSON fields are ignored, so extra response properties don't break
     * parsing.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * volatile makes sure a thread that sees a non-null instance also sees its fields fully set,
     * which the double-checked locking in getInstance depends on.
     */
    private static volatile ValidatorHTTPRequest validator;

    private ValidatorHTTPRequest(Config config,
                                 ErrorReporter errorReporter, HttpConnection httpConnection) {
        this.config = config;
        this.errorReporter = errorReporter;
        this.httpConnection = httpConnection;
    }

    public static ValidatorHTTPRequest getInstance() {

        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (validator == null) {
            synchronized (ValidatorHTTPRequest.class) {
                if (validator == null) {
                    validator =
                            new ValidatorHTTPRequest(Config.getInstance(),
                                    ErrorReporter.getInstance(),
                                    HttpConnection.getInstance());
                }
            }
        }

        return validator;
    }

    /**
     * Returns the parsed key only for a 200 response. It returns null when there is no internet,
     * for any other status, or when sending or parsing throws.
     */
    public KeyRotationRequest getPskFromValidator() {

        KeyRotationRequest keyRotationResponse = null;
        if (httpConnection.isInternetAvailable(config.getInternetCheckUrl())) {
            // With an entry gate, ECU code E1 and station S1, the query reads
            // "?isEntry=true&ecuCode=E1&stationCode=S1".
            var urlEndpoint = appendHostName(Constants.VALIDATOR_PSK_URL,
                    config) +
                    "?" + getGateInformationAsQueryString();

            final URI uri = URI.create(urlEndpoint);
            try {
                HttpRequest request = HttpRequest.newBuilder().GET()
                        .uri(uri)
                        .setHeader(Constants.TOKEN_HEADER, getAuthToken())
                        .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                        .setHeader("Content-Type", "application/json")
                        .build();
                HttpResponse<String> response =
                        httpClient.send(request, HttpResponse.BodyHandlers.ofString());

                log.info("Get Psk From Validator Status code: {}", response.statusCode());

                // Only exactly 200 counts as success; 201 or 204 also leave the result null.
                if (response.statusCode() == 200) {

                    keyRotationResponse = mapper.readValue(response.body(), KeyRotationRequest.class);

                }

            } catch (Exception e) {
                log.error(" Exception Fetch PSK :", e);
            }
        }
        return keyRotationResponse;
    }

    /**
     * Sends a PATCH whose body is the key rotation request with the given connection status and,
     * when pskId is not null, that id. A non-200 status or an exception is reported to
     * ErrorReporter with the station and OL device codes.
     */
    public void updateHandShakeStatusToValidator(Integer pskId,
                                                 Boolean connectionStatus) {

        log.info("Update daily handshake status to validator calling ");

        if (httpConnection.isInternetAvailable(config.getInternetCheckUrl())) {
            var urlEndpoint = appendHostName(Constants.VALIDATOR_CONNECTED_DEVICE_CONNECTION_STATUS_URL,
                    config);
            final URI uri = URI.create(urlEndpoint);

            try {
                final HttpRequest request = HttpRequest.newBuilder()
                        .uri(uri)
                        .method(Constants.PATCH, validatorRequestBody(connectionStatus, pskId))
                        .setHeader(Constants.TOKEN_HEADER, getAuthToken())
                        .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                        .setHeader("Content-Type", "application/json")
                        .build();

                HttpResponse<String> response =
                        httpClient.send(request, HttpResponse.BodyHandlers.ofString());

                log.info("Update HandShake Status To Validator Status code: {}",
                        response.statusCode());
                if (response.statusCode() == 200) {
                    log.info("Connection status updated in validator");

                } else {
                    log.info(" Failed to update handshake status");
                    errorReporter.sendError(config.getStationCode() + " station gate. " +
                            "Failed to update the status . (" + config.getOLDeviceCode()
                            + ") & Response status :" + response.statusCode());
                }
            } catch (Exception exception) {
                log.error("Exception: ", exception);
                String deviceCode = config.getOLDeviceCode();
                errorReporter.sendError(config.getStationCode() + " station gate." +
                        " Failed to update the status . (" + deviceCode + ")");

            }
        } else {
            log.info("Internet not available");
        }

    }

    /**
     * Sends the key rotation body with connection status false and no id, using the caller's HTTP
     * method and URL. Returns the parsed key on 200, otherwise null, and reports both non-200
     * responses and exceptions.
     */
    public KeyRotationRequest saveNewPskFromValidator(String method, String URL) {

        URL = appendHostName(URL, config);

        log.info(" saveNewPskFromValidator calling method {} and url {} ", method, URL);

        KeyRotationRequest keyRotationResponse = null;
        if (httpConnection.isInternetAvailable(config.getInternetCheckUrl())) {

            var urlEndpoint = appendHostName(URL, config);

            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(urlEndpoint))
                        .method(method, validatorRequestBody(false, null))
                        .setHeader(Constants.TOKEN_HEADER, getAuthToken())
                        .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                        .header("Content-Type", "application/json")
                        .build();

                HttpResponse<String> response =
                        httpClient.send(request, HttpResponse.BodyHandlers.ofString());

                // Logs the whole response object, not just its status code.
                log.info("Save New Psk From Validator Status code: {}", response);

                if (response.statusCode() == 200) {
                    keyRotationResponse = mapper.readValue(response.body(), KeyRotationRequest.class);
                } else {
                    log.info(" Failed to get the key from validator ");
                    errorReporter.sendError(config.getStationCode() + " station gate"
                            + " Failed to fetch the securityKey . ("
                            + config.getOLDeviceCode() + ") & Response status :" + response.statusCode());
                }

            } catch (Exception exception) {
                log.error("Exception :", exception);
                String deviceCode = config.getOLDeviceCode();
                errorReporter.sendError(config.getStationCode() + " station gate" +
                        " Failed to fetch the securityKey . (" + deviceCode + ")");
                // Gives the same null result as a non-200 response, but after a different error
                // message.
                return null;
            }
        }

        return keyRotationResponse;
    }

    /**
     * POSTs the local PSK with the gate's identity. Whatever the status, the outcome is only
     * logged, and the method returns nothing.
     */
    public void syncPskToValidator(EncryptionRequest encryption) {

        if (httpConnection.isInternetAvailable(config.getInternetCheckUrl())) {

            var urlEndpoint = appendHostName(Constants.VALIDATOR_PSK_SYNC_URL,
                    config);

            try {
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(urlEndpoint))
                        .method(Constants.POST, getPskSyncRequest(encryption.getPsk()))
                        .setHeader(Constants.TOKEN_HEADER, getAuthToken())
                        .setHeader(Constants.OBJECT_ID_HEADER, config.getObjectId())
                        .header("Content-Type", "application/json")
                        .build();

                HttpResponse<String> response =
                        httpClient.send(request, HttpResponse.BodyHandlers.ofString());

                log.info("Sync Local db psk to validator backend sync status: {}", response);
            } catch (Exception exception) {
                log.error("Exception ", exception);
            }
        }
    }

    private HttpRequest.BodyPublisher validatorRequestBody(Boolean connectionStatus,
                                                           Integer pskId) throws Exception {
        // The base body comes from CommonUtil.keyRotationRequest with the connection status and
        // config. The id is overwritten only when pskId is supplied.
        final KeyRotationRequest request = keyRotationRequest(connectionStatus, config);
        if (pskId != null) {
            request.setId(pskId);
        }

        String json = mapper.writeValueAsString(request);
        return HttpRequest.BodyPublishers.ofString(json);
    }

    private String getGateInformationAsQueryString() {
        // Values are added as they are, in the order isEntry, ecuCode, stationCode.
        return "isEntry=" + config.isEntryGate() +
                "&ecuCode=" + config.getECUDeviceCode() +
                "&stationCode=" + config.getStationCode();
    }

    /**
     * Sends the same gate fields as the query string in getGateInformationAsQueryString, plus the
     * PSK, but as a JSON body.
     */
    private HttpRequest.BodyPublisher getPskSyncRequest(String psk) throws Exception {
        OLPskSyncRequest request = new OLPskSyncRequest();
        request.setEntry(config.isEntryGate());
        request.setEcuCode(config.getECUDeviceCode());
        request.setStationCode(config.getStationCode());
        request.setEcuPsk(psk);

        String json = mapper.writeValueAsString(request);
        return HttpRequest.BodyPublishers.ofString(json);
    }
}
