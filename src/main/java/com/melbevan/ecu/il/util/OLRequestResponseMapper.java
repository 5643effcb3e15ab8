/*
 * Maps OL reader input, already split into fields, to OLServiceRequest objects, and maps ticket
 * details to a ValidationResult for display. toOLServiceRequest builds the common part: field 0
 * names the service, Config supplies the station code, and the key is chosen per service. The
 * caller then passes that request to the connect, ping or ticket builder, which sets the body. The
 * connect builder copies the key from that request, so toOLServiceRequest must run first.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.model.ilclient.ValidationStatus;
import com.melbevan.ecu.il.model.olclient.OLConnectRequest;
import com.melbevan.ecu.il.model.olclient.OLPingRequest;
import com.melbevan.ecu.il.model.olclient.OLServiceRequest;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.model.olclient.TransactionResultDetailIndex;

import java.text.DecimalFormat;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface OLRequestResponseMapper {
    Logger log = LoggerFactory.getLogger(OLRequestResponseMapper.class);
    /**
     * Prints at most two fraction digits and drops trailing zeros, so 12.5 prints as 12.5 and 3.0
     * prints as 3.
     */
    DecimalFormat decimalFormat = new DecimalFormat("####.##");

    static OLServiceRequest<?> toOLServiceRequest(String[] splicedInput, Config config) {
        OLServiceRequest<?> olServiceRequest = new OLServiceRequest<>();
        olServiceRequest.setService(getService(splicedInput));
        olServiceRequest.setStationCode(config.getStationCode());
        // Uses the system default zone, not the zone constant that OLDataSyncMapper uses.
        olServiceRequest.setReceivedDateTime(OffsetDateTime.now());
        olServiceRequest.setKey(getSecurityKey(splicedInput, olServiceRequest.getService()));
        return olServiceRequest;
    }

    /**
     * Looks only at fields 2 to 4, so for fields s, t, a, b, c the list is a, b, c. PING takes b
     * and any other non-CONNECT service takes a. CONNECT takes c only when one of a, b, c equals
     * Constants.CONNECTION_SUCCESS_KEY; otherwise the key stays empty. Too few fields make
     * List.get throw IndexOutOfBoundsException.
     */
    static String getSecurityKey(String[] splicedInput, Service service) {
        List<String> requestData = Arrays.stream(splicedInput).
                skip(2).
                limit(3).collect(Collectors.toList());
        String key = "";
        if (Service.CONNECT.equals(service))
            if (requestData.stream().anyMatch(c -> c.equals(Constants.CONNECTION_SUCCESS_KEY)))
                key = requestData.get(2);
            else
                ;
        else if (Service.PING.equals(service))
            key = requestData.get(1);
        else
            key = requestData.get(0);

        return key;
    }

    static Service getService(String[] splicedInput) {
        // getValue gives null for empty input, and that null is what Service.getService receives.
        return Service.getService(getValue(splicedInput, 0));
    }

    static String getValue(String[] strArr, int pos) {
        return strArr.length > pos ? strArr[pos] : null;
    }

    /**
     * The operation is the success key when fields 2 to 4 contain it, and the handshake key
     * otherwise. The first occurrence of that key is removed, and the first remaining field
     * becomes the serial number, so a, b, c with a as the key gives b. When the handshake key is
     * absent, nothing is removed and field 2 is used.
     */
    static OLServiceRequest<OLConnectRequest> toOLServiceConnectReq(String[] splicedInput, OLServiceRequest olServiceRequest) {
        OLConnectRequest olConnectRequest = new OLConnectRequest();
        List<String> requestData = Arrays.stream(splicedInput).
                skip(2).
                limit(3).collect(Collectors.toList());
        if (requestData.stream().anyMatch(c -> c.equals(Constants.CONNECTION_SUCCESS_KEY))) {
            olConnectRequest.setKey(olServiceRequest.getKey());
            olConnectRequest.setOperation(Constants.CONNECTION_SUCCESS_KEY);
            requestData.remove(Constants.CONNECTION_SUCCESS_KEY);
        } else {
            olConnectRequest.setKey(olServiceRequest.getKey());
            olConnectRequest.setOperation(Constants.HAND_SHAKE_KEY);
            requestData.remove(Constants.HAND_SHAKE_KEY);
        }

        olConnectRequest.setDeviceSerialNumber(requestData.get(0));
        olServiceRequest.setBody(olConnectRequest);
        return olServiceRequest;
    }

    static OLServiceRequest<OLPingRequest> toOLServicePingReq(String[] splicedInput, OLServiceRequest olServiceRequest) {
        OLPingRequest olPingRequest = new OLPingRequest();
        // The reader status is field 2, or null when the input is shorter.
        olPingRequest.setReaderStatus(getValue(splicedInput, 2));
        olServiceRequest.setBody(olPingRequest);
        return olServiceRequest;
    }

    /**
     * Uses fixed 0-based indexes 4 to 14. An absent numeric field defaults to 0, but non-numeric
     * text makes parseDouble or parseInt throw NumberFormatException to the caller. The scanned
     * time is kept as received, while the received time is the current time in dd-MM-yyyy
     * HH:mm:ss.
     */
    static OLServiceRequest<OLTicketDetail> toOLServiceTicketReq(String[] splicedInput, OLServiceRequest olServiceRequest, Config config) {
        OLTicketDetail olTicketDetail = new OLTicketDetail();
        olTicketDetail.setTransactionResult(getValue(splicedInput, 4));
        olTicketDetail.setTransactionResultDetail(getValue(splicedInput, 5));
        olTicketDetail.setTransactionSn(getValue(splicedInput, 6));
        String fareApplied = getValue(splicedInput, 7);
        String balance = getValue(splicedInput, 8);
        String deductedTrip = getValue(splicedInput, 9);
        String tripRemaining = getValue(splicedInput, 10);
        olTicketDetail.setTransactionId(getValue(splicedInput, 11));
        olTicketDetail.setCollectionMode(getValue(splicedInput, 12));
        olTicketDetail.setTransactionMode(getValue(splicedInput, 13));
        olTicketDetail.setScannedDateTime(getValue(splicedInput, 14));
        olTicketDetail.setCardBalance(Double.parseDouble(balance == null ? "0" : balance));
        olTicketDetail.setEcuDeviceCode(config.getECUDeviceCode());
        olTicketDetail.setEntry(config.isEntryGate());
        olTicketDetail.setFareApplied(Double.parseDouble(fareApplied == null ? "0" : fareApplied));
        olTicketDetail.setReceivedDateTime(OLDataSyncMapper.dateFormatter.apply(null));
        olTicketDetail.setStationCode(config.getStationCode());
        olTicketDetail.setTripDeducted(Integer.parseInt(deductedTrip == null ? "0" : deductedTrip));
        olTicketDetail.setTripRemaining(Integer.parseInt(tripRemaining == null ? "0" : tripRemaining));
        olServiceRequest.setBody(olTicketDetail);
        return olServiceRequest;
    }

    /**
     * An accepted result gives VALID at an entry gate and VALID_EXIT at an exit gate; otherwise
     * TransactionResultDetailIndex.ofStatus sets the status from the result detail. Only a valid
     * result gets a message. At entry it shows the balance; at exit it shows the fare, a line
     * break, then the balance. For example, a balance of 12.5 at entry gives Constants.BALANCE
     * followed by 12.5.
     */
    static ValidationResult fromOlTicketDetailToValidationResult(OLTicketDetail olTicketDetail) {
        ValidationResult validationResult = new ValidationResult();
        validationResult.setTicketNumber(olTicketDetail.getTransactionSn());
        validationResult.setTicketType("");
        validationResult.setBalanceAmount(olTicketDetail.getCardBalance());
        validationResult.setBookingDate(olTicketDetail.getScannedDateTime());
        validationResult.setMaxRideCount(olTicketDetail.getTripRemaining());
        validationResult.setApp(App.OL);
        String message = "";
        if (olTicketDetail.isEntry()) {
            validationResult.setValidationStatus(Constants.ACCEPTED.equals(olTicketDetail.getTransactionResult()) ?
                    ValidationStatus.VALID : TransactionResultDetailIndex.ofStatus(olTicketDetail.getTransactionResultDetail()));
            message = ValidationStatus.VALID.equals(validationResult.getValidationStatus()) ? Constants.BALANCE
                    .concat(getFormattedDouble(validationResult.getBalanceAmount())) : "";
        } else {
            validationResult.setValidationStatus(Constants.ACCEPTED.equals(olTicketDetail.getTransactionResult()) ?
                    ValidationStatus.VALID_EXIT : TransactionResultDetailIndex.ofStatus(olTicketDetail.getTransactionResultDetail()));
            message = ValidationStatus.VALID_EXIT.equals(validationResult.getValidationStatus()) ? Constants.FARE_APPLIED
                    .concat(getFormattedDouble(olTicketDetail.getFareApplied())).concat(Constants.LINE_BREAK)
                    .concat(Constants.BALANCE).concat(getFormattedDouble(validationResult.getBalanceAmount())) : "";
        }

        validationResult.setMessage(message);
        return validationResult;
    }

    static String getFormattedDouble(Double value) {
        // A null value gives the literal 0.00, while a value of 0.0 formats as 0. Each call
        // formats with its own clone of the shared DecimalFormat.
        return Optional.ofNullable(value).map(amount -> ((DecimalFormat) decimalFormat.clone()).format(amount)).orElseGet(() -> "0.00");
    }

}
