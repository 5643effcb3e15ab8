/*
 * Declares sending a message for a reply, checking closure, and scheduled keepalive pings.
 */
package com.melbevan.mticketing.ecu.watchdogclient.handler;

public interface SocketService {

    String sendMessage(String message);

    boolean isSocketClosed();

    void makeSocketAlive(String host, int port, String service,long pingPongDelay);

}
