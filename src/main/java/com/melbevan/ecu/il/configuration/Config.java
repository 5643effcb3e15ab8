/*
 * Loads the gate's settings file once, on the first getInstance call, and serves each key through
 * a typed getter that trims and parses the raw text again on every call. Only the Properties
 * object is kept; no parsed value is cached. A missing key reads as an empty string, which the
 * getters turn into false, an empty list, or a parse exception for numbers and the environment.
 * The OL device code is the one value taken from ILCache rather than the file.
 */
package com.melbevan.ecu.il.configuration;

import com.melbevan.ecu.il.cache.ILCache;
import com.melbevan.ecu.il.util.Constants;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Settings of the gate, read once from config/config.properties. Paths are built as
 * CommonUtil.appendDevicePath builds them, without loading that class: it starts logging, and the
 * log file is named from properties that IntegrationLayerApplication sets only after this loads.
 */
public class Config {

    public enum Environment { DEV, QA, PROD, CUSTOM, UAT }

    /**
     * Built during class initialisation, before any instance exists, so the SQLite URL is fixed
     * for the life of the process.
     */
    public static final String DB_PATH = "jdbc:sqlite:" + devicePath(Constants.LOCAL_DB_PATH);

    /**
     * Stays null until the first successful getInstance; it is read and written only under the
     * class lock.
     */
    private static Config instance;

    private final Properties properties = new Properties();

    /**
     * An unreadable or missing file surfaces as UncheckedIOException, so getInstance throws and
     * leaves instance null, and the next call tries the file again.
     */
    private Config() {
        try (InputStream inputStream = new FileInputStream(devicePath(Constants.CONFIG_PROPERTIES_FILE))) {
            properties.load(inputStream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Synchronized so that two threads making the first call load the file only once.
     */
    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Adds RASPBERRY_DEVICE_PATH in front only when IS_RASPBERRY_DEVICE is set; otherwise the path
     * is used as given.
     */
    private static String devicePath(String path) {
        return Constants.IS_RASPBERRY_DEVICE ? Constants.RASPBERRY_DEVICE_PATH + path : path;
    }

    /**
     * An absent key yields "" rather than null, so every typed getter below works on a non-null,
     * trimmed string.
     */
    private String get(String key) {
        return properties.getProperty(key, "").trim();
    }

    /**
     * " 8080 " gives 8080 because get trims first; an absent key or any non-numeric text throws
     * NumberFormatException.
     */
    private int getInt(String key) {
        return Integer.parseInt(get(key));
    }

    private long getLong(String key) {
        return Long.parseLong(get(key));
    }

    /**
     * Only "true" in any letter case gives true; an absent key or any other text gives false
     * without an error.
     */
    private boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    /**
     * "a, b,,c" becomes [a, b, c] because blank entries are dropped; an absent key gives an empty
     * list.
     */
    private List<String> getList(String key) {
        return Arrays.stream(get(key).split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /**
     * The text must match a constant exactly, including case; an absent key or "prod" throws
     * IllegalArgumentException.
     */
    public Environment getEnvironment() { return Environment.valueOf(get("environment")); }

    public String getCustomIpPort() { return get("customIpPort"); }

    public boolean isSecuredConnection() { return getBoolean("securedConnection"); }

    public String getInternetCheckUrl() { return get("internetCheckUrl"); }

    public String getObjectId() { return get("objectId"); }

    public String getDeviceCode() { return get("deviceCode"); }

    public String getECUDeviceCode() { return get("ecuDeviceCode"); }

    /**
     * Cached by SerialPortHandShakeUtil.connectedDeviceUpdate from the active encryption key.
     */
    public String getOLDeviceCode() { return ILCache.cache.getIfPresent(Constants.OL_DEVICE_CODE_KEY); }

    public String getStationCode() { return get("stationCode"); }

    public String getStationName() { return get("stationName"); }

    public boolean isEntryGate() { return getBoolean("entryGate"); }

    public List<String> getConnectedDevices() { return getList("connectedDevices"); }

    public String getSerialPortName() { return get("serialPortName"); }

    public int getIlSocketPort() { return getInt("ilSocketPort"); }

    public String getWatchDogServerHost() { return get("watchDogServerHost"); }

    public int getWatchDogServerPort() { return getInt("watchDogServerPort"); }

    public long getWatchdogPingPongDelaySec() { return getLong("watchdogPingPongDelaySec"); }

    public boolean isOLSecurityEnabled() { return getBoolean("OLSecurityEnabled"); }

    public String getOLsecurityKey() { return get("OLsecurityKey"); }

    public boolean isKeyRotationEnabled() { return getBoolean("keyRotationEnabled"); }

    public int getFetchKeyDay() { return getInt("fetchKeyDay"); }

    public int getRotateKeyDay() { return getInt("rotateKeyDay"); }

    public int getOLConnectionValidateDelay() { return getInt("OLConnectionValidateDelay"); }

    public int getOLDataSyncInMin() { return getInt("OLDataSyncInMin"); }

    public int getSyncChunkSize() { return getInt("syncChunkSize"); }

    public int getApplicationStatusSyncInMins() { return getInt("applicationStatusSyncInMins"); }

    public boolean isNewFlapControlNeeded() { return getBoolean("newFlapControlNeeded"); }

    public boolean isNewGateOldBoard() { return getBoolean("newGateOldBoard"); }

    /**
     * "17, 27" gives [17, 27]; an entry that is not a number throws NumberFormatException, and an
     * absent key gives an empty list.
     */
    public List<Integer> getNewGateOpenAndClosePinNos() {
        return getList("newGateOpenAndClosePinNos").stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    public int getNewGateUnPaidSensorBlockPin() { return getInt("newGateUnPaidSensorBlockPin"); }

    public int getGatePin() { return getInt("gatePin"); }

    public int getAckPin() { return getInt("ackPin"); }

    public long getAckPinListenDelayMillis() { return getLong("ackPinListenDelayMillis"); }

    public int getUnPaidSensorBlockPin() { return getInt("unPaidSensorBlockPin"); }

    public int getDisplayPcbPin() { return getInt("displayPcbPin"); }

    /**
     * Boxed from getInt, so the result is never null; an absent key throws instead.
     */
    public Integer getDisplayPcbListenerPin() { return getInt("displayPcbListenerPin"); }

    public long getDisplayPcbTimeInMilliSecs() { return getLong("displayPcbTimeInMilliSecs"); }

    public long getErrorMessageDelayInMilliSecs() { return getLong("errorMessageDelayInMilliSecs"); }

    public long getGateBlockMilliSecs() { return getLong("gateBlockMilliSecs"); }

    public long ticketQueueServicePollInMillis() { return getLong("ticketQueueServicePollInMillis"); }

    public int getOutOfServiceGateResetPin1() { return getInt("outOfServiceGateResetPin1"); }

    public int getOutOfServiceGateResetPin2() { return getInt("outOfServiceGateResetPin2"); }

    public long getOutOfServiceListenerDelay() { return getLong("outOfServiceListenerDelay"); }

    public long getPinResetInitialDelay() { return getLong("pinResetInitialDelay"); }

    public long getPinResetDelay() { return getLong("pinResetDelay"); }

    public long getOutOfServiceSleepTime() { return getLong("outOfServiceSleepTime"); }

    public long getOutOfServiceCancelTime() { return getLong("outOfServiceCancelTime"); }

    public long getOutOfServiceAutoStopTime() { return getLong("outOfServiceAutoStopTime"); }
}
