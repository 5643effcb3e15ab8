/*
 * Declares two outbound calls to the watchdog server, one for an error report and one for an
 * event. Each returns whether the server replied with success.
 */
package com.melbevan.mticketing.ecu.watchdogclient.service;

import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogEvent;

import javax.validation.constraints.NotNull;

public interface WatchDogService {

    boolean sendError(@NotNull KaptureRequest kaptureRequest,MessageCommand command, String source);

    boolean sendEvent(@NotNull WatchDogEvent request,MessageCommand command, String source);

}
