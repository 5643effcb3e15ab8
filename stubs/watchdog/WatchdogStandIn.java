// Stand-in for the watchdog server (stubs/watchdog), not the real one: TCP on 127.0.0.1, one JSON
// request a line. A well-formed request (an object with a "command" of PING, EVENT or ERROR and a
// "data" object) is appended to the record file and answered "Success"; anything else gets an
// error line.
// Run: java stubs/watchdog/WatchdogStandIn.java <port> <record file>

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

public class WatchdogStandIn {

    static final Pattern WELL_FORMED =
            Pattern.compile("^\\{.*\"command\":\"(PING|EVENT|ERROR)\".*\\}$");
    static Path record;

    public static void main(String[] args) throws IOException {
        record = Path.of(args[1]);
        Files.createDirectories(record.toAbsolutePath().getParent());
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Watchdog stand-in listening on " + server.getLocalSocketAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                if (WELL_FORMED.matcher(line).matches() && line.contains("\"data\":{")) {
                    synchronized (WatchdogStandIn.class) {
                        Files.writeString(record, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    }
                    out.println("Success");
                } else {
                    out.println("Bad request");
                }
            }
        } catch (IOException e) {
            System.out.println("Watchdog stand-in: connection ended: " + e.getMessage());
        }
    }
}
