/*
 * Tests the QR device service on its socket: connecting, gate requests, reader locking, messages,
 * special modes and the sensor block, each answered as a JSON envelope with service, deviceCode,
 * status and body. Requests go through Gate.Qr as a service name, a device code and a JSON body;
 * outcomes are checked in the reply, on the screen, on pin 1, in qr_transaction_detail and, for
 * special modes, in the GFMB code the OL reader then receives. The last test calls the
 * special-mode helpers directly with models built from JSON.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.model.ilclient.ILSpecialModeModel;
import com.melbevan.ecu.il.util.JsonUtil;

import java.net.Socket;
import java.time.OffsetDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.awaitScreen;
import static com.melbevan.ecu.il.Gate.ol;
import static com.melbevan.ecu.il.Gate.olKey;
import static com.melbevan.ecu.il.Gate.rows;
import static com.melbevan.ecu.il.Gate.setPin;
import static com.melbevan.ecu.il.util.SerialPortSpecialModeUtil.IS_SKIP_TICKET_PROCESSING_PAGE_OL_SPECIAL_MODE;
import static com.melbevan.ecu.il.util.SerialPortSpecialModeUtil.getSpecialModeTime;
import static com.melbevan.ecu.il.util.SerialPortSpecialModeUtil.isItActivatedNow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(4)
class QRValidatorTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    @Order(1)
    void connectRefusesUnknownAndDuplicateDevicesAndClosesTheirConnections() throws Exception {
        try (Gate.Qr unknown = new Gate.Qr()) {
            // An unknown device code gets status IDC with the reason, then the socket is closed,
            // so next() returns null.
            String answer = unknown.send("CONNECT", "QR-99", "{}");
            assertTrue(answer.contains("\"status\":\"IDC\"") && answer.contains("Invalid device:QR-99"), answer);
            assertNull(unknown.next());
        }
        // When a second connection claims QR-02, the first is closed and the newer one keeps
        // working, as the PING on it shows.
        try (Gate.Qr first = new Gate.Qr(); Gate.Qr second = new Gate.Qr()) {
            assertEquals("{\"service\":\"CONNECT\",\"deviceCode\":\"IL-01\",\"status\":\"OK\",\"body\":{\"deviceCode\":\"IL-01\",\"message\":\"\"}}",
                    first.send("CONNECT", "QR-02", "{}"));
            String duplicate = second.send("CONNECT", "QR-02", "{}");
            assertTrue(duplicate.contains("\"status\":\"IDC\"") && duplicate.contains("Duplicate device:QR-02"), duplicate);
            assertNull(first.next());
            assertEquals("{\"service\":\"PING\",\"deviceCode\":\"IL-01\",\"status\":\"OK\",\"body\":{\"deviceCode\":\"IL-01\",\"message\":\"\"}}",
                    second.send("PING", "QR-02", "{}"));
        }
        // A raw peer on port 59898 that sends nothing and half-closes its output gets end of
        // stream, -1, within the 5000 ms read timeout.
        try (Socket peer = new Socket("127.0.0.1", 59898)) {
            peer.setSoTimeout(5000);
            peer.shutdownOutput();
            assertEquals(-1, peer.getInputStream().read());
        }
    }

    @Test
    @Order(2)
    void validTicketsOpenTheGateOncePerPassengerAndInvalidOnesShowInvalid() throws Exception {
        try (Gate.Qr qr = new Gate.Qr()) {
            // Once QR-01 has made the reader busy, MAKEBUSY from QR-02 is refused with NO.
            assertEquals("OK", qr.send("ISFREE", "QR-01", "{\"ticketNumber\":\"Q-1\"}"));
            assertEquals("OK", qr.send("MAKEBUSY", "QR-01", "{\"ticketNumber\":\"Q-1\"}"));
            assertEquals("NO", qr.send("MAKEBUSY", "QR-02", "{\"ticketNumber\":\"Q-9\"}"));
            try (Gate.PinWatch gatePin = new Gate.PinWatch(1)) {
                // passengerCount 2 gives reply status OKF and two low pulses on pin 1, "10101".
                String answer = qr.send("GATE", "QR-01", "{\"ticketNumber\":\"Q-2\",\"validationStatus\":\"VALID\",\"app\":\"QR\",\"passengerCount\":2}");
                assertTrue(answer.contains("\"status\":\"OKF\"") && answer.contains("\"ticketNumber\":\"Q-2\""), answer);
                awaitScreen("engMsgText", "Happy and Safe Journey");
                await(5, () -> gatePin.values().equals("10101"));
            }
            // An INVALID ticket is answered with status OK and message INVALID rather than OKF.
            String invalid = qr.send("GATE", "QR-01", "{\"ticketNumber\":\"Q-3\",\"validationStatus\":\"INVALID\",\"app\":\"QR\"}");
            assertTrue(invalid.contains("\"status\":\"OK\"") && invalid.contains("\"message\":\"INVALID\""), invalid);
            awaitScreen("engMsgText", "Invalid Ticket! Please contact Ticket Operator");
            // After QR-01 makes the reader busy again, ISFREE from QR-02 answers NO at first; the
            // await keeps asking until it turns OK with no release sent.
            assertEquals("OK", qr.send("MAKEBUSY", "QR-01", "{\"ticketNumber\":\"Q-4\"}"));
            assertEquals("NO", qr.send("ISFREE", "QR-02", "{\"ticketNumber\":\"Q-9\"}"));
            await(10, () -> "OK".equals(qr.send("ISFREE", "QR-02", "{\"ticketNumber\":\"Q-9\"}")));
        }
        // Both GATE requests leave a row whose il_status_message is GATE, whatever their
        // validation status.
        assertEquals(List.of(List.of("Q-2", "VALID", "GATE", "STN-01"), List.of("Q-3", "INVALID", "GATE", "STN-01")),
                rows("select ticket_number, validation_status, il_status_message, station_code from qr_transaction_detail"
                        + " where ticket_number in ('Q-2', 'Q-3') order by ticket_number"));
    }

    @Test
    @Order(3)
    void messagesSpecialModesAndTheUnpaidSensor() throws Exception {
        try (Gate.Qr qr = new Gate.Qr()) {
            // OL_BLACK_LIST shows its fixed text and passes extraInfo through to the screen.
            assertTrue(qr.send("SHOW_MESSAGE", "QR-01", "{\"status\":\"OL_BLACK_LIST\",\"extraInfo\":\"See the desk\"}").contains("\"status\":\"OK\""));
            awaitScreen("engMsgText", "Blacklist Ticket, please contact Customer Care");
            assertEquals("See the desk", Gate.screen("extraInfo"));

            OffsetDateTime now = OffsetDateTime.now();
            // A TIMEOVERRIDE window from one hour ago to one hour ahead is live now and turns the
            // GFMB code from 009 into 003; switching it OFF brings back 009. This reply names
            // ECU-01 as its device, where CONNECT names IL-01.
            String on = qr.send("SPL_MODE", "QR-01", "{\"specialMode\":\"TIMEOVERRIDE\",\"status\":\"ON\",\"startTime\":\""
                    + now.minusHours(1) + "\",\"endTime\":\"" + now.plusHours(1) + "\"}");
            assertTrue(on.contains("\"deviceCode\":\"ECU-01\",\"status\":\"OK\""), on);
            assertEquals("GFMB|OK|003", ol("GFMB|10|" + olKey));
            qr.send("SPL_MODE", "QR-01", "{\"specialMode\":\"TIMEOVERRIDE\",\"status\":\"OFF\"}");
            assertEquals("GFMB|OK|009", ol("GFMB|11|" + olKey));

            // SENSOR_BLOCK answers OK while pin 5 is low and NO once it is high, when the
            // step-back screen shows and GFMB reports 011; after the pin drops, a message in the
            // request body is echoed in the reply body.
            assertTrue(qr.send("SENSOR_BLOCK", "QR-01", "{}").contains("\"status\":\"OK\""));
            setPin(5, 1);
            await(5, () -> qr.send("SENSOR_BLOCK", "QR-01", "{}").contains("\"status\":\"NO\""));
            awaitScreen("engMsgText", "Kindly step back and scan the QR/ tap the card");
            assertEquals("GFMB|OK|011", ol("GFMB|12|" + olKey));
            setPin(5, 0);
            await(5, () -> qr.send("SENSOR_BLOCK", "QR-01", "{\"message\":\"x\"}").contains("\"status\":\"OK\",\"body\":{\"message\":\"x\"}"));
        } finally {
            // Pin 5 is lowered even if an assertion fails, so later tests see it low.
            setPin(5, 0);
        }
    }

    @Test
    void aSpecialModeCountsOnlyWhenOnAndInsideItsWindow() {
        OffsetDateTime now = OffsetDateTime.now();
        assertTrue(isItActivatedNow(mode("ON", now.minusMinutes(1), now.plusMinutes(1))));
        assertFalse(isItActivatedNow(mode("OFF", now.minusMinutes(1), now.plusMinutes(1))));
        assertFalse(isItActivatedNow(mode("ON", now.plusMinutes(1), now.plusMinutes(2))));
        assertFalse(isItActivatedNow(mode("ON", now.minusMinutes(2), now.minusMinutes(1))));
        assertFalse(isItActivatedNow(JsonUtil.toObject("{\"specialMode\":\"INCIDENT\",\"status\":\"ON\"}", ILSpecialModeModel.class)));
        assertFalse(isItActivatedNow(JsonUtil.toObject(
                "{\"specialMode\":\"INCIDENT\",\"status\":\"ON\",\"startTime\":\"soon\",\"endTime\":\"later\"}", ILSpecialModeModel.class)));
        // The text "null" gives a null time.
        assertNull(getSpecialModeTime("null"));
        // The predicate matches codes 001, 004 and 007 and none of 003, 009 and 011.
        assertTrue(List.of("001", "004", "007").stream().allMatch(IS_SKIP_TICKET_PROCESSING_PAGE_OL_SPECIAL_MODE));
        assertTrue(List.of("003", "009", "011").stream().noneMatch(IS_SKIP_TICKET_PROCESSING_PAGE_OL_SPECIAL_MODE));
    }

    /**
     * Builds an INCIDENT model from JSON, with the times written in the ISO-8601 text that
     * OffsetDateTime.toString() produces.
     */
    private static ILSpecialModeModel mode(String status, OffsetDateTime start, OffsetDateTime end) {
        return JsonUtil.toObject("{\"specialMode\":\"INCIDENT\",\"status\":\"" + status + "\",\"startTime\":\"" + start
                + "\",\"endTime\":\"" + end + "\"}", ILSpecialModeModel.class);
    }
}
