/*
 * Wraps caller data in a WatchDogServerRequest envelope, turns it into JSON and sends it over the
 * socket held by SocketServiceImpl. The single reply line is reduced to a boolean. The first
 * getInstance call builds the instance and creates or reuses the socket singleton. Later calls
 * return it whatever host and port they pass. Callers reach the socket through getSocketService to
 * start keepalive pings.
 */
package com.melbevan.mticketing.ecu.watchdogclient.service.impl;

import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;
import com.melbevan.mticketing.ecu.watchdogclient.handler.SocketService;
import com.melbevan.mticketing.ecu.watchdogclient.handler.impl.SocketServiceImpl;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogEvent;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogServerRequest;
import com.melbevan.mticketing.ecu.watchdogclient.service.WatchDogService;
import com.melbevan.mticketing.ecu.watchdogclient.utils.JsonUtil;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melbevan.mticketing.ecu.watchdogclient.constant.WatchDogClientConstants.MESSAGE_SUCCESS;

public class WatchDogServiceImpl implements WatchDogService
{
   Logger log = LoggerFactory.getLogger(WatchDogServiceImpl.class);

   SocketService socketService;
   private static WatchDogServiceImpl INSTANCE = null;

   private WatchDogServiceImpl(@NotNull String host, int port)
   {
      this.socketService = SocketServiceImpl.getInstance(host, port);
   }

   private WatchDogServiceImpl()
   {
   }

   /**
    * Synchronized so concurrent first calls build only one instance. A socket failure propagates
    * out and leaves INSTANCE null for a retry.
    */
   public static synchronized WatchDogServiceImpl getInstance(@NotNull String host, int port)
   {
      if (INSTANCE == null)
      {
         INSTANCE = new WatchDogServiceImpl(host, port);
      }
      return INSTANCE;
   }

   /**
    * The command is whatever the caller passes. Returns true only when the reply line is exactly
    * MESSAGE_SUCCESS; a failed exchange yields an empty string and so false.
    */
   @Override
   public boolean sendError(KaptureRequest kaptureRequest, MessageCommand command, String source)
   {
      WatchDogServerRequest<KaptureRequest> kRequest = new WatchDogServerRequest<>();
      kRequest.setData(kaptureRequest);
      kRequest.setCommand(command);
      log.info("Sending message to watchdog server");
      return this.socketService.sendMessage(JsonUtil.toJson(kRequest)).equals(MESSAGE_SUCCESS);
   }

   /**
    * Same exchange as sendError, but the envelope also carries the caller's source.
    */
   @Override
   public boolean sendEvent(WatchDogEvent request, MessageCommand command, String source)
   {
      WatchDogServerRequest<WatchDogEvent> eventRequest = new WatchDogServerRequest<>();
      eventRequest.setData(request);
      eventRequest.setCommand(command);
      eventRequest.setSource(source);
      log.info(" Send Event to Watchdog Server ");
      return this.socketService.sendMessage(JsonUtil.toJson(eventRequest)).equals(MESSAGE_SUCCESS);
   }

   /**
    * Exposes the shared socket, so callers can start pings with makeSocketAlive or check
    * isSocketClosed.
    */
   public SocketService getSocketService()
   {
      return socketService;
   }

}
