/*
 * Runs the IL's timed and background traffic against the recorded backend, watchdog server and
 * database, and checks what each one received. The checks read shared state through Gate:
 * backend(path) gives the bodies recorded for a backend path, watchdog() gives the requests the
 * watchdog server recorded, and rows(sql, args) queries the IL database. The numbered tests build
 * on one another: test 2 leaves a rotated key active, and test 5 compares the synced PSK with
 * activePsk(). The timed waits are bounded by untilStartPlus(seconds), which ties their deadline
 * to START, while the other waits use plain bounds of 10 or 30.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.EncryptionDataService;
import com.melbevan.ecu.il.database.OLTicketDetailDAO;
import com.melbevan.ecu.il.input.WatchDogClient;
import com.melbevan.ecu.il.model.olclient.OLServiceRequest;
import com.melbevan.ecu.il.model.olclient.OLTicketDetail;
import com.melbevan.ecu.il.server.NetworkApi;
import com.melbevan.ecu.il.util.KaptureRequestMaker;
import com.melbevan.ecu.il.util.OLRequestResponseMapper;
import com.melbevan.ecu.il.util.SerialPortHandShakeUtil;
import com.melbevan.ecu.il.util.WatchDogEventUtil;
import com.melbevan.mticketing.ecu.watchdogclient.constant.MessageCommand;
import com.melbevan.mticketing.ecu.watchdogclient.request.WatchDogEvent;
import com.melbevan.mticketing.ecu.watchdogclient.service.impl.WatchDogServiceImpl;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.HOME;
import static com.melbevan.ecu.il.Gate.READER_SERIAL;
import static com.melbevan.ecu.il.Gate.START;
import static com.melbevan.ecu.il.Gate.TOKEN_FILE;
import static com.melbevan.ecu.il.Gate.activePsk;
import static com.melbevan.ecu.il.Gate.await;
import static com.melbevan.ecu.il.Gate.backend;
import static com.melbevan.ecu.il.Gate.ol;
import static com.melbevan.ecu.il.Gate.rows;
import static com.melbevan.ecu.il.Gate.untilStartPlus;
import static com.melbevan.ecu.il.Gate.watchdog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The timed jobs, in the order their times come: status post at one minute, daily task at two.
 */
@Order(6)
class SyncTest {

    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    @Order(1)
    void theApplicationStatusIsPostedOnceAfterItsDelayInMinutes() throws Exception {
        await(untilStartPlus(100), () -> !backend("device/il/application/status/sync").isEmpty());
        // The backend appends each body it receives to a .jsonl file named after the path, with
        // slashes turned into underscores, so the file's modification time shows when the post
        // arrived.
        long postedAfter = Files.getLastModifiedTime(HOME.resolve("run/backend/device_il_application_status_sync.jsonl")).toMillis() - START;
        // The class comment puts the post at one minute, and this accepts anything from 55 000 ms
        // after START, leaving 5 s of slack.
        assertTrue(postedAfter >= 55_000, "posted after " + postedAfter + " ms");
        // A list with exactly one body also shows that the status was posted only once.
        assertEquals(List.of("{\"deviceCode\":\"IL-01\",\"stationCode\":\"STN-01\",\"applicationStatus\":\"Active\","
                + "\"readerStatus\":\"Connected\",\"handshakeStatus\":\"OK\"}"), backend("device/il/application/status/sync"));
    }

    @Test
    @Order(2)
    void keysAreRenewedWhenOldAndRotatedToTheReaderAtItsNextHandshake() throws Exception {
        SerialPortHandShakeUtil util = SerialPortHandShakeUtil.getInstance();
        // Giving every row another device code makes the update visible, so the distinct query
        // below can only come back as a single READER_SERIAL row if every row was rewritten.
        rows("update encryption_key set connected_device_code = 'OLD-READER'");
        util.connectedDeviceUpdate();
        assertEquals(List.of(List.of(READER_SERIAL)), rows("select distinct connected_device_code from encryption_key"));

        String oldPsk = activePsk();
        // At 26 days old the active key is due for renewal but not yet for rotation, so rotateKey
        // only fetches a new key and stores it as the inactive row.
        rows("update encryption_key set updated_date = ? where is_active = 'true'", LocalDate.now().minusDays(26).toString());
        assertEquals("Fetch new Secret key successfully", util.rotateKey());
        String newPsk = rows("select psk from encryption_key where is_active = 'false'").get(0).get(0);
        // The backend stores keys as "id,psk" and numbers each key one above the last, so id 2
        // means this is the second key issued for ECU-01.
        assertTrue(Files.readString(HOME.resolve("run/backend/psk.properties")).contains("ECU-01=2," + newPsk));

        // At 31 days the key is due for rotation, so the new key becomes active and the old one
        // drops to inactive.
        rows("update encryption_key set updated_date = ? where is_active = 'true'", LocalDate.now().minusDays(31).toString());
        assertEquals("Key rotated successfully", util.rotateKey());
        // Sorting by is_active descending puts 'true' before 'false', so the new key comes first.
        assertEquals(List.of(List.of(newPsk, "true"), List.of(oldPsk, "false")),
                rows("select psk, is_active from encryption_key order by is_active desc"));
        // One pending row records that the reader has not yet been given the new key.
        assertEquals(1, rows("select * from key_rotation_handle").size());

        // At the next handshake the reader should receive the new key; afterwards the old key row
        // and the pending row are both gone.
        assertEquals("CNCT|CS|OK", Gate.connectOl());
        assertEquals(newPsk, Gate.olPsk);
        assertEquals(List.of(List.of(newPsk)), rows("select psk from encryption_key"));
        assertTrue(rows("select * from key_rotation_handle").isEmpty());
        // A PING signed with the reader's current key still gets "PING|OK", so the reader works
        // with the rotated key.
        assertEquals("PING|OK", ol("PING|20|READY|" + Gate.olKey));
    }

