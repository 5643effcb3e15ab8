/*
 * Holds values shared by the whole integration layer: install and file paths, API URL templates
 * with a "<HOST>" placeholder that CommonUtil.appendHostName fills, host names per environment,
 * protocol tokens exchanged with readers and validators, display labels and three-digit status
 * codes. Nearly all are final constants; isGateFree and IS_RASPBERRY_DEVICE can be changed at
 * runtime. IS_RASPBERRY_DEVICE decides in CommonUtil whether relative paths get the
 * install-directory prefix and which token file is read.
 */
package com.melbevan.ecu.il.util;

public class Constants {

    /**
     * Volatile, so a change made on one thread is visible to the others; TicketQueueService clears
     * it while queuing a gate command and sets it back afterwards.
     */
    public static volatile boolean isGateFree = true;

    public static final boolean IS_QR_AVAILABLE = true;

    /**
     * Not final; when true, CommonUtil.appendDevicePath prefixes RASPBERRY_DEVICE_PATH and
     * getAuthToken reads RASPBERRY_TOKEN_FILE_PATH.
     */
    public static boolean IS_RASPBERRY_DEVICE = true;

    public static final Boolean IS_PROXY_ENABLE = false;

    /**
     * Ends with "/" because appendDevicePath joins it directly to relative paths such as
     * "scripts/download-il-authtoken.sh".
     */
    public static final String RASPBERRY_DEVICE_PATH = "/home/appuser/mticketFirmware/live/integrationLayer/";

    public static final String CONFIG_PROPERTIES_FILE = "config/config.properties";

    public static final String SCRIPT_PROPERTIES_FILE = "config/script.properties";

    public static final String LOCAL_DB_PATH = "db/integration_layer.db";

    public static final String INTERNET_CHECK_URL = "https://ws.transit-two.example/";

    public static final String INTERNET_CHECK_IP = "10.200.51.241";

    /**
     * Has a fixed host and no placeholder, so appendHostName would leave it unchanged apart from
     * the scheme.
     */
    public static final String SYNC_DATA_URL = "https://dev.api-one.example/" +
            "validatorwebsocket/api/v1/integrationlayers/sync";

    /**
     * Each "<HOST>" template like this one gets the environment's host from
     * CommonUtil.appendHostName before use.
     */
    public static final String KAPTURE_SERVICE_API_URL = "https://<HOST>/validatorwebsocket/api/v1/kapture/ticket";

    public static final String ROTATE_KEY_API_URL = "https://<HOST>/validatorwebsocket/api/v1/connectedDevice/rotatePsk";

    public static final String VALIDATOR_PSK_URL = "https://<HOST>/validatorwebsocket/api/v1/connectedDevice";

    public static final String VALIDATOR_PSK_SYNC_URL =
            "https://<HOST>/validatorwebsocket/api/v1/connectedDevice/syncPsk";

    public static final String VALIDATOR_CONNECTED_DEVICE_CONNECTION_STATUS_URL = "https://<HOST>/validatorwebsocket/" +
            "api/v1/connectedDevice/changeConnectionStatus";

    /**
     * Package-private, so only code in the util package, such as CommonUtil.getHostName, can read
     * these three hosts; the UAT host is public.
     */
    static final String DEV_HOSTNAME = "dev.api-one.example";

    static final String QA_HOSTNAME = "qa.api-one.example";

    static final String PROD_HOSTNAME = "ws.transit-two.example";

    public static final String UAT_HOSTNAME = "preprod-ws.transit-two.example";

    public static final String OL_TRANSACTION_SYNC_URL = "https://<HOST>/validatorwebsocket/api/v1/OLTransactionAudits/sync";

    public static final String OL_TICKETS_SYNC_URL = "https://<HOST>/validatorwebsocket/api/v1/OLTicketDetails/sync";

    public static final String QR_TRANSACTION_SYNC_URL = "https://<HOST>/validatorwebsocket/api/v1/QRTransactionAudits/sync";

    public static final String APPLICATION_STATUS_SYNC_URL = "https://<HOST>/validatorwebsocket/api/v1/device/il/application/status/sync";

    /**
     * Must match the placeholder text in the templates exactly, since String.replace matches it
     * literally.
     */
    static final String HOST_IDENTIFIER = "<HOST>";

    public static final String SOURCE_FROM_ACK = "ACK";

    public static final String ACK_YES_RESPONSE = "OKS";

    public static final String ACK_NO_RESPONSE = "OKF";

    public static final String PROXY_HOST = "203.0.113.11";

    public static final Integer PROXY_PORT = 83;

    /**
     * ZoneId.of parses this id in getCurrentDateTimeAsString and throws if the id is not valid.
     */
    public static final String TIME_ZONE = "Asia/Kolkata";

    /**
     * Regex form of the pipe for String.split; a bare "|" in a regex matches the empty string and
     * would split between every character, while "HS|CS".split(SPLITTER) gives "HS" and "CS".
     */
    public static final String SPLITTER = "\\|";

    public static final String GATE_OPEN_SIGNAL = "GateOpenSignal";

    public static final String GATE_ACK_SIGNAL = "GateAckSignal";

