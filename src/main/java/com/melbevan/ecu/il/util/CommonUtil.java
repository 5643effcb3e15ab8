/*
 * Static helpers shared across the integration layer: blank-string checks, finding a socket by
 * device code, local time as text, reading the auth token with a shell-script fallback, filling
 * the host into API URL templates by environment, building a key-rotation request and caching the
 * connected reader serial. File locations depend on Constants.IS_RASPBERRY_DEVICE through
 * appendDevicePath. getAuthToken and the URL helpers read Config and Constants but keep no state
 * of their own; only updateOpenLoopReaderSerialNumber writes to the shared ILCache.
 */
package com.melbevan.ecu.il.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.ecu.il.cache.ILCache;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.AuthTokenResponse;
import com.melbevan.ecu.il.model.KeyRotationRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtil {

    private static final Logger log = LoggerFactory.getLogger(CommonUtil.class);
    /**
     * Writes dates as ISO text with their zone id, not as numeric timestamps, keeps parsed dates
     * in their own zone, and ignores unknown JSON fields, so extra fields in the token file do not
     * break parsing.
     */
    private static ObjectMapper mapper = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static boolean isNullOrEmpty(String data) {
        // Whitespace-only text counts as empty: null, "" and "   " all return true.
        return data == null || data.trim().length() == 0;
    }

    /**
     * Reverse lookup by a linear scan over the values; if several sockets map to the same code,
     * the first one in the map's iteration order is returned, and an empty map or blank code
     * returns null without scanning.
     */
    public static Socket getSocketByDeviceId(Map<Socket, String> hashMap, String deviceCode) {
        if (hashMap.isEmpty() || isNullOrEmpty(deviceCode)) {
            return null;
        }
        for (Map.Entry<Socket, String> entry : hashMap.entrySet()) {
            if (deviceCode.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static String getCurrentDateTimeAsString() {
        // Day-month-year with 24-hour time, in the zone named by Constants.TIME_ZONE rather than
        // the system zone.
        return OffsetDateTime.now(ZoneId.of(Constants.TIME_ZONE)).format(DateTimeFormatter
                .ofPattern("dd-MM-yyyy HH:mm:ss"));
    }

    /**
     * Runs the download script if the token file is missing, unreadable or holds no access token,
     * then reads the file once more. Any failure, including the script not creating the file,
     * returns null, so callers must handle null.
     */
    public static String getAuthToken() {
        try {
            File initialFile;
            // The Raspberry token file is an absolute path and is not passed through
            // appendDevicePath; other devices resolve a relative config path.
            if (Constants.IS_RASPBERRY_DEVICE) {
                initialFile = new File(Constants.RASPBERRY_TOKEN_FILE_PATH);
            } else {
                initialFile = new File(appendDevicePath(Constants.AUTH_TOKEN_FILE_PATH));
            }
            if (!initialFile.exists()) {
                generateToken();
            }
            AuthTokenResponse authTokenResponse = null;
            try (InputStream inputStream = new FileInputStream(initialFile)) {
                authTokenResponse = mapper.readValue(inputStream, AuthTokenResponse.class);
            } catch (JsonProcessingException e) {
                log.info("CommonUti:: Token file unreadable, generating it again", e);
            }
            if (Objects.nonNull(authTokenResponse) && Objects.nonNull(authTokenResponse.getAccessToken())) {
                return authTokenResponse.getAccessToken();
            }
            // Reached when the file parsed but held no access token, or could not be parsed.
            generateToken();
            // Re-open the token file to read the freshly generated token
            InputStream inputStream = new FileInputStream(initialFile);
            authTokenResponse = mapper.readValue(inputStream, AuthTokenResponse.class);
            if (Objects.nonNull(authTokenResponse) && Objects.nonNull(authTokenResponse.getAccessToken())) {
                return authTokenResponse.getAccessToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("CommonUti:: Error on get token ");
        }
        return null;
    }

    /**
     * Prefixes a relative path with the install directory, e.g. "config/auth_token.token" becomes
     * RASPBERRY_DEVICE_PATH followed by that text; on other devices the path is returned
     * unchanged.
     */
    public static String appendDevicePath(String path) {
        if (Constants.IS_RASPBERRY_DEVICE) {
            return Constants.RASPBERRY_DEVICE_PATH + path;
        } else {
            return path;
        }
    }

    /**
     * Failures are logged and swallowed; callers learn the outcome only by reading the token file
     * again.
     */
    private static void generateToken() {
        try {
            log.info("Generating device auth token");
            String response = executeScript(appendDevicePath(Constants.DOWNLOAD_AUTH_TOKEN_SCRIPT));
            log.info("Token Response :" + response);
        } catch (Exception e) {
            e.printStackTrace();
            log.info("CommonUti:: Error on generateToken");
        }
    }

    /**
     * Reads standard output line by line until the stream closes, then waits for the process to
     * end; each line gets a trailing "\n", the exit code is not checked, and any failure to start
     * or read returns null.
     */
    private static String executeScript(String scriptPath) {
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command(scriptPath);
        try {

            Process process = processBuilder.start();

            StringBuilder output = new StringBuilder();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }

            process.waitFor();
            return output.toString();

        } catch (Exception e) {
            e.printStackTrace();
            log.info("CommonUti:: Error on executeScript for the path:" + scriptPath);
        }
        return null;
    }

    public static String appendHostName(String url, Config config) {
        // Replaces every "<HOST>" in the template; a URL without the placeholder comes back with
        // only the scheme change applied.
        String urlStr = url.replace(Constants.HOST_IDENTIFIER, getHostName(config));
        // When the connection is not secured, the "https" scheme is turned into "http", so the
        // same template serves both.
        if (!config.isSecuredConnection()) {
            urlStr = urlStr.replace("https", "http");
        }
        System.out.println("Url...." + urlStr);
        return urlStr;
    }

    /**
     * CUSTOM returns the configured ip and port exactly as stored, and any environment not listed
     * falls back to the production host.
     */
    private static String getHostName(Config config) {
        switch (config.getEnvironment()) {
            case DEV:
                return Constants.DEV_HOSTNAME;
            case QA:
                return Constants.QA_HOSTNAME;
            case PROD:
                return Constants.PROD_HOSTNAME;
            case CUSTOM:
                return config.getCustomIpPort();
            case UAT:
                return Constants.UAT_HOSTNAME;
            default:
                return Constants.PROD_HOSTNAME;
        }
    }

    /**
     * handshakeNeeded is always true, and keyRotatedOn uses OffsetDateTime.toString in the system
     * default offset, not Constants.TIME_ZONE.
     */
    public static KeyRotationRequest keyRotationRequest(boolean connectionStatus, Config config) {
        KeyRotationRequest request = new KeyRotationRequest();
        request.setConnectedDeviceCode(config.getOLDeviceCode());
        request.setEcuCode(config.getECUDeviceCode());
        request.setConnected(connectionStatus);
        request.setEntry(config.isEntryGate());
        request.setHandshakeNeeded(true);
        request.setStationCode(config.getStationCode());
        request.setKeyRotatedOn(OffsetDateTime.now().toString());
        request.setStationCode(config.getStationCode());
        return request;
    }

    /**
     * An empty readerNo leaves the cached serial unchanged; the method then returns the cached
     * serial, or "" if none has been stored. A null readerNo throws NullPointerException at
     * isEmpty.
     */
    public static String updateOpenLoopReaderSerialNumber(String readerNo) {
        if (!readerNo.isEmpty()) {
            ILCache.cache.put(Constants.CONNECTED_DEVICE, readerNo);
        }
        return ILCache.cache.get(Constants.CONNECTED_DEVICE, key -> "");
    }

}
