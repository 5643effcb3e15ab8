/*
 * Periodically triggers the network data sync, but only when an internet check against the
 * configured URL succeeds; the lazily created instance holds the connection helper and the config
 * used by each run.
 */
package com.melbevan.ecu.il.scheduler;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.server.NetworkApi;
import com.melbevan.ecu.il.util.HttpConnection;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketSyncScheduler {

    final static Logger log = LoggerFactory.getLogger(TicketSyncScheduler.class);
    private static TicketSyncScheduler instance;
    private final HttpConnection httpConnection;
    private final Config config;

    public static TicketSyncScheduler getInstance() {
        if (instance == null) {
            instance = new TicketSyncScheduler(HttpConnection.getInstance(), Config.getInstance());
        }
        return instance;
    }

    private TicketSyncScheduler(HttpConnection httpConnection, Config config) {
        this.httpConnection = httpConnection;
        this.config = config;
    }

    public void dataSyncScheduler() {
        Integer delay = Config.getInstance().getOLDataSyncInMin();
        log.info("Data sync Scheduler initiating and delay {} ", delay);
        // Each call creates a new executor and a new repeating job, so calling it twice runs two
        // syncs per period.
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        // The first run comes after one full delay, not at once: with delay 10 the sync runs at
        // minutes 10, 20, 30 and so on.
        executorService.scheduleAtFixedRate(() -> {
            log.info("Data Sync Scheduler starting...");
            try {
                // Boolean.TRUE.equals treats a null answer as no internet.
                if (Boolean.TRUE.equals(httpConnection.isInternetAvailable(config.getInternetCheckUrl()))) {
                    NetworkApi.getInstance().syncRequestData();
                } else {
                    log.info("Internet not available");
                }
            } catch(Exception e){
                log.error("OLDataSyncScheduler:: Error occurred while trying to sync the OL data ", e);
            }
        }, delay, delay, TimeUnit.MINUTES);
    }
}
