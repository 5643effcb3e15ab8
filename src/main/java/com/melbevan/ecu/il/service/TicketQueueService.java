/*
 * Sends gate-open commands one at a time: callers push validation results onto a static queue, and
 * a single-thread scheduler takes at most one result per tick and passes it to the integration
 * service's open-gate call. The singleton is built lazily from the IntegrationService and Config
 * singletons, and the constructor starts polling, so the first getInstance call is what begins
 * sending. Producers and the poller share only the queue and the Constants.isGateFree flag, which
 * addToOpenGateQueue clears and sets again.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.util.Constants;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketQueueService {

    private static final Logger log = LoggerFactory.getLogger(TicketQueueService.class);

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static TicketQueueService instance = null;

    private final ScheduledExecutorService openGateExecutor;

    /**
     * Static and unbounded (capacity Integer.MAX_VALUE), so add does not block the caller; it only
     * hands the result to the polling thread.
     */
    private static final LinkedBlockingQueue<ValidationResult> OPEN_GATE_QUEUE = new LinkedBlockingQueue<>();

    private final IntegrationService integrationService;

    private final Config config;

    private QRTicketService qrTicketService;

    private TicketQueueService(IntegrationService integrationService, Config config) {
        this.integrationService = integrationService;
        this.config = config;
        // A pool of one thread runs ticks one after another, so gate commands go out in queue
        // order and never overlap.
        this.openGateExecutor = Executors.newScheduledThreadPool(1);
        // Polling begins inside the constructor, so config.ticketQueueServicePollInMillis is read
        // once here and the period stays fixed for this executor.
        pollTicketQueue();
    }

    public void setQrTicketService(QRTicketService qrTicketService) {
        this.qrTicketService = qrTicketService;
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still end up
     * sharing one instance.
     */
    public static synchronized TicketQueueService getInstance() {
        if (instance == null) {
            instance = new TicketQueueService(IntegrationService.getIntegratorService(), Config.getInstance());
        }
        return instance;
    }

    public void addToOpenGateQueue(ValidationResult validationResult, App app) {
        // The flag is false only while the result is being queued and the scheduler checked, and
        // it is set back to true at the end of this method.
        Constants.isGateFree = false;
        OPEN_GATE_QUEUE.add(validationResult);

        boolean isQueueShutdown = openGateExecutor.isShutdown();
        log.info(" Is Queue shutdown status :{}", isQueueShutdown);

        // Validating the Open gate scheduler status after pushing the ticket and just reinitiating the
        // poll method again if it is shutdown unexpectedly.
        if (isQueueShutdown) {
            log.info("{}::{} Open gate scheduler shutdown unexpectedly so re-initiating the poll", app,
                    validationResult.getTicketNumber());
            pollTicketQueue();
        }

        log.info("{}::{} added to the queue for opening gate", app, validationResult.getTicketNumber());
        Constants.isGateFree = true;
    }

    private void pollTicketQueue() {
        // Each tick sends at most one result: with a 500 ms period, three queued results go out at
        // about 0, 500 and 1000 ms after they were queued.
        openGateExecutor.scheduleAtFixedRate(() -> {
            try {
                // poll returns null at once when the queue is empty, so an idle tick does nothing
                // and never blocks the scheduler thread.
                ValidationResult validationResult = OPEN_GATE_QUEUE.poll();
                if (validationResult != null) {
                    String response = integrationService.getOpenGateResponse(validationResult);
                    log.info("Ticket::{} Gate open command send to integration service response:{}", validationResult.getTicketNumber(), response );
                }
            } catch (Exception e) {
                log.info("TicketQueueService:: Error occurred while sending to open gate signal", e);
            }
        }, 0, config.ticketQueueServicePollInMillis(), TimeUnit.MILLISECONDS);   // Initial delay as zero so it will process immediately.
    }

}
