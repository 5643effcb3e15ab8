/*
 * Drives the gate hardware side of the running application through input pins and the QR socket,
 * then watches output pins with PinWatch until their recorded levels match. Gate.start() in
 * @BeforeAll brings the application up before any test here. The tests share pin state, so each
 * test that raises a pin lowers it again, in a finally block or at its end.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.out.NipponGateFlapController;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.awaitScreen;
import static com.melbevan.ecu.il.Gate.pin;
import static com.melbevan.ecu.il.Gate.setPin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(5)
class GateTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    @Order(1)
    void theAckPinAnswersTheOpenTicketAndAnOutOfServiceGateGetsResetPulses() throws Exception {
        // Both watches open before the GATE message so the pulses it causes are recorded; values()
        // lists the levels seen since the watch opened, starting with the current one, so "101" on
        // pin 1 is one low pulse.
        try (Gate.Qr qr = new Gate.Qr(); Gate.PinWatch gatePin = new Gate.PinWatch(1); Gate.PinWatch resetPin = new Gate.PinWatch(26)) {
            qr.send("GATE", "QR-01", "{\"ticketNumber\":\"Q-ACK\",\"validationStatus\":\"VALID\",\"app\":\"QR\"}");
            await(5, () -> gatePin.values().equals("101"));
            // Pin 5 goes high 200 ms before pin 4; the steps below expect the scanner-ready
            // screen, the Q-ACK acknowledgement and pulses on pin 26 once both are high.
            setPin(5, 1);
            Thread.sleep(200);
            setPin(4, 1);
            awaitScreen("engMsgText", "Scanner is Ready");
            // ACK_SYNC is sent again on each poll until a reply carries the acknowledgement for
            // Q-ACK with status OKS.
            await(5, () -> qr.send("ACK_SYNC", "QR-01", "{}").contains("{\"ticketNumber\":\"Q-ACK\",\"acknowledgementStatus\":\"OKS\",\"message\":\"ACK\""));
            await(10, () -> resetPin.values().contains("101"));
            // An OK to ISFREE for a new ticket shows QR-01 takes the next ticket after the
            // acknowledgement.
            assertEquals("OK", qr.send("ISFREE", "QR-01", "{\"ticketNumber\":\"Q-NEXT\"}"));
        } finally {
            // Both pins go back low even when an await fails, so later tests start from the same
            // levels.
            setPin(4, 0);
            setPin(5, 0);
        }
    }

    @Test
    @Order(2)
    void theNewFlapGateTogglesBetweenOpenAndCloseAndWatchesItsUnpaidSensorPin() throws Exception {
        NipponGateFlapController flap = NipponGateFlapController.getInstance();
        // Before any open request, pin 3 is the only one of these six that reads high.
        assertEquals(List.of(0, 1, 0, 0, 0, 0), List.of(pin(2), pin(3), pin(21), pin(22), pin(23), pin(24)));
        ValidationResult ticket = new ValidationResult();
        ticket.setTicketNumber("N-1");
        // Two calls with the same ticket alternate: the first pulses pins 22 and 23 ("010" each)
        // while 24 stays "0"; the second leaves 22 at "0" and pulses 23 and 24.
        for (String expected : List.of("010 010 0", "0 010 010")) {
            try (Gate.PinWatch open = new Gate.PinWatch(22); Gate.PinWatch close = new Gate.PinWatch(23); Gate.PinWatch tamper = new Gate.PinWatch(24)) {
                // The callback does nothing; the effect of each call is read only from the pins.
                flap.sendSignalToOpenGate((request, status) -> { }, ticket);
                await(2, () -> (open.values() + " " + close.values() + " " + tamper.values()).equals(expected));
            }
        }
        // Raising pin 25 turns getIsUnPaidSensorStatus() true and lowering it turns it false
        // again.
        setPin(25, 1);
        await(5, () -> flap.getIsUnPaidSensorStatus());
        setPin(25, 0);
        await(5, () -> !flap.getIsUnPaidSensorStatus());
    }

    @Test
    @Order(3)
    void theDisplayPinIsHeldWhileAMessageShowsAndWhileTheMonitoringPinIsHigh() throws Exception {
        try (Gate.Qr qr = new Gate.Qr(); Gate.PinWatch displayPin = new Gate.PinWatch(6)) {
            // While the incident message shows, display pin 6 ends low; the await then waits for
            // it to come back up, values ending "01".
            qr.send("SHOW_MESSAGE", "QR-01", "{\"status\":\"INCIDENT_ENABLE\"}");
            awaitScreen("engMsgText", "Incident mode ON");
            assertTrue(displayPin.values().endsWith("0"), displayPin.values());
            await(10, () -> displayPin.values().endsWith("01"));
        }
        // With no message showing, raising pin 10 drives pin 6 low and lowering it lets pin 6
        // return high; that last await has the widest limit in this class.
        setPin(10, 1);
        await(15, () -> pin(6) == 0);
        setPin(10, 0);
        await(45, () -> pin(6) == 1);
    }

    @Test
    @Order(4)
    void aDelayedStopAfterAnOutOfServiceAckLeavesTheNextTicketsMonitoringRunning() throws Exception {
        try (Gate.Qr qr = new Gate.Qr()) {
            // Pin 5 stays high across both tickets; for each, the GATE message pulses pin 1, then
            // raising pin 4 gets a pulse on pin 26.
            setPin(5, 1);
            for (String ticket : List.of("Q-OOS-1", "Q-OOS-2")) {
                try (Gate.PinWatch gatePin = new Gate.PinWatch(1); Gate.PinWatch resetPin = new Gate.PinWatch(26)) {
                    qr.send("GATE", "QR-01", "{\"ticketNumber\":\"" + ticket + "\",\"validationStatus\":\"VALID\",\"app\":\"QR\"}");
                    await(5, () -> gatePin.values().equals("101"));
                    setPin(4, 1);
                    await(5, () -> resetPin.values().contains("101"));
                }
                setPin(4, 0);
                if (ticket.equals("Q-OOS-1")) {
                    // The sensor clears while out of service: the first ticket's monitoring stops 3 s later.
                    setPin(5, 0);
                    Thread.sleep(200);
                    setPin(5, 1);
                }
            }
            // After the 3000 ms pause a freshly opened watch must still see a pulse on pin 26, so
            // resets continue for Q-OOS-2 after the first ticket's delayed stop.
            Thread.sleep(3000);
            try (Gate.PinWatch resetPin = new Gate.PinWatch(26)) {
                await(5, () -> resetPin.values().contains("101"));
            }
        } finally {
            setPin(4, 0);
            setPin(5, 0);
        }
    }
}
