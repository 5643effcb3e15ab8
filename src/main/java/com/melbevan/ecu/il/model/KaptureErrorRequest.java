package com.melbevan.ecu.il.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.melbevan.mticketing.ecu.watchdogclient.request.KaptureRequest;

/**
 * The Kapture ticket that ErrorReporter posts; the same fields as the watchdog's KaptureRequest.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class KaptureErrorRequest extends KaptureRequest {
}
