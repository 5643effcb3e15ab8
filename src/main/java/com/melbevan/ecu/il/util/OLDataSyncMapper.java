/*
 * Turns OL reader traffic into records for later synchronisation. One record is a transaction
 * audit holding the raw request and response; the other is a ticket detail parsed field by field
 * from the separated input string. Both take gate direction, device codes and station code from
 * Config and start with synced set to false. Fields are pulled out through the shared
 * ticketStringData, ticketIntegerData and ticketDoubleData functions. Every date string passes
 * through dateFormatter into one dd-MM-yyyy HH:mm:ss form.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.OLTransactionAudit;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface OLDataSyncMapper {
    Logger log = LoggerFactory.getLogger(OLDataSyncMapper.class);

    static OLTransactionAudit convertOLTransactionAudit(String request, String response, String inputReceivedTime, Config config) {
        OLTransactionAudit info = new OLTransactionAudit();
        // The response time is taken now in Constants.TIME_ZONE with millisecond precision. The
        // received time is stored exactly as the caller passes it.
        info.setResponseReceivedTime(OffsetDateTime.now(ZoneId.of(Constants.TIME_ZONE)).
                format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSS")));
        info.setEcuDeviceCode(config.getECUDeviceCode());
        info.setIlStatusMessage(response);
        info.setEntry(config.isEntryGate());
        info.setOlDeviceCode(config.getOLDeviceCode());
        info.setReceivedDateTime(inputReceivedTime);
        info.setRequestString(request);
        info.setStationCode(config.getStationCode());
        info.setSynced(false);
        return info;
    }

    static OLTicketDetail convertOLTicketDetail(String input, String acknowledgement, Config config) {
        OLTicketDetail info = new OLTicketDetail();
        info.setAcknowledgement(acknowledgement);
        info.setEntry(config.isEntryGate());
        info.setOlDeviceCode(config.getOLDeviceCode());
        info.setEcuDeviceCode(config.getECUDeviceCode());
        info.setStationCode(config.getStationCode());
        // Each position equals the 0-based index used for the same field in
        // OLRequestResponseMapper.toOLServiceTicketReq, plus one. A missing field gives a single
        // space for text and 0 for numbers. String.split drops trailing empty fields, so those
        // also count as missing.
        info.setTransactionResult(ticketStringData.apply(input, 4));
        info.setTransactionResultDetail(ticketStringData.apply(input, 5));
        info.setTransactionSn(ticketStringData.apply(input, 7));
        info.setFareApplied(ticketDoubleData.apply(input, 8));
        info.setCardBalance(ticketDoubleData.apply(input, 9));
        info.setTripDeducted(ticketIntegerData.apply(input, 10));
        info.setTripRemaining(ticketIntegerData.apply(input, 11));
        info.setCollectionMode(ticketStringData.apply(input, 13));
        info.setTransactionId(ticketStringData.apply(input, 12));
        info.setTransactionMode(ticketStringData.apply(input, 14));

        info.setReceivedDateTime(dateFormatter.apply(null));
        // The scanned time arrives as yyyyMMddHHmmss and is rewritten to the shared output form.
        info.setScannedDateTime(dateFormatter.apply(ticketStringData.apply(input, 15)));
        info.setSynced(false);
        return info;
    }

    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Null or blank input gives the current time; other input is parsed as yyyyMMddHHmmss. A parse
     * failure is logged and also falls back to the current time, so callers never see an
     * exception.
     */
    Function<String, String> dateFormatter = (input) -> {
        try {
            Date date = null;
            if (input == null || input.trim().length() == 0)
                date = new Date();
            else {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                date = format.parse(input.trim());
            }
            return formatter.format(date);
        } catch (Exception e) {
            log.info("Date conversion error : {}", input);
            return formatter.format(new Date());
        }
    };

    // Positions are 1-based fields of the '|'-separated input
    BiFunction<String, Integer, String> ticketStringData = (input, position) -> List.of(input.split(Constants.SPLITTER))
            .stream().skip(position - 1).limit(1).findFirst().orElseGet(() -> " ");

    /**
     * A missing or unparsable field becomes 0, so a field holding 3 gives 3 and an empty field
     * gives 0.
     */
    BiFunction<String, Integer, Integer> ticketIntegerData = (input, position) -> List.of(input.split(Constants.SPLITTER))
            .stream().skip(position - 1).limit(1).map(x -> {
                try {
                    return Integer.parseInt(x);
                } catch (Exception e) {
                    return 0;
                }
            }).findFirst().orElseGet(() -> 0);

    /**
     * Works like ticketIntegerData but gives 0.0 for a missing or unparsable field.
     */
    BiFunction<String, Integer, Double> ticketDoubleData = (input, position) -> List.of(input.split(Constants.SPLITTER))
            .stream().skip(position - 1).limit(1).map(x -> {
                try {
                    return Double.parseDouble(x);
                } catch (Exception e) {
                    return 0.00;
                }
            }).findFirst().orElseGet(() -> 00.0);

}
