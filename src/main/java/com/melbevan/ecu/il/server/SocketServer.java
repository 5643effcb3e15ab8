package com.melbevan.ecu.il.server;

import com.melbevan.ecu.il.input.SocketClient;
import com.melbevan.ecu.il.scheduler.TicketSyncScheduler;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface SocketServer {
    Logger log = LoggerFactory.getLogger(TicketSyncScheduler.class.getName());
    static void initiateServerSocketConnections(int ilSocketPort) {
        // At most four clients run at once. Further accepted connections wait in the pool's
        // queue.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try (ServerSocket listener = new ServerSocket(ilSocketPort)) {
            log.info("Socket server is running. . . ");
            // Loops until accept throws. The error is then logged, the port is released, the pool
            // finishes its clients and the method returns.
            while (true) {
                SocketClient clients = new SocketClient(listener.accept());
                pool.execute(clients);
            }
        } catch (Exception e) {
            log.error("Error creating socket client", e);
        } finally {
            pool.shutdown();
        }
    }
}
