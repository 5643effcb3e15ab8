/*
 * Opens a named serial port at 115200 baud, 8 data bits, 1 stop bit and odd parity, and registers
 * a listener that serves each received-data event on it. For each event it reads the waiting
 * bytes, joins their lines into one string, asks the serial-port adapter for a reply, hands input,
 * reply and receive time to the sync service, writes the reply back to the port and logs the
 * elapsed time. All state is static and shared: the latest port handle, the status string and the
 * latest request start time. connectionStatusValidate is the re-entry point: if the latest port is
 * open it closes it and sets up a new one, otherwise it sets one up directly.
 */
package com.melbevan.ecu.il.input;

import com.melbevan.ecu.il.adapter.SerialPortIntegrationAdapter;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.service.OLDataSyncService;
import com.melbevan.ecu.il.util.Constants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import jssc.SerialPort;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the serial data from serial port
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class SerialPortClient {
  private static final Logger log = LoggerFactory.getLogger(SerialPortClient.class);
  /**
   * Lazily created by getClient; the instance exists only so callers can reach
   * connectionStatusValidate, the one non-static method.
   */
  private static SerialPortClient client;
  /**
   * Reset by the listener after the input lines are joined and read when the request finishes, so
   * the logged time covers the adapter call, the save hand-off and the write, but not the byte
   * reading; every listener shares this one field.
   */
  private static LocalDateTime requestStartTime = LocalDateTime.now();
  /**
   * Set to "Connected" only after openPort returns, and back to "Disconnected" when a later setup
   * step fails.
   */
  public static String readerStatus = Constants.DISCONNECTED;
  /**
   * The handle of the latest initiateListener call, so the connection check sees whether the
   * listener's port is open and closes that very handle.
   */
  private static volatile SerialPort listenerPort;

  /**
   * Returns the single instance, creating it on the first call.
   */
  public static SerialPortClient getClient() {
    if (client == null) {
      synchronized (SerialPortClient.class) {
        client = new SerialPortClient();
      }
    }
    return client;
  }

  /**
   * Initialize the serial port connection using the serialPortName
   *
   * @param config with serialPortName
   */
  public static void initiateListener(Config config) {
    // Kept in a local because the listener compares each event's port name against it.
    String portName = config.getSerialPortName();
    log.info("SERIAL:: Started serial port: {} connection configuration", portName);
    // A new SerialPort handle is built on each call and kept as the listener's port; nothing from
    // a previous call is reused here.
    SerialPort serialPort = listenerPort = new SerialPort(portName);
    // Fetched once per setup and captured by the listener, so every event on this port uses the
    // same adapter.
    SerialPortIntegrationAdapter serialPortAdapter = SerialPortIntegrationAdapter.getAdapter();

    try {
      // Opening must come before the parameter, mask and listener calls; if it throws, the catch
      // below marks the status disconnected and closeSerialPort finds the port closed and only
      // logs.
      serialPort.openPort();
      log.info("SERIAL:: {} opened to read the OL data", portName);
      readerStatus = Constants.CONNECTED;
      serialPort.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
      // Only received-character events are delivered to the listener below.
      serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
      serialPort.addEventListener(serialPortEvent -> {
        try {
          // Events of other kinds or for another port name are ignored without reading.
          if (serialPortEvent.isRXCHAR() && serialPortEvent.getPortName().equals(portName)) {
            byte[] inputBytes = serialPort.readBytes();
            // The bytes are decoded with the platform default charset, because InputStreamReader
            // is built without one.
            InputStream targetStream = new ByteArrayInputStream(inputBytes);
            InputStreamReader isReader = new InputStreamReader(targetStream);
            final BufferedReader reader = new BufferedReader(isReader);
            final StringBuilder sb = new StringBuilder();

            String str;
            // readLine drops the line terminators, so bytes "AB\r\nCD" become the single input
            // "ABCD".
            while ((str = reader.readLine()) != null) {
              sb.append(str);
            }
            String input = sb.toString();
            requestStartTime = LocalDateTime.now();
            log.info("SERIAL:: input received: {}", input);
            // Receive time as day-month-year hours:minutes:seconds.milliseconds in the configured
            // zone, passed to the sync service with the input and reply.
            String inputReceivedTime = OffsetDateTime.now(ZoneId.of(Constants.TIME_ZONE))
                .format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSS"));
            // A failing adapter call still yields a reply: the fallback constant is written back
            // instead.
            String response = getSerialPortResponse(serialPortAdapter, input);
            OLDataSyncService olDataSyncService = OLDataSyncService.getInstance();
            // The save is handed off before the reply is written to the port.
            olDataSyncService.saveOLTransactionAsync(input, response, inputReceivedTime);
            sendResponseToSerialPort(serialPort, response);
            logRequestProcessingTime(input);
          }
        } catch (Exception e) {
          log.error("SERIAL:: Serial port reading operation failed.", e);
        }
      });
    } catch (Exception ex) {
      log.error("SERIAL:: Exception in serial port initialization", ex);
      readerStatus = Constants.DISCONNECTED;
      closeSerialPort(serialPort);
    }
  }

  /**
   * Measures from the last requestStartTime, which a later event on any listener may already have
   * reset.
   */
  private static void logRequestProcessingTime(String input) {
    log.info("TIME_LOGGER:: input :{}, request process taken {} ms", input, ChronoUnit.MILLIS.between(requestStartTime, LocalDateTime.now()));
  }

  /**
   * Wraps the adapter call so an adapter exception becomes the fallback constant rather than
   * ending the event.
   */
  private static String getSerialPortResponse(SerialPortIntegrationAdapter serialPortAdapter, String input) {
    try {
      return serialPortAdapter.getServiceForSerialPort(input);
    } catch (Exception e) {
      log.error("SERIAL:: Get Serial port response error.", e);
      return Constants.OL_RESPONSE_PING_CBRK;
    }
  }

  /**
   * A write failure is logged and swallowed, so the caller still goes on to log the processing
   * time.
   */
  private static void sendResponseToSerialPort(SerialPort serialPort, String message) {
    try {
      serialPort.writeString(message);
      log.info("SERIAL:: integrator response received for the serial port {} and sent response: {}", serialPort.getPortName(), message);
    } catch (Exception e) {
      String errorMessage = "SERIAL:: Sending message to serial port failed for the message " + message + ". Exception";
      log.error(errorMessage, e);
    }
  }

  /**
   * Closes only a handle that exists and is open; otherwise nothing is closed and the open state
   * is logged.
   */
  private static void closeSerialPort(SerialPort serialPort) {
    if (serialPort != null && serialPort.isOpened()) {
      try {
        serialPort.closePort();
        log.info("SERIAL:: Close Serial Port {}", serialPort.getPortName());
      } catch (Exception e) {
        log.error("SERIAL:: Port close operation failed for the port: {}", serialPort.getPortName());
      }
    } else {
      boolean isPortOpened = serialPort != null && serialPort.isOpened();
      log.info("SERIAL:: Port close operation failed port. Is port open : {}", isPortOpened);
    }
  }

  /**
   * Checks the handle stored by the latest initiateListener call; null (no setup yet) counts the
   * same as a closed port.
   */
  public void connectionStatusValidate(Config config) {
    SerialPort serialPort = listenerPort;
    boolean connectionStatus = serialPort != null && serialPort.isOpened();
    log.info("SERIAL:: Serial port connection status :: {} ", connectionStatus);
    if (connectionStatus) {
      log.info("SERIAL:: Connection already established So re initializing it");
      reInitiateListener(config);
    } else {
      initiateListener(Config.getInstance());
    }
  }

  /**
   * Closes the latest port and then sets up a new one; if closing throws, the new setup is skipped
   * and only the error is logged.
   */
  private static void reInitiateListener(Config config) {
    try {
      SerialPort serialPort = listenerPort;
      serialPort.closePort();
      log.info("SERIAL:: {} Port closed", config.getSerialPortName());
      initiateListener(config);
      log.info("SERIAL:: {} Port opened", config.getSerialPortName());
    } catch (Exception e) {
      log.error("SERIAL:: Port re-initiate error.", e);
    }
  }
}
