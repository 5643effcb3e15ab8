/*
 * Lists the three commands a watchdog server request can carry.
 */
package com.melbevan.mticketing.ecu.watchdogclient.constant;

public enum MessageCommand {

    ERROR,
    PING,
    EVENT;
}
