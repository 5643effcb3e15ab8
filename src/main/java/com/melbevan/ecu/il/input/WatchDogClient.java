/*
 * Lazily built single instance that wraps a watchdog service created from the configured host and
 * port. Error reports are sent on the caller's thread, while event reports run on a separate task
 * whose result is only logged. makeConnectionAlive passes the host, port, the source name "IL" and
 * the configured ping-pong delay to the service's socket layer. The two sendEvent overloads build
 * the event through WatchDogEventUtil and always send it with the EVENT command.
 */
package com.melbevan.ecu.il.input;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.util.WatchDogEventUtil;
import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogEvent;
import com.melbevan.mticketing.ecu.watchdogclient.service.impl.WatchDogServiceImpl;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDogClient {
  private final WatchDogServiceImpl watchDogService;
  private final Config config;
  Logger log = LoggerFactory.getLogger(WatchDogClient.class);
  /**
   * Set once by getInstance and never replaced.
   */
  private static WatchDogClient INSTANCE = null;

  private WatchDogClient(Config config) {
    this.config = config;
    this.watchDogService = WatchDogServiceImpl
        .getInstance(config.getWatchDogServerHost(), config.getWatchDogServerPort());
  }

  /**
   * Forces creation, so Config is read and the service is obtained at the time of this call rather
   * than at the first report.
   */
  public static void initialize() {
    getInstance();
  }

  /**
   * Synchronized, so concurrent first calls build only one instance.
   */
  public static synchronized WatchDogClient getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new WatchDogClient(Config.getInstance());
    }
    return INSTANCE;
  }

  public void sendErrorReport(KaptureRequest kaptureRequest, MessageCommand command,
      String source) {
    watchDogService.sendError(kaptureRequest, command, source);
  }

  public void makeConnectionAlive() {
    this.watchDogService.getSocketService().makeSocketAlive(config.getWatchDogServerHost(), config.getWatchDogServerPort(), "IL", config.getWatchdogPingPongDelaySec());
  }

  public void sendEventReport(WatchDogEvent event, MessageCommand command, String source) {
    // runAsync without an executor runs on the common fork-join pool; the caller does not wait and
    // the future is not kept.
    CompletableFuture.runAsync(() ->
        log.info("Event status ::{}", watchDogService.sendEvent(event, command, source)));
  }

  public void sendEvent(String eventName, String eventValue, String source) {
    sendEventReport(WatchDogEventUtil.getEventRequest(eventName, eventValue),
        MessageCommand.EVENT, source);
  }

  /**
   * Same as the three-argument overload, with the ticket number added to the event.
   */
  public void sendEvent(String eventName, String eventValue, String ticketNumber, String source) {
    sendEventReport(WatchDogEventUtil.getEventRequest(eventName, eventValue, ticketNumber),
        MessageCommand.EVENT, source);
  }
}
