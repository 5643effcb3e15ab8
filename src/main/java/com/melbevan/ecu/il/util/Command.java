/*
 * Holds the short reply codes sent back to validators: a success and a failure reply, plus error
 * codes for an invalid device, request or key, and for a broken connection.
 */
package com.melbevan.ecu.il.util;

/**
 * List of valid response represented by this constants.
 */
public class Command {

    //Validator Response
    public static final String SUCCESS_RESPONSE = "OK";
    public static final String FAILURE_RESPONSE = "NO";

    public static final String INVALID_DEVICE_ERR = "IDC";
    public static final String INVALID_REQUEST = "IRQ";

    public static final String INVALID_KEY = "IVK";
    public static final String CONNECTION_BROKEN_REQUEST = "CBRK";

    public static final String OL_INVALID_REQUEST = "IVR";
}
