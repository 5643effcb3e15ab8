package com.melbevan.ecu.il;

import com.melbevan.ecu.il.database.DatabaseService;
import com.melbevan.ecu.il.util.SecurityUtil;
import com.melbevan.ecu.il.util.TableContentConstants;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.text.Text;
import javafx.stage.Window;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program started once for all tests the way main starts it, with the OL reader, QR
 * validators, pins, database, screen and stand-ins as its users and the tests see them.
 */
final class Gate {

    static final Path HOME = Path.of("/home/appuser/mticketFirmware/live/integrationLayer");
    static final Path TOKEN_FILE = Path.of("/home/appuser/mticketFirmware/common/auth_token.token");
    /**
     * Formatted as dd-MM-yyyy to match the received_date_time text inserted into
     * ol_transaction_detail below.
     */
    static final String THIRTY_ONE_DAYS_AGO = LocalDate.now().minusDays(31).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    static final String YESTERDAY = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    static final String READER_SERIAL = "OLR-0001";
    /**
     * Taken when the class loads; untilStartPlus counts from it.
     */
    static final long START = System.currentTimeMillis();
    /**
     * StringBuffer because the reader thread appends while ol clears and reads it.
     */
    private static final StringBuffer fromIl = new StringBuffer();
    private static FileOutputStream toIl;
    /**
     * Read and set only inside the synchronized start.
     */
    private static boolean started;
    /** The key the OL reader answers with after its handshake, and the PSK it knows. */
    static String olKey;
    /**
     * Replaced by connectOl with the key named in each challenge, so the next handshake decrypts
     * with that key.
     */
    static String olPsk;

    private Gate() {
    }

    /**
     * Idempotent: calls after the first return at once, so every test class can call it.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Loading it names the log file before anything logs.
        Class.forName(IntegrationLayerApplication.class.getName());
        // Seeds rows before main runs so that the program finds them at startup: an old synced
        // row, an old unsynced row and a recent synced row, each named for what the tests expect
        // of it.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + HOME.resolve("db/integration_layer.db"))) {
            connection.createStatement().execute(TableContentConstants.OL_TRANSACTION_DETAIL_SQL);
            connection.createStatement().execute("insert into ol_transaction_detail (request_string, received_date_time, synced)"
                    + " values ('PURGED', '" + THIRTY_ONE_DAYS_AGO + " 10:00:00.000', 'true'), ('KEPT', '" + THIRTY_ONE_DAYS_AGO + " 10:00:00.000', 'false'),"
                    + " ('RECENT', '" + YESTERDAY + " 10:00:00.000', 'true')");
        }
        // Daemon so that the JVM can exit once the tests end, even though main keeps running.
        Thread main = new Thread(() -> IntegrationLayerApplication.main(new String[0]), "il-main");
        main.setDaemon(true);
        main.start();
        // The validator port accepting a connection is taken as the sign that startup is done; a
        // refused connect counts as not yet, and the check repeats every 100 ms for up to 60 s.
        await(60, () -> {
            try (Socket ignored = new Socket("127.0.0.1", 59898)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // The same serial file is opened twice: once to write as the reader, and once to read what
        // the program writes back.
        toIl = new FileOutputStream(HOME.resolve("run/ttyOL").toFile());
        InputStream fromReaderEnd = new FileInputStream(HOME.resolve("run/ttyOL").toFile());
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // Stops when read returns -1 or 0; an IOException ends the thread through the
                // rethrown exception.
                for (int count; (count = fromReaderEnd.read(buffer)) > 0; ) {
                    fromIl.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }, "ol-reader");
        reader.setDaemon(true);
        reader.start();
        started = true;
    }

    /**
     * Writes one line as the OL reader and returns the answer, which ends when nothing more comes.
     */
    static synchronized String ol(String request) throws Exception {
        // Cleared before writing, so the answer holds only output that arrives after this request.
        fromIl.setLength(0);
        toIl.write(request.getBytes(StandardCharsets.UTF_8));
        toIl.flush();
        // Waits up to 10 s for the first bytes, then polls every 300 ms; the answer is taken as
        // complete after one 300 ms gap with no growth.
        await(10, () -> fromIl.length() > 0);
        int length;
        do {
            length = fromIl.length();
            Thread.sleep(300);
        } while (length != fromIl.length());
        return fromIl.toString();
    }

