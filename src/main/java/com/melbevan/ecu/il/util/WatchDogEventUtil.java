package com.melbevan.ecu.il.util;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogEvent;

import java.time.LocalDateTime;

/**
 * Builds watchdog events stamped with the device and station codes from Config, the current local
 * time and application "IL". The two-argument overload passes an empty ticket number, not null.
 */
public interface WatchDogEventUtil {
    public static WatchDogEvent getEventRequest(final String eventName, String eventValue) {
        return getEventRequest(eventName, eventValue, "");
    }

    public static WatchDogEvent getEventRequest(final String eventName, String eventValue, String ticketNumber) {
        Config config = Config.getInstance();
        WatchDogEvent event = new WatchDogEvent();
        event.setDeviceCode(config.getDeviceCode());
        // Uses the system default zone and ISO text without an offset, unlike the configured
        // TIME_ZONE used for special modes.
        event.setEventTime(LocalDateTime.now().toString());
        event.setTicketNumber(ticketNumber);
        event.setEventName(eventName);
        event.setEventValue(eventValue);
        event.setStationCode(config.getStationCode());
        event.setApplication("IL");
        return event;
    }
}
