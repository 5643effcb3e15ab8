package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.cache.ILCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs how many milliseconds have passed since a ticket's receive time, as stored in
 * ILCache.ticketTimeMap.
 */
public interface TimeLogger {

    static final Logger log = LoggerFactory.getLogger(TimeLogger.class);

    static void logTicketProcessTimeEvent(String event, String ticketNumber) {

        if (ILCache.ticketTimeMap.get(ticketNumber) != null ) {
            // A ticket with no map entry logs nothing. The stored value is taken as epoch
            // milliseconds.
            log.info("TIME_LOGGER:: from receiving data to {} event took {} milliseconds", event, System.currentTimeMillis() - ILCache.ticketTimeMap.get(ticketNumber));
        }
    }
}