    @Test
    @Order(3)
    void theWatchdogGetsPingsEventsAndErrorReports() throws Exception {
        assertTrue(watchdog().stream().anyMatch(line -> line.contains("\"command\":\"PING\",\"source\":\"IL-CLIENT\"")));
        assertTrue(watchdog().stream().anyMatch(line -> line.contains("\"eventName\":\"CNCT\",\"eventValue\":\"OK\"")
                && line.contains("\"command\":\"EVENT\",\"source\":\"QR\"")));
        // This line comes from a connect attempt that used an invalid device code.
        assertTrue(watchdog().stream().anyMatch(line -> line.contains("\"eventValue\":\"invalid device code try to connect\"")));

        try (Gate.Qr qr = new Gate.Qr()) {
            // An empty ticket number should be rejected, and the rejection reaches the watchdog as
            // a GATE event.
            qr.send("GATE", "QR-01", "{\"ticketNumber\":\"\",\"validationStatus\":\"VALID\",\"app\":\"QR\"}");
        }
        await(10, () -> watchdog().stream().anyMatch(line -> line.contains("\"eventName\":\"GATE\",\"eventValue\":\"Invalid input due to empty ticket number\"")));

        // The report is sent on its own thread, and the await below, not a join, decides whether
        // it arrived.
        new Thread(() -> WatchDogClient.getInstance().sendErrorReport(
                KaptureRequestMaker.getErrorKaptureRequest("Flap stuck", "T-9", Config.getInstance()), MessageCommand.ERROR, "IL")).start();
        await(10, () -> watchdog().stream().anyMatch(line -> line.contains("\"errorTitle\":\"Flap stuck\"")
                && line.contains("\"ticketNumber\":\"T-9\"") && line.contains("\"command\":\"ERROR\"")));
    }

    @Test
    @Order(4)
    void watchdogSendsAtOnceEachGetTheirOwnReplyAndPingsReconnectAfterTheServerDrops() throws Exception {
        // One service instance is shared by all eight senders, so each future being true shows
        // that every concurrent send got a successful reply of its own.
        WatchDogServiceImpl watchdogService = WatchDogServiceImpl.getInstance("127.0.0.1", 18081);
        ExecutorService senders = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> sends = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            WatchDogEvent event = WatchDogEventUtil.getEventRequest("LOAD", "event " + i);
            sends.add(senders.submit(() -> watchdogService.sendEvent(event, MessageCommand.EVENT, "IL")));
        }
        for (Future<Boolean> send : sends) {
            assertTrue(send.get(10, TimeUnit.SECONDS));
        }
        senders.shutdown();

