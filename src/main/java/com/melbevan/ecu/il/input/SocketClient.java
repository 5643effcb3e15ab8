/*
 * Serves one accepted socket connection on whatever thread runs it: each line read is passed with
 * the socket to the socket-client adapter, and the adapter's reply is written back as one line.
 * This repeats until the input ends or any error is thrown, and the socket is then closed in every
 * case.
 */
package com.melbevan.ecu.il.input;

import com.melbevan.ecu.il.adapter.SocketClientIntegrationAdapter;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the data from socket
 */
public class SocketClient implements Runnable {
  private static final Logger log = LoggerFactory.getLogger(SocketClient.class);
  /**
   * The connection this instance serves; it is closed when run ends.
   */
  private Socket socket;

  public SocketClient(Socket socket) {
    this.socket = socket;
  }

  /**
   * Reads lines from the socket and writes back the adapter's response for each one
   */
  @Override
  public void run() {

    log.info("Socket:: Connected: {}", socket);
    try {
      Scanner scanner = new Scanner(socket.getInputStream());
      // Auto-flush is on, so each println reaches the peer at once instead of waiting in the
      // writer's buffer.
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      SocketClientIntegrationAdapter adapter = SocketClientIntegrationAdapter.getAdapter();

      // hasNextLine turns false when the peer closes its side, which ends the loop normally.
      while (scanner.hasNextLine()) {
        String input = scanner.nextLine();
        log.info("Socket:: Message received at: {} is {}", socket, input);
        // The adapter also receives the socket itself, not just the line.
        String response = adapter.getServiceForSocketClient(input, socket);
        log.info("Socket:: Message sending to socket:{} is {}", socket, response);
        out.println(response);
      }

    } catch (Throwable e) {
      log.info("Socket:: Error on socket : {}", socket);
      log.error("Error on establish the socket ", e);
    } finally {
      // Closing the socket closes its streams too.
      try {
        socket.close();
      } catch (Exception e) {
        log.error("Socket:: Error on closing the socket ", e);
      }
    }
  }

}
