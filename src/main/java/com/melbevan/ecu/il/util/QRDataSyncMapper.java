/*
 * Builds an unsynced QRTransactionAudit from a validated IL request and Config. The ticket fields
 * and the validation status name come from the request body, and the IL status message is the
 * service label. The received time is the current time from dateFormatter.
 */
package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.QRTransactionAudit;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface QRDataSyncMapper {

    Logger log = LoggerFactory.getLogger(QRDataSyncMapper.class);

    /**
     * The request body and its validation status must not be null, because name() is called on the
     * status.
     */
    static QRTransactionAudit convertQRTransactionAudit(IlServiceRequest<ValidationResult> ilServiceRequest, Config config) {
        QRTransactionAudit transaction = new QRTransactionAudit();
        transaction.setTicketNumber(ilServiceRequest.getBody().getTicketNumber());
        transaction.setStationCode(config.getStationCode());
        transaction.setEcuDeviceCode(config.getECUDeviceCode());
        transaction.setEntry(config.isEntryGate());
        transaction.setTicketType(ilServiceRequest.getBody().getTicketType());
        transaction.setValidationStatus(ilServiceRequest.getBody().getValidationStatus().name());
        transaction.setIlStatusMessage(ilServiceRequest.getService().label);
        transaction.setReceivedDateTime(dateFormatter.get());
        transaction.setSynced(false);
        return transaction;
    }


    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    /**
     * Evaluated on each call in the system default zone, giving the same dd-MM-yyyy HH:mm:ss form
     * as OLDataSyncMapper.
     */
    Supplier<String> dateFormatter = () -> LocalDateTime.now().format(formatter);
}
