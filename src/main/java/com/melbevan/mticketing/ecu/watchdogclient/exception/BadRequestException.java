/*
 * An unchecked exception that carries only a message.
 */
package com.melbevan.mticketing.ecu.watchdogclient.exception;

public class BadRequestException extends RuntimeException{
    public BadRequestException(final String message){
        super(message);
    }
}
