/*
 * Holds the reply text that marks an exchange as successful.
 */
package com.melbevan.mticketing.ecu.watchdogclient.constant;

public class WatchDogClientConstants {

    public static final String MESSAGE_SUCCESS = "Success";
}