        // The watchdog server runs as a separate process, found by its command line, so stopping
        // it is a real connection drop for the client.
        ProcessHandle server = ProcessHandle.allProcesses()
                .filter(process -> process.info().commandLine().orElse("").contains("WatchdogStandIn")).findFirst().orElseThrow();
        server.destroy();
        server.onExit().get(10, TimeUnit.SECONDS);
        // The server restarts on the same port with the same record file, and it appends to that
        // file, so requests recorded earlier stay in the count.
        Process restarted = new ProcessBuilder("java", "stubs/watchdog/WatchdogStandIn.java", "18081", "run/watchdog/requests.jsonl")
                .directory(HOME.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(HOME.resolve("run/watchdog.out").toFile())).start();
        // The restarted process is not owned by any earlier setup, so this hook stops it when the
        // test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(restarted::destroy));
        // The ping count is taken after the restart, so a larger count within 30 seconds can only
        // come from a ping the client sent after reconnecting.
        int pings = (int) watchdog().stream().filter(line -> line.contains("\"command\":\"PING\"")).count();
        await(30, () -> watchdog().stream().filter(line -> line.contains("\"command\":\"PING\"")).count() > pings);
    }

    @Test
    @Order(5)
    void theDailyTaskReportsTheHandshakeAndSyncsThePsk() throws Exception {
        await(untilStartPlus(160), () -> !backend("connectedDevice/syncPsk").isEmpty());
        // The expected connection flag is false only when the local hour is 5 and true at every
        // other hour.
        boolean reportedConnected = LocalTime.now().getHour() != 5;
        String status = backend("connectedDevice/changeConnectionStatus").get(0);
        assertTrue(status.contains("\"isConnected\":" + reportedConnected) && status.contains("\"ecuCode\":\"ECU-01\""), status);
        // The synced PSK must be the key that is active now, which is the one rotated in test 2.
        assertTrue(backend("connectedDevice/syncPsk").get(0).contains("\"ecuPsk\":\"" + activePsk() + "\""));
    }

    @Test
    @Order(6)
    void auditsGoToTheBackendAndStayUnsyncedWhenItRefuses() throws Exception {
        // Each branch of the union returns one row per unsynced record, so an empty result means
        // all three tables are fully synced.
        await(untilStartPlus(200), () -> rows("select 1 from ol_transaction_detail where synced = 'false' union all"
                + " select 1 from ol_ticket_detail where synced = 'false' union all select 1 from qr_transaction_detail where synced = 'false'").isEmpty());
        assertTrue(backend("OLTransactionAudits/sync").stream().anyMatch(line -> line.contains("\"ilStatusMessage\":\"GATE|OKF\"")));
        assertTrue(backend("OLTicketDetails/sync").stream().anyMatch(line -> line.contains("\"transactionSn\":\"SN-100\"")));
        assertTrue(backend("QRTransactionAudits/sync").stream().anyMatch(line -> line.contains("\"ticketNumber\":\"Q-2\"")));
        assertEquals(List.of(List.of("true")), rows("select synced from qr_transaction_detail where ticket_number = 'Q-2'"));

        try (Gate.Qr qr = new Gate.Qr()) {
            // This invalid scan adds a new unsynced QR row for the refused sync below to work on.
            qr.send("GATE", "QR-01", "{\"ticketNumber\":\"Q-OFFLINE\",\"validationStatus\":\"INVALID\",\"app\":\"QR\"}");
        }
        // The count is taken now, so that the last assertion can show the refused sync recorded
        // nothing.
        int sent = backend("QRTransactionAudits/sync").size();
        // The backend accepts only tokens it has issued itself, so this token makes every API call
        // fail with 401.
        Files.writeString(TOKEN_FILE, "{\"access_token\":\"not-issued\"}");
        try {
            NetworkApi.getInstance().syncRequestData();
        } finally {
            // The file is deleted in finally, so the refused token cannot outlast this test even
            // if the sync throws.
            Files.delete(TOKEN_FILE);
        }
        assertEquals(List.of(List.of("false")), rows("select synced from qr_transaction_detail where ticket_number = 'Q-OFFLINE'"));
        // The backend checks the token before it records a body, so a refused sync leaves the
        // record file the same size.
        assertEquals(sent, backend("QRTransactionAudits/sync").size());
    }

    @Test
    void writesFromTwoThreadsAtOnceAreAllKept() throws Exception {
        // A pipe-delimited reader message with transaction SN-BOTH is mapped into the ticket that
        // both threads will work with.
        OLTicketDetail ticket = OLRequestResponseMapper.toOLServiceTicketReq(
                "GATE|1|K|R|Accepted|0|SN-BOTH|1|2|1|3|TX|C|M|T".split("\\|"), new OLServiceRequest<>(), Config.getInstance()).getBody();
        ExecutorService writers = Executors.newFixedThreadPool(2);
        // One thread saves the same ticket 100 times while the other rewrites the key table 100
        // times, so the two kinds of write overlap.
        Future<?> tickets = writers.submit(() -> IntStream.range(0, 100).forEach(i -> OLTicketDetailDAO.getInstance().saveAll(List.of(ticket), true)));
        Future<?> keys = writers.submit(() -> IntStream.range(0, 100).forEach(i -> EncryptionDataService.getInstance().updateConnectedDevice(READER_SERIAL)));
        tickets.get(60, TimeUnit.SECONDS);
        keys.get(60, TimeUnit.SECONDS);
        writers.shutdown();
        // Each saveAll call inserts a new row instead of merging with the last, so 100 rows means
        // no write was lost to the other thread.
        assertEquals(100, rows("select 1 from ol_ticket_detail where transaction_sn = 'SN-BOTH'").size());
    }

    @Test
    void auditsAreSentInChunksOfTheConfiguredSize() {
        NetworkApi networkApi = NetworkApi.getInstance();
        // Five items in chunks of 2 give [a,b], [c,d] and [e], with the remainder in the last
        // chunk; the copy into an ArrayList makes this a list-to-list comparison whatever
        // collection comes back.
        assertEquals(List.of(List.of("a", "b"), List.of("c", "d"), List.of("e")),
                new ArrayList<>(networkApi.convertPartitionData(List.of("a", "b", "c", "d", "e"), 2)));
        assertTrue(networkApi.convertPartitionData(List.of(), 2).isEmpty());
        // A chunk size of 0 ends in ArithmeticException instead of returning an empty result.
        assertThrows(ArithmeticException.class, () -> networkApi.convertPartitionData(List.of("a"), 0));
    }
}
