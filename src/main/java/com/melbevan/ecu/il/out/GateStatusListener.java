/*
 * Callback that receives a ticket and the source of its acknowledgment.
 */
package com.melbevan.ecu.il.out;

import com.melbevan.ecu.il.model.ilclient.ValidationResult;

@FunctionalInterface
public interface GateStatusListener {

    void onAckReceived(final ValidationResult ticketRequest, final String ackStatus);
}
