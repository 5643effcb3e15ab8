/*
 * Works out which open loop special mode code applies, using a shared set of special mode messages
 * and the gate's unpaid-side sensor. getOpenLoopMessageRules returns an ordered map from condition
 * to code. Most conditions call IS_SPECIAL_MODE_ENABLED, which uses getBySpecialMode to find a
 * message for that mode whose status is "ON" and whose start/end window holds the current time,
 * checked by isItActivatedNow. Start and end strings are parsed by getSpecialModeTime and
 * convertOffsetDate, which return null for the literal "null", empty or unparseable text, so such
 * a message is never active. Nothing here adds to the shared set; every predicate reads whatever
 * it holds when tested.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel;
import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel.SpecialMode;
import com.melbevan.ecu.il.out.GateController;
import com.melbevan.ecu.il.out.GateOpenController;
import com.melbevan.ecu.il.out.NipponGateFlapController;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel.SpecialMode.*;
import static com.melbevan.ecu.il.util.Constants.IS_RASPBERRY_DEVICE;
import static java.util.Objects.nonNull;

public interface SerialPortSpecialModeUtil {

    static Logger log = LoggerFactory.getLogger(SerialPortSpecialModeUtil.class);

    /**
     * As an interface field this is implicitly public static final, so the reference is fixed but
     * its contents can change; IS_SPECIAL_MODE_ENABLED and the in-service rule read it afresh on
     * each test.
     */
    Set<ILSpecialModeModel> specialModeMessages = new HashSet<>();

    /**
     * True only for null or zero-length text; whitespace-only text counts as present and goes on
     * to the parser.
     */
    Predicate<String> isEmpty = qrString
            -> Objects.isNull(qrString) || qrString.isEmpty();

    String STATUS_ON = "ON";


    /**
     * Takes the first message, in the set's iteration order, that matches the mode, has status
     * exactly "ON" (case-sensitive) and is active now. With several matches the one returned
     * depends on that order, and an empty set gives an empty Optional.
     */
    public static Optional<ILSpecialModeModel> getBySpecialMode(SpecialMode specialMode, Set<ILSpecialModeModel> specialModeMessages) {
        return specialModeMessages.stream()
                .filter(specialModeMessage -> specialModeMessage.getSpecialMode().equals(specialMode))
                .filter(specialModeMessage -> STATUS_ON.equals(specialModeMessage.getStatus()))
                .filter(SerialPortSpecialModeUtil::isItActivatedNow)
                .map(e -> {
                    // Streams are lazy and findFirst stops at the first match, so this logs at
                    // most once per call.
                    log.info("Mode found {}", e.getSpecialMode());
                    return e;
                })
                .findFirst();
    }


    /**
     * Applies isItActivatedNow again to the message getBySpecialMode already checked, so each
     * enabled mode logs its activation twice. A window that ends between the two checks gives
     * false.
     */
    static Predicate<SpecialMode> IS_SPECIAL_MODE_ENABLED =
            (specialMode) -> {
                return SerialPortSpecialModeUtil
                        .getBySpecialMode(specialMode, specialModeMessages)
                        .filter(SerialPortSpecialModeUtil::isItActivatedNow)
                        .isPresent();
            };

    /**
     * Putting the constant on the left of equals makes a null code give false rather than throw.
     */
    static Predicate<String> IS_SKIP_TICKET_PROCESSING_PAGE_OL_SPECIAL_MODE = specialModeCode ->
            (Constants.OL_INCIDENT_CODE.equals(specialModeCode)       // Incident Mode
                    || Constants.OL_STATION_CLOSE_CODE.equals(specialModeCode)    //Station Close Mode
                    || Constants.OL_EMERGENCY_CODE.equals(specialModeCode));      // Emergency Mode


    static OffsetDateTime getSpecialModeTime(String specialModeTime) {
        // The literal text "null", as a serialized missing value would read, is treated the same
        // as an absent time.
        specialModeTime = "null".equals(specialModeTime) ? null : specialModeTime;
        OffsetDateTime offsetStartTime = convertOffsetDate(specialModeTime);
        return Objects.nonNull(offsetStartTime) ? offsetStartTime : null;
    }

    static OffsetDateTime convertOffsetDate(String specialModeTime) {
        try {
            if (isEmpty.test(specialModeTime)) {
                return null;
            } else {
                // Expects ISO-8601 text that includes an offset. Text without one throws here and
                // ends up as null through the catch below.
                return OffsetDateTime.parse(specialModeTime);
            }
        } catch (Exception e) {
            // Any parse failure is logged and printed, and the method returns null, so the caller
            // sees the same result as for a missing time.
            log.error(" Exception -> convert string to OffsetDateTime :", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both ends are exclusive and compared as instants, so the fixed zone only sets the offset of
     * "now". A missing or unparseable start or end gives false.
     */
    static Boolean isItActivatedNow(ILSpecialModeModel specialModeMessage) {
        // Read once so that both window bounds are compared against the same instant.
        OffsetDateTime currentDateTime = OffsetDateTime.now(ZoneId.of(Constants.TIME_ZONE));

        return Optional.ofNullable(specialModeMessage)
                .filter(sm -> {
                    OffsetDateTime startTime = getSpecialModeTime(sm.getStartTime());
                    OffsetDateTime endTime = getSpecialModeTime(sm.getEndTime());
                    return nonNull(startTime) && nonNull(endTime)
                            && currentDateTime.isAfter(startTime) && currentDateTime.isBefore(endTime);
                })
                .filter(sm -> nonNull(sm.getStatus()) && STATUS_ON.equals(sm.getStatus()))
                .map(sm -> {
                    log.info("Activated special mode name : {} from:{} to:{}", specialModeMessage.getSpecialMode(), sm.getStartTime(), sm.getEndTime());
                    return Boolean.TRUE;
                }).orElseGet(() -> {
                    // Logs the raw start, end and status strings as received, not the parsed
                    // values.
                    log.info("Special mode name : {} is not activated it started on:{} and ended on:{} and status:{}",
                            specialModeMessage.getSpecialMode(), specialModeMessage.getStartTime(), specialModeMessage.getEndTime(), specialModeMessage.getStatus());
                    return Boolean.FALSE;
                });
    }

    // Maps each open loop condition to its special mode code
    static Map<Predicate<SpecialMode>, String> getOpenLoopMessageRules() {

        // Entries run in this order: sensor block, then empty set meaning in service, then each
        // timed mode. If a caller takes the first rule that passes, a blocked sensor wins over an
        // active incident, and an empty set wins over every mode.
        Map<Predicate<SpecialMode>, String> rules = new LinkedHashMap<>();      // keeps insertion order
        // No rule uses its mode argument; each one reads shared state or tests its own fixed mode.
        rules.put((mode) -> isSensorBlocked.get(), Constants.OL_SENSOR_BLOCK_CODE);
        // Only a completely empty set counts as in service. A set that holds only expired or "OFF"
        // messages makes this rule false and matches no mode rule either.
        rules.put((mode) -> specialModeMessages.isEmpty(), Constants.OL_IN_SERVICE_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(TIMEOVERRIDE), Constants.OL_TIME_OVERRIDE_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(FARE_BYPASS_ONE), Constants.OL_FARE_BYPASS_1_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(FARE_BYPASS_TWO), Constants.OL_FARE_BYPASS_2_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(INCIDENT), Constants.OL_INCIDENT_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(EMERGENCY_MODE), Constants.OL_EMERGENCY_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(ENTRY_EXIT_OVERRIDE), Constants.OL_ENTRY_EXIT_OVERRIDE_CODE);
        rules.put((mode) -> IS_SPECIAL_MODE_ENABLED.test(STATION_CLOSE_MODE), Constants.OL_STATION_CLOSE_CODE);


        return rules;
    }

    /**
     * Off a Raspberry device this always gives false. On one, the gate controller is chosen on
     * every call from the config's flap-control flag.
     */
    public static Supplier<Boolean> isSensorBlocked =
            () -> {
                if (IS_RASPBERRY_DEVICE) {
                    GateController gateController =
                            Config.getInstance().isNewFlapControlNeeded() ? NipponGateFlapController.getInstance() : GateOpenController.getInstance();
                    return gateController.getIsUnPaidSensorStatusForOutOfService();
                }
                return false;
            };
}
