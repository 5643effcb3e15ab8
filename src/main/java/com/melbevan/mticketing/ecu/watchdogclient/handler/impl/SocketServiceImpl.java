/*
 * Keeps one TCP socket to the watchdog server and exchanges one text line out and one line back
 * per call. The first getInstance call opens the socket. Later calls return the same instance and
 * ignore the host and port they pass. sendMessage is synchronized, so pings from the scheduler
 * thread and requests from caller threads never interleave on the streams. A failed exchange
 * closes the socket and returns an empty string. The ping task started by makeSocketAlive then
 * sees the closed socket and opens a replacement before its next ping.
 */
package com.melbevan.mticketing.ecu.watchdogclient.handler.impl;

import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;
import com.melbevan.mticketing.ecu.watchdogclient.handler.SocketService;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogServerRequest;
import com.melbevan.mticketing.ecu.watchdogclient.utils.JsonUtil;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.melbevan.mticketing.ecu.watchdogclient.constant.WatchDogClientConstants.MESSAGE_SUCCESS;

/**
 * One shared socket per JVM. All requests and pings are written to it and read back one line at a
 * time, one exchange at a time.
 */
public class SocketServiceImpl implements SocketService
{
   Logger log = LoggerFactory.getLogger(SocketServiceImpl.class);
   /**
    * Volatile because the ping thread swaps in a new socket that caller threads must then see.
    */
   private volatile Socket socket;

   private static SocketServiceImpl INSTANCE = null;

   private SocketServiceImpl(String hostName, int port)
   {
      // Set before the socket opens, since the JVM reads this property when its networking first
      // starts.
      System.setProperty("java.net.preferIPv4Stack", "true");
      this.socket = createSocket(hostName, port);
      log.info("Socket initialized at address: " + socket.getInetAddress());
   }

   /**
    * Synchronized so two first callers cannot both build an instance. If createSocket throws,
    * INSTANCE stays null and a later call tries again.
    */
   public static synchronized SocketServiceImpl getInstance(@NotNull String hostname, int port)
   {
      if (INSTANCE == null)
      {
         INSTANCE = new SocketServiceImpl(hostname, port);
      }
      return INSTANCE;
   }

   /**
    * Writes the message as one line, with autoflush, and blocks for one reply line. A new Scanner
    * and PrintWriter wrap the streams on each call. They are not closed, since closing either one
    * would close the socket.
    */
   @Override
   public synchronized String sendMessage(String message)
   {
      String res = "";
      try
      {
         Scanner response = new Scanner(this.socket.getInputStream());
         PrintWriter out = new PrintWriter(this.socket.getOutputStream(), true);
         out.println(message);
         // Blocks until the server writes a full line. If the stream ends first, nextLine throws
         // and control lands in the catch below.
         res = response.nextLine();
         return res;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         // A broken link is closed, so the next ping opens a new one.
         try
         {
            this.socket.close();
         }
         catch (Exception closeError)
         {
            closeError.printStackTrace();
         }
      }
      // Reached only after a failure, so this returns the empty string, which never equals
      // MESSAGE_SUCCESS.
      return res;
   }

   @Override
   public boolean isSocketClosed()
   {
      // Reports only whether this side closed the socket. A connection dropped by the peer still
      // reads as open until an exchange fails.
      return this.socket.isClosed();
   }

   /**
    * Each call starts its own single-thread scheduler, so two calls produce two independent
    * streams of pings.
    */
   @Override
   public void makeSocketAlive(String host, int port, String service,long pingPongDelay)
   {
      this.pingWatchDogServer(host, port, service,pingPongDelay);
   }

   /**
    * Schedules a ping to the watchdog server every pingPongDelay seconds; each ping first reopens
    * the socket if it is closed.
    */
   private void pingWatchDogServer(String host, int port, String service,long pingPongDelay)
   {
      // With one thread, runs never overlap. The first ping fires after one delay, not at once;
      // with pingPongDelay 30, pings go out at 30, 60 and 90 seconds.
      ScheduledExecutorService executorService =
              Executors.newScheduledThreadPool(1);
      // Exceptions are caught inside the task because scheduleAtFixedRate cancels all later runs
      // once a run throws.
      executorService.scheduleAtFixedRate(() -> {
         try
         {
            if (this.socket.isClosed())
            {
               log.info("Socket is closed.Reinitializing socket to open");
               // If the server is down, createSocket throws. The catch below logs it, the field
               // keeps the closed socket, and the next run tries again.
               this.socket = this.createSocket(host, port);
            }
            log.info(service + ":: Ping to watchdog server");
            // Goes through sendMessage, so the ping waits its turn with other exchanges on the
            // shared socket.
            String response = this.sendMessage(JsonUtil.toJson(this.createPingMessage(service)));
            log.info(service + ":: Ping response from watchdog server and connection is ALIVE: " + response
                    .equals(MESSAGE_SUCCESS));

         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }, pingPongDelay, pingPongDelay, TimeUnit.SECONDS);
   }

   /**
    * Opens a connected socket, or throws a RuntimeException if that fails.
    */
   private Socket createSocket(String hostName, int port)
   {
      try
      {
         Socket socket = new Socket(hostName, port);
         if (!socket.isConnected())
         {
            throw new RuntimeException("Socket initialization failed for " + hostName + ":" + port);
         }
         log.info("Socket is connected");
         return socket;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         // Every failure, such as an unknown host or a refused connection, becomes a
         // RuntimeException naming the host and port.
         throw new RuntimeException("Socket initialization failed for " + hostName + ":" + port);
      }
   }


   /**
    * Builds the PING envelope. The title names the source, the details are fixed text, and the
    * other listed fields are empty strings. The envelope source gets the suffix -CLIENT, so source
    * "gate" is sent as "gate-CLIENT".
    */
   public WatchDogServerRequest createPingMessage(String source)
   {
      WatchDogServerRequest<KaptureRequest> kRequest = new WatchDogServerRequest<>();

      KaptureRequest kaptureRequest = new KaptureRequest();

      kaptureRequest.setErrorTitle("Ping from " + source);
      kaptureRequest.setErrorDetails("To make server alive");
      kaptureRequest.setDeviceCode("");
      kaptureRequest.setReportedTime("");
      kaptureRequest.setStationCode("");
      kaptureRequest.setTicketNumber("");
      kaptureRequest.setIssueType("");
      kaptureRequest.setPriority("");
      kaptureRequest.setSerialNumber("");

      kRequest.setData(kaptureRequest);
      kRequest.setSource(source + "-CLIENT");
      kRequest.setCommand(MessageCommand.PING);
      return kRequest;
   }

}