    /**
     * The reader's handshake: it decrypts the challenge with the PSK it knows, takes the key it
     * names and answers the random number plus one.
     */
    static String connectOl() throws Exception {
        // Example: "CNCT|1|HS|OLR-0001" gets "CNCT|HS|CHALLENGE|<cipher>"; decrypting with olPsk
        // gives "41,K", so olPsk becomes K and the reply carries encrypt("42", K).
        String challenge = ol("CNCT|1|HS|" + READER_SERIAL);
        assertTrue(challenge.startsWith("CNCT|HS|CHALLENGE|"), challenge);
        String[] randomAndKey = SecurityUtil.decrypt(challenge.substring("CNCT|HS|CHALLENGE|".length()), olPsk).split(",");
        // The key must be swapped before encrypting, so that the answer uses the key named in the
        // challenge.
        olPsk = randomAndKey[1];
        olKey = SecurityUtil.encrypt(String.valueOf(Integer.parseInt(randomAndKey[0]) + 1), olPsk);
        return ol("CNCT|2|CS|" + READER_SERIAL + "|" + olKey);
    }

    /**
     * Rows of a query as lists of column texts, through the program's own connection.
     */
    static List<List<String>> rows(String sql, Object... parameters) throws Exception {
        // The try closes the statement, and with it the result set.
        try (PreparedStatement statement = DatabaseService.getInstance().getConnection().prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, hence i + 1.
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            List<List<String>> rows = new ArrayList<>();
            // execute returns false for updates, so those give an empty list.
            if (statement.execute()) {
                ResultSet resultSet = statement.getResultSet();
                while (resultSet.next()) {
                    List<String> row = new ArrayList<>();
                    for (int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
                        // getString returns null for an SQL NULL, so a row can hold null entries.
                        row.add(resultSet.getString(column));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /**
     * What the backend stand-in received on a path, one body a line.
     */
    static List<String> backend(String path) throws IOException {
        // "api/ping" maps to the file "api_ping.jsonl".
        Path file = HOME.resolve("run/backend/" + path.replace('/', '_') + ".jsonl");
        // A missing file means nothing was received yet, so it gives an empty list rather than an
        // error.
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    static List<String> watchdog() throws IOException {
        Path file = HOME.resolve("run/watchdog/requests.jsonl");
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    static String log() throws IOException {
        try (var files = Files.list(HOME.resolve("logs"))) {
            // Takes the first match; Files.list has no set order, so with several matching files
            // which one is read is not fixed, and with none orElseThrow throws
            // NoSuchElementException.
            Path file = files.filter(f -> f.getFileName().toString().startsWith("ECU-IL-ECU-01-")).findFirst().orElseThrow();
            return Files.readString(file);
        }
    }

    static int pin(int address) throws IOException {
        Path file = HOME.resolve("gpio/" + address);
        // Only the trimmed text "1" reads as 1; a missing file or any other content reads as 0.
        return Files.exists(file) && Files.readString(file).trim().equals("1") ? 1 : 0;
    }

    static void setPin(int address, int value) throws IOException {
        // Creates the directory first, so a pin can be set before the program has made any pin
        // file.
        Files.createDirectories(HOME.resolve("gpio"));
        Files.writeString(HOME.resolve("gpio/" + address), String.valueOf(value));
    }

    /**
     * Records each value a pin's file takes while it runs, e.g. "101" for one low pulse.
     */
    static final class PinWatch implements AutoCloseable {
        /**
         * Guarded by its own monitor, because the watcher thread appends while values() reads.
         */
        private final StringBuilder values = new StringBuilder();
        private final Thread thread;
        private volatile boolean running = true;

        PinWatch(int address) throws IOException {
            // The starting value is recorded first, and the thread appends only changes: reads of
            // 1, 1, 0, 0, 1 give "101". A change that reverts between two reads is not seen.
            values.append(pin(address));
            thread = new Thread(() -> {
                while (running) {
                    try {
                        String value = String.valueOf(pin(address));
                        synchronized (values) {
                            if (!values.toString().endsWith(value)) {
                                values.append(value);
                            }
                        }
                        Thread.sleep(1);
                    } catch (Exception e) {
                        // Any failure, including an interrupt during sleep, ends the watch without
                        // a message.
                        return;
                    }
                }
            });
            thread.start();
        }

        String values() {
            synchronized (values) {
                return values.toString();
            }
        }

        @Override
        public void close() throws InterruptedException {
            // running is volatile, so the thread sees the change; join makes values() final once
            // close returns.
            running = false;
            thread.join();
        }
    }

    /**
     * The text that the window shows in a node of the view.
     */
    static String screen(String id) throws Exception {
        CompletableFuture<String> text = new CompletableFuture<>();
        // A missing id throws inside runLater, so the future never completes and get fails with a
        // timeout after 5 s.
        Platform.runLater(() -> text.complete(((Text) Window.getWindows().get(0).getScene().lookup("#" + id)).getText()));
        return text.get(5, TimeUnit.SECONDS);
    }

    static void awaitScreen(String id, String expected) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        String shown;
        // Polls every 50 ms for up to 10 s; the final assert reports the last text that was shown.
        while (!(shown = screen(id)).equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        org.junit.jupiter.api.Assertions.assertEquals(expected, shown);
    }

    /**
     * Waits for a condition; one that throws counts as not yet met.
     */
    static void await(int seconds, Callable<Boolean> condition) throws InterruptedException {
        // seconds * 1000L is computed in long, so a large wait cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!met(condition)) {
            // The condition is checked before the deadline, so it always gets at least one try.
            assertTrue(System.currentTimeMillis() < end, "still waiting after " + seconds + " s");
            Thread.sleep(100);
        }
    }

    private static boolean met(Callable<Boolean> condition) {
        try {
            return condition.call();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Seconds left until the given number of seconds after the tests started.
     */
    static int untilStartPlus(int seconds) {
        // Example: START + 90 s with 85.4 s elapsed gives 4600 / 1000 = 4; once the moment has
        // passed the result stays 1.
        return (int) Math.max(1, (START + seconds * 1000L - System.currentTimeMillis()) / 1000);
    }

    static String activePsk() throws Exception {
        // Takes the first active row; with no active row, get(0) throws IndexOutOfBoundsException.
        return rows("select psk from encryption_key where is_active = 'true'").get(0).get(0);
    }

    /**
     * A QR validator's connection: one JSON line out, one line back.
     */
    static final class Qr implements AutoCloseable {
        private final Socket socket;
        private final PrintWriter out;
        private final BufferedReader in;

        Qr() throws IOException {
            socket = new Socket("127.0.0.1", 59898);
            // With this read timeout, readLine throws SocketTimeoutException after 10 s rather
            // than blocking forever.
            socket.setSoTimeout(10_000);
            // Autoflush makes each println go out at once.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        }

        String send(String service, String deviceCode, String body) throws IOException {
            // The body goes in as raw JSON text, and service and deviceCode are not escaped; app
            // is always "QR".
            out.println("{\"service\":\"" + service + "\",\"deviceCode\":\"" + deviceCode + "\",\"app\":\"QR\",\"body\":" + body + "}");
            return in.readLine();
        }

        /**
         * The next line, or null once the program has closed the connection.
         */
        String next() throws IOException {
            return in.readLine();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket also closes its streams.
            socket.close();
        }
    }
}
