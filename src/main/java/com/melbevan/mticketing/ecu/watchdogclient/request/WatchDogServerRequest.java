package com.melbevan.mticketing.ecu.watchdogclient.request;

import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;

/**
 * One line sent to the watchdog server: what to do with the data, and who sends it.
 */
public class WatchDogServerRequest<T> {
    private T data;
    private MessageCommand command;
    private String source;

    public void setData(T data) {
        this.data = data;
    }

    public void setCommand(MessageCommand command) {
        this.command = command;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
