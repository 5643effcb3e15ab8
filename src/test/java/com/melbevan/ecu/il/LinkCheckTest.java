/*
 * Checks that an idle reader link is dropped and the serial listener restarted: with the OL
 * connection up at first, it waits until getIsOlConnected() turns false, then looks in the log for
 * the removal line, a repeated serial start and the re-initialising line, and reconnects at the
 * end.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.adapter.SerialPortIntegrationAdapter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Order;

import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.log;
import static com.melbevan.ecu.il.Gate.untilStartPlus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Last: it needs the reader quiet for the whole check delay.
 */
@Order(7)
class LinkCheckTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    void anIdleReaderLinkIsDroppedAndTheSerialListenerSetUpAgain() throws Exception {
        assertTrue(SerialPortIntegrationAdapter.getIsOlConnected());
        await(untilStartPlus(300), () -> !SerialPortIntegrationAdapter.getIsOlConnected());
        await(10, () -> log().contains("OL application connection removed"));
        // Splitting with limit -1 gives one piece more than the number of matches, so a length
        // above 2 means the start line appears at least twice.
        assertTrue(log().split("SERIAL:: Started serial port", -1).length > 2);
        assertTrue(log().contains("SERIAL:: Connection already established So re initializing it"));
        assertEquals("CNCT|CS|OK", Gate.connectOl());
    }
}
