/*
 * Drives the gate and display for validated tickets and tracks gate acknowledgements.
 * getOpenGateResponse rejects a ticket with no number. Otherwise it shows a valid message and, on
 * a Raspberry device, sends one open signal per passenger, adds the passenger count to a shared
 * acknowledgement counter and schedules an auto-close timer. Each acknowledgement reaches
 * gateStatusListener, which marks the gate free and, while the counter is positive, uses up one
 * unit to close the gate and notify QRTicketService and OutOfServiceHandler. It then releases the
 * display and cancels the pending timer. If nothing cancels that timer, it clears the open flag,
 * may start out-of-service monitoring and resets the display.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.database.DatabaseService;
import com.melbevan.ecu.il.input.WatchDogClient;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.ILDisplayMessageModel;
import com.melbevan.ecu.il.model.ilclient.ILUnPaidSensorModel;
import com.melbevan.ecu.il.model.ilclient.IlServiceRequest;
import com.melbevan.ecu.il.model.ilclient.Service;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.out.DisplayController;
import com.melbevan.ecu.il.out.GateController;
import com.melbevan.ecu.il.out.GateOpenController;
import com.melbevan.ecu.il.out.GateStatusListener;
import com.melbevan.ecu.il.out.NipponGateFlapController;
import com.melbevan.ecu.il.util.Command;
import com.melbevan.ecu.il.util.CommonUtil;
import com.melbevan.ecu.il.util.Constants;
import com.melbevan.ecu.il.util.JsonUtil;
import com.melbevan.ecu.il.util.QRRequestResponseMapper;

import java.time.OffsetTime;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegrationService {
    private static final Logger log = LoggerFactory.getLogger(IntegrationService.class);
    /**
     * Written by the gate listener: ACK_YES_RESPONSE when the source is SOURCE_FROM_ACK, otherwise
     * ACK_NO_RESPONSE.
     */
    private String ackResponse = null;

    /**
     * Volatile reference; creation itself is guarded by the synchronized getter.
     */
    private static volatile IntegrationService integrationService;
    final DatabaseService databaseService;
    final DisplayController displayController;

    final Config config;
    private final WatchDogClient watchDogClient;
    private final GateController gateController;
    /**
     * At most one pending auto-close timer per app, shared through a static map and changed only
     * in the synchronized register and cancel methods.
     */
    private static final Map<App, Timer> outOfServiceReleaseTimer = new EnumMap<>(App.class);
    /**
     * Number of open signals not yet acknowledged. openGate adds the passenger count, and the
     * listener takes one away per acknowledgement while it is above zero.
     */
    private static final AtomicInteger acknowledgementLimitCounter = new AtomicInteger(0);

    /**
     * True from openGate until closeGate or the auto-close timer clears it.
     */
    public static volatile boolean IS_GATE_OPEN = false;

    /**
     * Chooses the auto-close delay: 6 seconds for the new flap control, 30 seconds otherwise.
     */
    private final boolean isNewGate;


    private IntegrationService(DatabaseService databaseService,
                               DisplayController displayController,
                               Config config,
                               WatchDogClient watchDogClient,
                               GateController gateController) {
        this.databaseService = databaseService;
        this.displayController = displayController;
        this.config = config;
        this.watchDogClient = watchDogClient;
        this.gateController = gateController;
        isNewGate = config.isNewFlapControlNeeded();

    }

    public static synchronized IntegrationService getIntegratorService() {
        if (integrationService == null) {
            Config config = Config.getInstance();
            integrationService = new IntegrationService(
                    DatabaseService.getInstance(),
                    DisplayController.getInstance(),
                    config,
                    WatchDogClient.getInstance(),
                    config.isNewFlapControlNeeded() ? NipponGateFlapController.getInstance() : GateOpenController.getInstance());

        }
        return integrationService;
    }

    /**
     * Called by the gate controller with the ticket and the acknowledgement source. It sets the
     * gate free on every call, even when no acknowledgement is outstanding.
     */
    private final GateStatusListener gateStatusListener = (request, source) -> {
        try {
            Constants.isGateFree = true;
            int currentCount = acknowledgementLimitCounter.get();
            log.info("Current acknowledgement limiter count :{}", currentCount);
            // Example: with two passengers the counter is 2. The first two acknowledgements reduce
            // it to 1 and then 0, each closing the gate and notifying. A third finds 0 and only
            // releases the display and cancels the timer.
            if (currentCount > 0) {
                acknowledgementLimitCounter.decrementAndGet();
                log.info("Acknowledged from: {} setting gate as free which is blocked for app: {} ticket:{}", source, request.getApp(), request.getTicketNumber());
                boolean isAckReceived = Constants.SOURCE_FROM_ACK.equals(source);
                ackResponse = isAckReceived ? Constants.ACK_YES_RESPONSE : Constants.ACK_NO_RESPONSE;
                closeGate(request, request.getApp());
                QRTicketService.setAckResponse(request.getTicketNumber());
                OutOfServiceHandler.getInstance().startMonitoring(request.getTicketNumber());
            }
            releaseDisplayWithDelay(request.getApp());
            cancelOutOfServiceTimer(request.getApp());
        } catch (Exception e) {
            log.error("Ack Exception", e);
        }
    };

    private void closeGate(final ValidationResult ticketRequest, final App app) {
        // The open flag is cleared and the display reset on every device, but the close signal is
        // sent only on a Raspberry device.
        IS_GATE_OPEN = false;
        displayController.updateDisplayMessage(Constants.SCANNER_READY);
        if (Constants.IS_RASPBERRY_DEVICE) {
            gateController.sendSignalToCloseGate(ticketRequest);
        }
    }

    private void releaseDisplayWithDelay(App app) {
        log.info("Is Gate in Out Of Service :{}", gateController.getIsUnPaidSensorStatusForOutOfService());
        // When the unpaid sensor reports out of service, the release is delayed by the configured
        // sleep time, blocking the listener for that long.
        if (Boolean.TRUE.equals(gateController.getIsUnPaidSensorStatusForOutOfService())) {
            sleep(config.getOutOfServiceSleepTime());
        }
        releaseDisplay(app);
    }

    private void sleep(long millis) {
        // An interrupt or other error is logged and the sleep ends early.
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            log.error("Error in sleep", e);
        }
    }

    public void releaseDisplay(App app) {
        displayController.releaseDisplay(app);
    }

    public void showMessageInDisplay(App app, String message, String extraInfo) {
        displayController.showMessage(app, message, extraInfo);
    }

    public void showMessageInDisplayTillTime(App app, String message, String extraInfo, long displayMessageTime) {
        displayController.showMessageTillTime(app, message, extraInfo, displayMessageTime);
    }


    /**
     * Display message in display based on ILDisplayMessage model command.
     *
     * @param app       Application
     * @param ilMessage IL service display message model.
     */
    public void showMessageByCommand(App app, ILDisplayMessageModel ilMessage) {
        displayController.showMessageByCommand(app, ilMessage);
    }

    public void showMessageInDisplay(App app, String message) {
        displayController.showMessage(app, message, "");
    }


    /**
     * Synchronized so that gate requests open the gate one at a time.
     */
    public synchronized String getOpenGateResponse(ValidationResult validationResult) {
        // A null or empty ticket number sends a watchdog event with the request as JSON and
        // returns INVALID_REQUEST without touching the gate.
        if (CommonUtil.isNullOrEmpty(validationResult.getTicketNumber())) {
            log.info("{}:: Invalid input due to empty ticket number in request {}", validationResult.getTicketNumber(), validationResult);
            watchDogClient.sendEvent(
                    Service.GATE.label,
                    "Invalid input due to empty ticket number",
                    JsonUtil.toJson(validationResult));
            return Command.INVALID_REQUEST;
        }
        openGate(validationResult);
        // Returns at once; the real acknowledgement arrives later through the listener.
        return Constants.ACK_NO_RESPONSE;
    }

    private void openGate(ValidationResult validationResult) {
        IS_GATE_OPEN = true;
        showValidTicketDisplay(validationResult);
        log.info("Sending signal to gate for the ticket input: {} at time: {}", validationResult.getTicketNumber(), OffsetTime.now());
        if (Constants.IS_RASPBERRY_DEVICE) {
            // A null count counts as one passenger. The counter is raised before any signal is
            // sent, so acknowledgements that arrive during the loop find it positive. Example: a
            // count of 3 sends three signals, with a 100 ms pause after each.
            int passengerCount = validationResult.getPassengerCount() == null ? 1 : validationResult.getPassengerCount();
            acknowledgementLimitCounter.addAndGet(passengerCount);
            IntStream.range(0, passengerCount).forEach(index -> {
                gateController.sendSignalToOpenGate(gateStatusListener, validationResult);
                sleep(100L);
            });
            // The auto-close timer is scheduled only after all open signals have been sent.
            triggerOutOfServiceOnAutoClose();
            displayController.triggerUpdateDisplayMessage();
        }
    }

    private void triggerOutOfServiceOnAutoClose() {
        // Gives 6000 ms or 30000 ms.
        final int delay = (isNewGate ? 6 : 30) * 1000;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                IntegrationService.IS_GATE_OPEN = false;
                Boolean status = gateController.getIsUnPaidSensorStatusForOutOfService();
                log.info("Trigger Out of service Auto close :{}", status);
                // If the sensor reports out of service, monitoring starts with the placeholder
                // ticket id NOT-PROCESSED.
                if (Boolean.TRUE.equals(status)) {
                    OutOfServiceHandler.getInstance().startMonitoring("NOT-PROCESSED");
                }
                displayController.updateDisplayMessage(Constants.SCANNER_READY);
                displayController.releaseDisplay(App.QR);
                // Cancelling here ends this timer's thread after its single run.
                timer.cancel();
            }
        }, delay);
        // Registered under App.QR whatever the ticket's app, so only a cancel for App.QR removes
        // it.
        registerOutOfServiceTimer(App.QR, timer);
    }

    private synchronized void registerOutOfServiceTimer(App app, Timer timer) {
        // Registering a new timer cancels the previous one, so only the latest opening's
        // auto-close can fire.
        if (outOfServiceReleaseTimer.containsKey(app)) {
            outOfServiceReleaseTimer.get(app).cancel();
        }
        outOfServiceReleaseTimer.put(app, timer);
    }

    private synchronized void cancelOutOfServiceTimer(App app) {
        // Does nothing when no timer is registered for the app.
        if (outOfServiceReleaseTimer.containsKey(app)) {
            outOfServiceReleaseTimer.get(app).cancel();
            outOfServiceReleaseTimer.remove(app);
        }
    }

    private void showValidTicketDisplay(ValidationResult validationResult) {
        String extraInfo = validationResult.getMessage() != null ? validationResult.getMessage() : "";
        String message;
        // The message depends on the gate's configured direction. A null ticket message becomes an
        // empty extra line, and the display holds it for 30000 ms.
        if (config.isEntryGate()) {
            message = Constants.VALID;
        } else {
            message = Constants.VALID_EXIT;
        }
        log.info("Display message : {} and extra info : {} ", message, extraInfo);
        showMessageInDisplayTillTime(validationResult.getApp(), message, extraInfo, 30 * 1000);
    }


    /**
     * Reports whether the QR unpaid sensor is blocked and shows the matching display message.
     *
     * @param unPaidSensorModelRequest unpaid sensor status request
     * @return JSON response with "NO" when blocked, otherwise "OK"
     */
    public String unPaidSensorStatus(IlServiceRequest<ILUnPaidSensorModel> unPaidSensorModelRequest) {
        // The display is updated first; a blocked sensor then gives FAILURE_RESPONSE and a clear
        // one SUCCESS_RESPONSE, wrapped as JSON by the mapper.
        boolean sensorBlockedStatus = gateController.getIsUnPaidSensorStatus();
        log.info("UnPaid sensor block status :: {}", sensorBlockedStatus);
        String commandResponse;
        displayController.unpaidSensorBlockMessage(App.QR, sensorBlockedStatus);
        if (Boolean.TRUE.equals(sensorBlockedStatus)) {
            commandResponse = Command.FAILURE_RESPONSE;
        } else {
            commandResponse = Command.SUCCESS_RESPONSE;
        }
        return JsonUtil.toJson(QRRequestResponseMapper.getUnpaidSensorModelResponse(config, commandResponse, unPaidSensorModelRequest));
    }
}
