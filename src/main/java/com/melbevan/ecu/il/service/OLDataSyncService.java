/*
 * Saves open-loop reader traffic through two DAOs. Each request and response exchange is stored as
 * a transaction audit, except pings. Each gate ticket detail is stored as its own record. Both
 * saves call the DAO directly on the caller's thread and log once it returns.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.OLTicketDetailDAO;
import com.melbevan.ecu.il.database.OLTransactionDAO;
import com.melbevan.ecu.il.model.OLTransactionAudit;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.util.OLDataSyncMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OLDataSyncService {
    private static final Logger log = LoggerFactory.getLogger(OLDataSyncService.class);
    private final Config config;
    private final OLTicketDetailDAO olTicketDetailDAO;
    private final OLTransactionDAO olTransactionDAO;
    /**
     * Lazily created single instance; getInstance is synchronized, so only one is built.
     */
    private static OLDataSyncService instance;

    public static synchronized OLDataSyncService getInstance() {
        if(instance == null) {
            instance = new OLDataSyncService(
                    Config.getInstance(),
                    OLTicketDetailDAO.getInstance(),
                    OLTransactionDAO.getInstance());
        }
        return instance;
    }

    private OLDataSyncService(Config config,
                              OLTicketDetailDAO olTicketDetailDAO,
                              OLTransactionDAO olTransactionDAO) {
        this.config = config;
        this.olTicketDetailDAO = olTicketDetailDAO;
        this.olTransactionDAO = olTransactionDAO;
    }

    public void saveOLTransactionAsync(
            String request,
            String response,
            String inputReceivedTime) {
        // Skips any request whose text contains the ping label anywhere, not only at the start.
        // The mapper also receives config to build the audit.
        if(!request.contains(Service.PING.label)) {
            OLTransactionAudit transaction = OLDataSyncMapper.convertOLTransactionAudit(
                    request,
                    response,
                    inputReceivedTime,
                    config);
            saveOLTransaction(transaction);
        }
    }


    public void saveOLTicketDetailAsyncBeforeAck(OLTicketDetail olTicketDetail) {
        // ILTicketService calls this for both valid and rejected gate tickets before it replies to
        // the reader.
        saveOLData(olTicketDetail);
    }

    private void saveOLTransaction(OLTransactionAudit info) {
        // The success log runs only after save returns; an exception from save skips it and
        // propagates to the caller.
        olTransactionDAO.save(info);
        log.info("OL Transaction added successfully");
    }

    private void saveOLData(OLTicketDetail info) {
        olTicketDetailDAO.save(info);
        log.info("OL Tickets added successfully");
    }

}