    public static final String DISPLAY_PCB_OUT_SIGNAL = "DisplayPcbSignal";
    public static final String CONNECT_SERVICE = "CONNECT";

    public static final int PORT = 59898;

    public static final String AUTH_TOKEN_FILE_PATH = "config/auth_token.token";

    public static final String RASPBERRY_TOKEN_FILE_PATH = "/home/appuser/mticketFirmware/common/auth_token.token";

    public static final String COMMON_SCRIPT_CONFIG_PATH = "/home/appuser/mticketFirmware/common/script.properties";

    public static final String DOWNLOAD_AUTH_TOKEN_SCRIPT = "scripts/download-il-authtoken.sh";

    public static final String TOKEN_HEADER = "Authorization";

    public static final String OBJECT_ID_HEADER = "objectId";

    public static final String INVALID = "INVALID";

    public static final String VALID = "VALID";

    public static final String VALID_EXIT = "VALID_EXIT";

    public static final String TKT_PROCESSING = "TKT_PROCESSING";

    public static final String SCANNER_READY = "SCANNER_READY";

    public static final String SCANNER_ERROR = "SCANNER_ERROR";

    public static final String ACCEPTED = "Accepted";

    public static final String DECLINED = "Declined";

    public static final String SCANNER_IS_READY = "scannerReady";

    public static final String PROCESSING_TICKET = "tktProcessing";

    public static final String RANDOM_NUMBER_KEY = "RandomNumber";

    public static final String OL_DEVICE_CODE_KEY = "OLDeviceCode";

    public static final String ORIGINAL_SECRET_KEY = "OriginalSecretKey";

    public static final String HAND_SHAKE_KEY = "HS";

    public static final String CONNECTION_SUCCESS_KEY = "CS";

    /**
     * Literal pipe for building messages, the joining counterpart of SPLITTER.
     */
    public static final String SPLIT_KEY = "|";

    /**
     * Transformation string for javax.crypto Cipher: AES in GCM mode with no padding.
     */
    public static final String ALGORITHM = "AES/GCM/NoPadding";

    /**
     * Ends with the pipe separator, so further fields can be appended directly.
     */
    public static final String HANDSHAKE_CHALLENGE_RESPONSE = "HS|CHALLENGE|";

    public static final String HANDSHAKE_CHALLENGE_FAIL = "HS|NOK|0000";

    public static final String POST = "POST";

    public static final String PATCH = "PATCH";

    public static final String FETCH_SECRET_KEY_SUCCESS = "Fetch new Secret key successfully";

    public static final String KEY_ROTATED_SECRET_SUCCESS = "Key rotated successfully";

    public static final String SECRET_KEY_CREATED_SUCCESS = "New Secret key added";

    public static final String IV_KEY = "IV_KEY_PLACEHOLDER";

    public static final String OL_FAILURE_RESPONSE = "NOK";

    public static final String OL_SUCCESS_RESPONSE = "OK";

    public static final String OL_RESPONSE_PING_CBRK = "PING|CBRK";

    public static final String RESPONSE_CODE = "responseCode";

    public static final String RESPONSE_STRING = "responseString";

    public static final String OL_RESPONSE_PING_OK = "PING|OK";

    /**
     * Same text as OL_RESPONSE_PING_OK, so a comparison against either matches the same message.
     */
    public static final String OL_ISDF_OK = "PING|OK";

    public static final String OL_ISDF_NOK = "PING|NOK";

    public static final  String CONNECTED_DEVICE = "CONNECTED_DEVICE";

    /**
     * Display labels in English and Tamil that end with the rupee sign, so an amount can follow.
     */
    public static final String BALANCE = "Balance | இருப்பு தொகை: ₹";

    public static final String FARE_APPLIED = "Journey fare | பயண கட்டணம்: ₹";

    public static final String LINE_BREAK = "\n";

    public static final String UN_PAID_SENSOR_BLOCK = "unPaidSensorBlock";

    public static final String SENSOR_BLOCKED_DISPLAY_MSG = "SENSOR_BLOCKED";

    public static final String CONNECTED = "Connected";

    public static final String DISCONNECTED = "Disconnected";

    public static final String CONNECT = "CNCT";

    public static final String NO_REQUEST = "No Request";

    public static final String ACTIVE = "Active";

    public static final String IN_ACTIVE = "In-Active";

    /**
     * Codes are zero-padded strings and are compared as text, so "1" does not equal "001".
     */
    public static final String OL_EMERGENCY_CODE = "001";

    public static final String OL_ENTRY_EXIT_OVERRIDE_CODE = "002";

    public static final String OL_TIME_OVERRIDE_CODE = "003";

    public static final String OL_STATION_CLOSE_CODE = "004";

    public static final String OL_FARE_BYPASS_1_CODE = "005";

    public static final String OL_FARE_BYPASS_2_CODE = "006";

    public static final String OL_INCIDENT_CODE = "007";

    public static final String OL_IN_SERVICE_CODE = "009";

    public static final String OL_OUT_OF_SERVICE_CODE = "010";

    public static final String OL_SENSOR_BLOCK_CODE = "011";

    public static final String OL_GFMB_OK = "GFMB|OK";

    public static final String OL_GFMB_NOK = "GFMB|NOK";
}
