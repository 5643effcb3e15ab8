/*
 * Converts a validated QR service request into a transaction audit record and stores it through
 * the DAO. A single lazily created instance holds the Config and the DAO that it uses.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.QRTransactionDAO;
import com.melbevan.ecu.il.model.QRTransactionAudit;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.util.QRDataSyncMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRDataSyncService {

    private static final Logger log = LoggerFactory.getLogger(QRDataSyncService.class);

    private final Config config;

    private static QRDataSyncService instance;

    private QRTransactionDAO qrTransactionDAO;

    public static synchronized QRDataSyncService getInstance() {
        if (Objects.isNull(instance)) instance = new QRDataSyncService(Config.getInstance(), QRTransactionDAO.getInstance());
        return instance;
    }

    private QRDataSyncService(Config config, QRTransactionDAO qrTransactionDAO) {
        this.config = config;
        this.qrTransactionDAO = qrTransactionDAO;
    }

    /**
     * Converts the service request into a transaction audit and stores it
     *
     * @param ilServiceRequest service request to store
     */
    public void saveQRTransactionAsync(IlServiceRequest<ValidationResult> ilServiceRequest){
        QRTransactionAudit transaction = QRDataSyncMapper.convertQRTransactionAudit(ilServiceRequest, config);
        this.saveQRTransaction(transaction);
    }

    /**
     * This will save the data into the DB.
     *
     * @param transaction Transaction
     */
    private void saveQRTransaction(QRTransactionAudit transaction) {
        // The log line only follows a save that returns normally; an exception from save
        // propagates to the caller and skips it.
        qrTransactionDAO.save(transaction, 0);
        log.info(" QR transaction added ");
    }
}
