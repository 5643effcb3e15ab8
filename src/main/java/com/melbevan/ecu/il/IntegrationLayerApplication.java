/*
 * Starts the integration layer. A static block first sets system properties for today's date, the
 * device code, the app name and the firmware type. main then runs the startup tasks: device
 * handshake update, ticket sync scheduling, status sync and purging of synced records older than
 * 30 days. After that it brings up the display controller, the serial-port listener and the
 * watchdog connection, and last the socket server on the configured port.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.OLTicketDetailDAO;
import com.melbevan.ecu.il.database.OLTransactionDAO;
import com.melbevan.ecu.il.database.QRTransactionDAO;
import com.melbevan.ecu.il.input.SerialPortClient;
import com.melbevan.ecu.il.input.WatchDogClient;
import com.melbevan.ecu.il.out.DisplayController;
import com.melbevan.ecu.il.scheduler.TicketSyncScheduler;
import com.melbevan.ecu.il.server.SocketServer;
import com.melbevan.ecu.il.service.ApplicationStatusSyncService;
import com.melbevan.ecu.il.util.SerialPortHandShakeUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class IntegrationLayerApplication {
    static{
        // The static block runs when the class loads, before main, so code that reads these
        // properties during startup already sees them.
        final SimpleDateFormat dateFormat = new SimpleDateFormat ("dd-MM-yyyy");
        System.setProperty("todayDate", dateFormat.format (new Date()));
        System.setProperty("deviceCode", Config.getInstance().getECUDeviceCode());
        System.setProperty("ecuAppName", "ECU-IL");
        System.setProperty("firmwareType", "IL");
    }
    public static void main(String[] args) {
        final Config config = Config.getInstance();
        // Startup tasks, including the purge, run before any input channel is opened.
        initializeTask();
        DisplayController.getInstance(args).initialize();
        SerialPortClient.initiateListener(config);
        WatchDogClient.getInstance().makeConnectionAlive();
        SocketServer.initiateServerSocketConnections(config.getIlSocketPort());
    }

    private static void initializeTask() {
        SerialPortHandShakeUtil.getInstance().connectedDeviceUpdate();
        TicketSyncScheduler.getInstance().dataSyncScheduler();
        ApplicationStatusSyncService.getInstance().syncApplicationStatus();
        // The cutoff uses the same dd-MM-yyyy pattern as the todayDate property and is the same
        // for all three transaction tables.
        String syncDeleteByDate = LocalDate.now().minusDays(30).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        OLTicketDetailDAO.getInstance().deleteSyncedTicketsByDate(syncDeleteByDate);
        OLTransactionDAO.getInstance().deleteSyncedTicketsByDate(syncDeleteByDate);
        QRTransactionDAO.getInstance().deleteSyncedTicketsByDate(syncDeleteByDate);
    }
}
