/*
 * Exercises the OL reader's pipe-separated protocol against the running application and, in the
 * tests without @Order, the mapping and cipher helpers directly. @BeforeAll waits for an active
 * PSK row in encryption_key and stores it in Gate.olPsk, which the handshake tests use to decrypt
 * challenges and encrypt answers. The ordered tests build on each other: before a connect only
 * break answers come back, the connect tests end by reconnecting with Gate.connectOl(), and the
 * PING, GFMB and GATE requests after them use olKey. Ticket outcomes are checked on the screen, on
 * pin 1 and in the ol_ticket_detail and ol_transaction_detail tables.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.model.ilclient.ValidationStatus;
import com.melbevan.ecu.il.model.olclient.OLServiceRequest;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.model.olclient.TransactionResultDetailIndex;
import com.melbevan.ecu.il.util.OLRequestResponseMapper;
import com.melbevan.ecu.il.util.SecurityUtil;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.READER_SERIAL;
import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.awaitScreen;
import static com.melbevan.ecu.il.Gate.backend;
import static com.melbevan.ecu.il.Gate.ol;
import static com.melbevan.ecu.il.Gate.olKey;
import static com.melbevan.ecu.il.Gate.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Order(3)
class OLReaderTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
        // The PSK row is polled for because it may be written after start returns, and activePsk()
        // is read only once it exists.
        await(30, () -> !rows("select psk from encryption_key where is_active = 'true'").isEmpty());
        Gate.olPsk = Gate.activePsk();
    }

    @Test
    @Order(1)
    void beforeConnectOnlyConnectIsServed() throws Exception {
        // Before a connect every known service answers with its own name and CBRK; the unknown
        // name HELLO gets CNCT|CBRK.
        assertEquals("PING|CBRK", ol("PING|1|READY|KEY"));
        assertEquals("GATE|CBRK", ol("GATE|1|KEY"));
        assertEquals("CNCT|CBRK", ol("HELLO|1|KEY"));
    }

    @Test
    @Order(2)
    void connectChecksTheSerialAndTheAnswerToTheChallenge() throws Exception {
        // A serial other than READER_SERIAL gets HS|NOK instead of a challenge.
        assertEquals("CNCT|HS|NOK", ol("CNCT|1|HS|OLR-9999"));
        String challenge = ol("CNCT|1|HS|" + READER_SERIAL);
        // The encrypted part follows the fixed prefix; once decrypted, its first comma-separated
        // field is the random number.
        String random = SecurityUtil.decrypt(challenge.substring("CNCT|HS|CHALLENGE|".length()), Gate.olPsk).split(",")[0];
        // The sum is encrypted under the same PSK, so only the value is off, e.g. 41 is sent as
        // 43; that answer gets CS|NOK and pings stay refused.
        String wrongAnswer = SecurityUtil.encrypt(String.valueOf(Integer.parseInt(random) + 2), Gate.olPsk);
        assertEquals("CNCT|CS|NOK", ol("CNCT|2|CS|" + READER_SERIAL + "|" + wrongAnswer));
        assertEquals("PING|CBRK", ol("PING|3|READY|" + wrongAnswer));

        assertEquals("CNCT|CS|OK", Gate.connectOl());
        // Even after a good connect, a ping carrying the earlier wrong answer is still refused.
        assertEquals("PING|CBRK", ol("PING|4|READY|" + wrongAnswer));
        String nextChallenge = ol("CNCT|1|HS|" + READER_SERIAL);
        // A second handshake hands out a different random number than the first.
        assertNotEquals(random, SecurityUtil.decrypt(nextChallenge.substring("CNCT|HS|CHALLENGE|".length()), Gate.olPsk).split(",")[0]);
        assertEquals("CNCT|CS|OK", Gate.connectOl());
    }

    @Test
    @Order(3)
    void aKeyThatDoesNotDecryptIsReportedToKapture() throws Exception {
        // The report count is taken first so the await and get(reports) look at the first report
        // added after this point.
        int reports = backend("kapture/ticket").size();
        ol("CNCT|1|HS|" + READER_SERIAL);
        // "00" does not decrypt under the PSK; the report names the station and both QR device
        // codes.
        assertEquals("CNCT|CS|NOK", ol("CNCT|2|CS|" + READER_SERIAL + "|00"));
        await(10, () -> backend("kapture/ticket").size() > reports);
        String report = backend("kapture/ticket").get(reports);
        assertTrue(report.contains("\"errorDetails\":\"STN-01 station gate. Failed to Decrypt .\""), report);
        assertTrue(report.contains("\"deviceCode\":\"QR-01,QR-02\""), report);
        // Reconnecting leaves a live session for the ordered tests that follow.
        assertEquals("CNCT|CS|OK", Gate.connectOl());
    }

    @Test
    @Order(4)
    void pingGateFreeAndMakeBusy() throws Exception {
        // ISDF is answered as PING|OK, and GFMB answers with a three-digit code, 009 here, while
        // the processing screen comes up.
        assertEquals("PING|OK", ol("PING|5|READY|" + olKey));
        assertEquals("PING|OK", ol("ISDF|6|" + olKey));
        assertEquals("GFMB|OK|009", ol("GFMB|7|" + olKey));
        awaitScreen("engMsgText", "Please wait while processing");
    }

    @Test
    @Order(5)
    void anAcceptedCardOpensTheGateAndADeclinedOneShowsWhy() throws Exception {
        // After the key come field 3 "R", the result, the detail code, serial SN-100, fare 12.5,
        // balance 100.25, trips deducted 1 and remaining 9, the transaction id, two mode fields
        // and the scan time.
        String accepted = "GATE|8|" + olKey + "|R|Accepted|0|SN-100|12.5|100.25|1|9|TXN-100|CM|TM|20261217101010";
        try (Gate.PinWatch gatePin = new Gate.PinWatch(1)) {
            assertEquals("GATE|OKF", ol(accepted));
            awaitScreen("engMsgText", "Happy and Safe Journey");
            // The extraInfo line carries the card balance from the request, 100.25.
            assertEquals("Balance | \u0b87\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0ba4\u0bca\u0b95\u0bc8: \u20b9100.25", Gate.screen("extraInfo"));
            await(5, () -> gatePin.values().equals("101"));
        }
        // The stored row adds ECU-01 and the reader serial, neither of which the request carried.
        assertEquals(List.of(List.of("Accepted", "0", "TXN-100", "12.5", "100.25", "1", "9", "20261217101010", "ECU-01", READER_SERIAL)),
                rows("select transaction_result, transaction_result_detail, transaction_id, fare_applied, card_balance, trip_deducted,"
                        + " trip_remaining, scanned_date_time, ecu_device_code, ol_device_code from ol_ticket_detail where transaction_sn = 'SN-100'"));
        // The raw request is stored with the answer the gate gave, GATE|OKF.
        assertEquals(List.of(List.of("GATE|OKF")), rows("select il_status_message from ol_transaction_detail where request_string = ?", accepted));

        // A declined card gets GATE|OK rather than OKF, yet its ticket row is still stored.
        assertEquals("GATE|OK", ol("GATE|9|" + olKey + "|R|Declined|3|SN-101|0|5|0|0|TXN-101|CM|TM|20261217101011"));
        awaitScreen("engMsgText", "Invalid Entry,  please contact Customer Care");
        assertEquals(1, rows("select * from ol_ticket_detail where transaction_sn = 'SN-101'").size());
    }

    @Test
    void declinedDetailCodesGiveTheirStatus() {
        // Detail codes 1, 6, 10 and 14 have their own statuses; 7, 13, a non-number and null all
        // give INVALID.
        assertEquals(ValidationStatus.OL_INSUFFICIENT_BALANCE, TransactionResultDetailIndex.ofStatus("1"));
        assertEquals(ValidationStatus.OL_EXCESS_TIME, TransactionResultDetailIndex.ofStatus("6"));
        assertEquals(ValidationStatus.OL_INCIDENT_MODE, TransactionResultDetailIndex.ofStatus("10"));
        assertEquals(ValidationStatus.OL_SENSOR_BLOCK_MODE, TransactionResultDetailIndex.ofStatus("14"));
        assertEquals(ValidationStatus.INVALID, TransactionResultDetailIndex.ofStatus("7"));
        assertEquals(ValidationStatus.INVALID, TransactionResultDetailIndex.ofStatus("13"));
        assertEquals(ValidationStatus.INVALID, TransactionResultDetailIndex.ofStatus("abc"));
        assertEquals(ValidationStatus.INVALID, TransactionResultDetailIndex.ofStatus(null));
    }

    @Test
    void theKeyStandsInTheFieldOfItsService() {
        // The key sits at zero-based index 4 for CONNECT, after the serial, 3 for PING and 2 for
        // GATE; a four-field handshake line gives an empty key.
        String[] connect = "CNCT|1|CS|SER|KEY".split("\\|");
        assertEquals("KEY", OLRequestResponseMapper.getSecurityKey(connect, Service.CONNECT));
        assertEquals("SER", OLRequestResponseMapper.toOLServiceConnectReq(connect, new OLServiceRequest<>()).getBody().getDeviceSerialNumber());
        assertEquals("", OLRequestResponseMapper.getSecurityKey("CNCT|1|HS|SER".split("\\|"), Service.CONNECT));
        assertEquals("KEY", OLRequestResponseMapper.getSecurityKey("PING|1|READY|KEY".split("\\|"), Service.PING));
        assertEquals("KEY", OLRequestResponseMapper.getSecurityKey("GATE|1|KEY|R".split("\\|"), Service.GATE));
        // An unknown service name maps to null.
        assertNull(OLRequestResponseMapper.getService("NOPE|1|KEY".split("\\|")));
    }

    @Test
    void gateFieldsMapToTheTicketAndItsScreen() {
        Config config = Config.getInstance();
        // Fields from index 4 on fill the detail in order: Declined, detail 4, SN, fare 2.5,
        // balance 7, trips 1 and 3, then TX, C, M and T.
        OLTicketDetail detail = OLRequestResponseMapper.toOLServiceTicketReq(
                "GATE|1|K|R|Declined|4|SN|2.5|7|1|3|TX|C|M|T".split("\\|"), new OLServiceRequest<>(), config).getBody();
        assertEquals(List.of("Declined", "4", "SN", "TX", "C", "M", "T"), List.of(detail.getTransactionResult(),
                detail.getTransactionResultDetail(), detail.getTransactionSn(), detail.getTransactionId(),
                detail.getCollectionMode(), detail.getTransactionMode(), detail.getScannedDateTime()));
        assertEquals(List.of(2.5, 7.0), List.of(detail.getFareApplied(), detail.getCardBalance()));
        assertEquals(List.of(1, 3), List.of(detail.getTripDeducted(), detail.getTripRemaining()));
        // Declined with detail 4 becomes OL_INVALID_EXIT with an empty message.
        ValidationResult declined = OLRequestResponseMapper.fromOlTicketDetailToValidationResult(detail);
        assertEquals(ValidationStatus.OL_INVALID_EXIT, declined.getValidationStatus());
        assertEquals("", declined.getMessage());

        // Absent numeric fields default to 0, but a present non-numeric one such as "two" throws
        // NumberFormatException.
        OLTicketDetail shortInput = OLRequestResponseMapper.toOLServiceTicketReq("GATE|1|K|R|Accepted".split("\\|"), new OLServiceRequest<>(), config).getBody();
        assertEquals(List.of(0.0, 0.0), List.of(shortInput.getFareApplied(), shortInput.getCardBalance()));
        assertEquals(List.of(0, 0), List.of(shortInput.getTripDeducted(), shortInput.getTripRemaining()));
        assertThrows(NumberFormatException.class, () -> OLRequestResponseMapper.toOLServiceTicketReq(
                "GATE|1|K|R|Accepted|0|SN|two".split("\\|"), new OLServiceRequest<>(), config));

        // Accepted with entry false gives VALID_EXIT; the message shows fare 12.0 as 12 and
        // balance 12.346 rounded to 12.35.
        shortInput.setFareApplied(12.0);
        shortInput.setCardBalance(12.346);
        shortInput.setEntry(false);
        ValidationResult exit = OLRequestResponseMapper.fromOlTicketDetailToValidationResult(shortInput);
        assertEquals(ValidationStatus.VALID_EXIT, exit.getValidationStatus());
        assertEquals("Journey fare | \u0baa\u0baf\u0ba3 \u0b95\u0b9f\u0bcd\u0b9f\u0ba3\u0bae\u0bcd: \u20b912\nBalance | \u0b87\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0ba4\u0bca\u0b95\u0bc8: \u20b912.35", exit.getMessage());
        // A null amount formats as 0.00.
        assertEquals("0.00", OLRequestResponseMapper.getFormattedDouble(null));
    }

    @Test
    void theChallengeCipherOnlyOpensWithItsKey() throws Exception {
        // A round trip under the same hex key returns the plain text, while decrypting under
        // another key returns null.
        String key = "00112233445566778899AABBCCDDEEFF";
        String sealed = SecurityUtil.encrypt("42,KEY", key);
        assertEquals("42,KEY", SecurityUtil.decrypt(sealed, key));
        assertNull(SecurityUtil.decrypt(sealed, "FFEEDDCCBBAA99887766554433221100"));
    }
}
