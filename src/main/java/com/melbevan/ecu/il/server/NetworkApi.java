/*
 * Pushes locally stored records and connection messages to a backend over HTTP. syncRequestData
 * works through three stores in a fixed order: OL transactions, then OL tickets, then QR
 * transactions. Each store is read and emptied, convertPartitionData splits its records into
 * chunks of the configured size, and each chunk goes to one of the three private sync methods.
 * Those methods wrap a chunk with this unit's gate and code settings, post it as JSON through
 * HttpConnection, and write the chunk back to its store with a true or false flag depending on
 * whether the reply code was 200. connectApplication is a separate path that posts a mapped
 * request and only logs the reply.
 */
package com.melbevan.ecu.il.server;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.OLTicketDetailDAO;
import com.melbevan.ecu.il.database.OLTransactionDAO;
import com.melbevan.ecu.il.database.QRTransactionDAO;
import com.melbevan.ecu.il.model.IntegrationLayerRequest;
import com.melbevan.ecu.il.model.OLTicketDetailSyncModel;
import com.melbevan.ecu.il.model.OLTransactionAudit;
import com.melbevan.ecu.il.model.OLTransactionAuditSyncModel;
import com.melbevan.ecu.il.model.QRTransactionAudit;
import com.melbevan.ecu.il.model.QRTransactionAuditSyncModel;
import com.melbevan.ecu.il.model.ServerResponse;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;
import com.melbevan.ecu.il.util.ILRequestResponseMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkApi {

    private static final Logger log = LoggerFactory.getLogger(NetworkApi.class);
    private static NetworkApi instance;
    private final Config config;
    private final HttpConnection httpConnection;
    private final OLTicketDetailDAO olTicketDetailDAO;
    private final OLTransactionDAO olTransactionDAO;
    private final QRTransactionDAO qrTransactionDAO;
    /**
     * Serializes fields directly, including private ones with no getter. Dates are written as ISO
     * text with their zone id rather than as epoch numbers, and parsed dates keep their own zone
     * instead of being shifted to the context zone.
     */
    private static ObjectMapper mapper = new ObjectMapper()
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .enable(SerializationFeature.WRITE_DATES_WITH_ZONE_ID);

    private NetworkApi(Config config, HttpConnection httpConnection, OLTicketDetailDAO olTicketDetailDAO,
                       OLTransactionDAO olTransactionDAO, QRTransactionDAO qrTransactionDAO) {
        this.config = config;
        this.httpConnection = httpConnection;
        this.olTicketDetailDAO = olTicketDetailDAO;
        this.olTransactionDAO = olTransactionDAO;
        this.qrTransactionDAO = qrTransactionDAO;
    }

    /**
     * Builds the instance on the first call from each collaborator's own getInstance, and returns
     * that same object on every later call.
     */
    public static NetworkApi getInstance() {
        if (instance == null) {
            instance = new NetworkApi(Config.getInstance(), HttpConnection.getInstance(),
                    OLTicketDetailDAO.getInstance(), OLTransactionDAO.getInstance(), QRTransactionDAO.getInstance());
        }
        return instance;
    }

    /**
     * Maps the application, device code and raw request into a list of IntegrationLayerRequest
     * using config, and posts the list as one JSON array; a null or empty list sends nothing. Any
     * exception from mapping, serializing or the call is logged at info level without its cause,
     * so callers never learn of a failure.
     */
    public void connectApplication(String application, String deviceCode, String request) {


        log.info("NetworkApiRequest::connectApplication begin... ");

        try {

            List<IntegrationLayerRequest> integrationLayerRequests = ILRequestResponseMapper.toIntegrationLayerRequest(application, deviceCode, request, config);

            if (Objects.nonNull(integrationLayerRequests) && !integrationLayerRequests.isEmpty()) {

                ServerResponse response = httpConnection.execute("https://transit-backend.example/validatorwebsocket/api/v1/integrationlayers/sync", mapper.writeValueAsString(integrationLayerRequests), Constants.POST);
                // Only the response code is logged; a missing response or code is passed over
                // silently.
                if (Objects.nonNull(response) && Objects.nonNull(response.getResponseCode())) {

                    log.info("connectApplication response: " + response.getResponseCode());

                }

            }

        } catch (Exception e) {
            log.info("NetworkCall: Error on connection API call");
        }
    }

    public void syncRequestData() {
        log.info("NetworkApiRequest:: sync data begin... ");
        var chunkSize = config.getSyncChunkSize();
        //OL Transaction Sync
        List<OLTransactionAudit> transactionList = olTransactionDAO.findAll();
        // The store is emptied before any chunk is sent, so each record read above returns to the
        // store only through one of the saveAll calls that follow, flagged true or false.
        olTransactionDAO.deleteAll();
        log.info("No. of Transactions in offline mode: {}", transactionList.size());
        // Held in an AtomicReference because the forEach lambdas cannot reassign a local. Once a
        // chunk fails, by a non-200 reply or an exception, later chunks of the same store are not
        // sent and are written back with false. Example: with chunk size 100 and 250 records, the
        // chunks hold 100, 100 and 50 records; if one fails, any chunk after it is saved with
        // false and no request is made for it.
        AtomicReference<Boolean> isFlowContinued = new AtomicReference<>(true);
        if (!transactionList.isEmpty()) {
            Collection<List<OLTransactionAudit>> offlineTransactionPartitions = convertPartitionData(transactionList, chunkSize);
            offlineTransactionPartitions.forEach(transaction -> {
                if (Boolean.TRUE.equals(isFlowContinued.get())) {
                    try {
                        var syncStatus = syncILTransaction(transaction);
                        log.info("OL Transaction size :{} and sync status:{} ", transaction.size(), syncStatus);
                        isFlowContinued.set(syncStatus);
                    } catch (Exception e) {
                        log.error("Exception syncILTransaction :", e);
                        // When the exception is thrown before the sync method reaches its own
                        // saveAll, this is the only write-back for the chunk.
                        olTransactionDAO.saveAll(transaction, false);
                        isFlowContinued.set(false);
                    }
                } else {
                    olTransactionDAO.saveAll(transaction, false);
                }
            });
        }
        // Reset so that a failure among OL transactions does not stop the ticket chunks from being
        // sent.
        isFlowContinued.set(true);
        log.info(" OL Transaction Sync Completed ");

        // OL Tickets Sync
        List<OLTicketDetail> ticketsList = olTicketDetailDAO.findAll();
        // Same read, empty and write-back pattern as the transaction store above.
        olTicketDetailDAO.deleteAll();
        log.info("No. of Tickets in offline mode: {}", ticketsList.size());
        if (!ticketsList.isEmpty()) {
            Collection<List<OLTicketDetail>> offlineTicketsPartitions = convertPartitionData(ticketsList, chunkSize);
            offlineTicketsPartitions.forEach(tickets -> {
                if (Boolean.TRUE.equals(isFlowContinued.get())) {
                    try {
                        var syncStatus = syncOLTickets(tickets);
                        log.info("OL Tickets size :{} and sync status:{} ", tickets.size(), syncStatus);
                        isFlowContinued.set(syncStatus);
                    } catch (Exception e) {
                        log.error("Exception syncOLTickets :", e);
                        olTicketDetailDAO.saveAll(tickets, false);
                        isFlowContinued.set(false);
                    }
                } else {
                    olTicketDetailDAO.saveAll(tickets, false);
                }
            });
        }
        // Same reset before the QR store.
        isFlowContinued.set(true);
        log.info(" OL Tickets Sync Completed ");

        // QR Transaction Sync
        List<QRTransactionAudit> qrTransactions = qrTransactionDAO.findAll();
        qrTransactionDAO.deleteAll();
        log.info("No. of QR Transactions in offline mode: {}", qrTransactions.size());
        if (!qrTransactions.isEmpty()) {
            Collection<List<QRTransactionAudit>> offlineQRTransactionPartitions = convertPartitionData(qrTransactions, chunkSize);
            offlineQRTransactionPartitions.forEach(transactions -> {
                if (Boolean.TRUE.equals(isFlowContinued.get())) {
                    try {
                        var syncStatus = syncQRTransaction(transactions);
                        log.info("QR Transactions size :{} and sync status:{} ", transactions.size(), syncStatus);
                        isFlowContinued.set(syncStatus);
                    } catch (Exception e) {
                        log.error("Exception syncQRTransaction :", e);
                        qrTransactionDAO.saveAll(transactions, false);
                        isFlowContinued.set(false);
                    }
                } else {
                    qrTransactionDAO.saveAll(transactions, false);
                }
            });
        }
        log.info(" QR Transaction Sync Completed ");
    }

    /**
     * Gives each element the group key position / chunkSize. With chunkSize 3, positions 0 to 6
     * get keys 0,0,0,1,1,1,2, which form chunks of 3, 3 and 1. The counter relies on the stream
     * being sequential. An empty list gives an empty collection, and a chunkSize of 0 with any
     * elements throws ArithmeticException. The chunks come back in the iteration order of the map
     * that groupingBy builds.
     */
    public <T> Collection<List<T>> convertPartitionData(List<T> inputs, int chunkSize) {
        AtomicInteger counter = new AtomicInteger();
        return inputs.stream()
                .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / chunkSize))
                .values();
    }

    /**
     * Posts one chunk with the entry-gate flag, ECU device code and station code from config.
     * Success needs RESPONSE_CODE in the map with exactly the string "200". On success the chunk
     * is written back with true and the method returns true; otherwise it is written back with
     * false and returns false. Exceptions from serializing or the call propagate to
     * syncRequestData.
     */
    private boolean syncQRTransaction(List<QRTransactionAudit> qrTransactions) throws Exception {
        QRTransactionAuditSyncModel request = new QRTransactionAuditSyncModel();
        request.setEntry(config.isEntryGate());
        request.setEcuDeviceCode(config.getECUDeviceCode());
        request.setStationCode(config.getStationCode());
        request.setQrTransactions(qrTransactions);
        String qrTransactionSyncURL = CommonUtil.appendHostName(Constants.QR_TRANSACTION_SYNC_URL, config);
        HashMap<String, String> response = httpConnection.getResponse(qrTransactionSyncURL, Constants.POST, mapper.writeValueAsString(request));
        response.forEach((key, value) -> log.info(" {} - {}", key, value));
        // A null value stored under the key throws NullPointerException here, which
        // syncRequestData handles as a failed chunk.
        if (response.containsKey(Constants.RESPONSE_CODE) && response.get(Constants.RESPONSE_CODE).equals("200")) {
            qrTransactionDAO.saveAll(qrTransactions, true);
            return true;
        } else {
            qrTransactionDAO.saveAll(qrTransactions, false);
            return false;
        }
    }

    /**
     * Same request, reply check and write-back as syncQRTransaction, applied to OL tickets and
     * their sync URL.
     */
    private boolean syncOLTickets(List<OLTicketDetail> ticketsList) throws Exception {
        OLTicketDetailSyncModel tickets = new OLTicketDetailSyncModel();
        tickets.setEcuDeviceCode(config.getECUDeviceCode());
        tickets.setStationCode(config.getStationCode());
        tickets.setEntry(config.isEntryGate());
        tickets.setOlTickets(ticketsList);
        String olTicketsSyncURL = CommonUtil.appendHostName(Constants.OL_TICKETS_SYNC_URL, config);
        HashMap<String, String> response = httpConnection.getResponse(olTicketsSyncURL, Constants.POST, mapper.writeValueAsString(tickets));
        response.forEach((key, value) -> log.info(" {} - {}", key, value));
        if (response.containsKey(Constants.RESPONSE_CODE) && response.get(Constants.RESPONSE_CODE).equals("200")) {
            olTicketDetailDAO.saveAll(ticketsList, true);
            return true;
        } else {
            olTicketDetailDAO.saveAll(ticketsList, false);
            return false;
        }
    }

    /**
     * Same pattern again for OL transactions.
     */
    private boolean syncILTransaction(List<OLTransactionAudit> transactionList) throws Exception {
        OLTransactionAuditSyncModel transactions = new OLTransactionAuditSyncModel();
        transactions.setEntry(config.isEntryGate());
        transactions.setEcuDeviceCode(config.getECUDeviceCode());
        transactions.setStationCode(config.getStationCode());
        transactions.setOlTransactions(transactionList);
        String olTransactionSyncURL = CommonUtil.appendHostName(Constants.OL_TRANSACTION_SYNC_URL, config);
        HashMap<String, String> response = httpConnection.getResponse(olTransactionSyncURL, Constants.POST, mapper.writeValueAsString(transactions));
        response.forEach((key, value) -> log.info(" {} - {}", key, value));
        if (response.containsKey(Constants.RESPONSE_CODE) && response.get(Constants.RESPONSE_CODE).equals("200")) {
            olTransactionDAO.saveAll(transactionList, true);
            return true;
        } else {
            olTransactionDAO.saveAll(transactionList, false);
            return false;
        }
    }

}
