/*
 * Drives a JavaFX display and a GPIO display pin for several apps: each show call pulls the
 * display pin low to reserve the display, posts new text to the JavaFX thread, and schedules a
 * per-app Timer that later raises the pin and swaps in a scanner ready or error message. Timers
 * live in a static map keyed by app; scheduling a new one cancels the old one, and a fired timer
 * acts only if it is still the one in the map. A background task polls a listener pin every ten
 * seconds, which can reserve the display under App.DISPLAY, and in flap control mode it holds two
 * fixed pins at set levels. The singleton must be built with getInstance(args) before the
 * no-argument getInstance works.
 */
package com.melbevan.ecu.il.out;

import com.melbevan.ecu.display.EcuDisplayLauncher;
import com.melbevan.ecu.display.constant.DisplayPresenterConstants;
import com.melbevan.ecu.display.listener.DisplayInteractor;
import com.melbevan.ecu.display.model.DisplayModel;
import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.model.ilclient.ILDisplayMessageModel;
import com.melbevan.ecu.il.service.IntegrationService;
import com.melbevan.ecu.il.util.Constants;
import com.pi4j.wiringpi.Gpio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayController {

    private static final Logger log = LoggerFactory.getLogger(DisplayController.class);

    private static DisplayController instance;
    private final DisplayInteractor displayInteractor;
    private final Config config;

    /**
     * One pending release timer per app, removed on release or replaced by a newer message; the
     * monitor task checks its size before dropping a listener-pin reservation.
     */
    private static final Map<App, Timer> displayReleaseTimer = new EnumMap<>(App.class);

    /**
     * Set while the listener pin holds the display, so the monitor releases only a reservation it
     * made itself.
     */
    private static volatile boolean isLVTReservedDisplay = false;

    /**
     * True after a blocked unpaid-sensor request; a later unblocked request restores the scanner
     * message only while this is true.
     */
    private static volatile Boolean isLastSensorBlockHigh = false;

    /**
     * Message shown once a timer frees the display; it is either SCANNER_READY or SCANNER_ERROR,
     * as set in changeDisplayMessage.
     */
    private static String LAST_SCANNER_MESSAGE = Constants.SCANNER_READY;

    private DisplayController(final String[] args, final Config config) {

        this.config = config;
        // With new flap control, the launcher gets an extra isScreenRotated=true argument ahead of
        // the caller's arguments.
        String[] displayArguments = config.isNewFlapControlNeeded()?getDisplayRotateArgs(args): args;
        this.displayInteractor = EcuDisplayLauncher.main(displayArguments);
        // Making scanner ready before if anything left behind fresh display
		Platform.runLater(() -> displayInteractor.changeTextMsgs(new DisplayModel("", "", DisplayPresenterConstants.MAKING_SCANNER_READY)));
        log.info("Display message changed to {}", DisplayPresenterConstants.MAKING_SCANNER_READY);

        // Make the display pin high at startup
        GpioPinController.releaseDisplayInitially(config.getDisplayPcbPin());

        // Display changes go through Platform.runLater because JavaFX nodes must be changed on the
        // FX application thread.
        Platform.runLater(() -> displayInteractor.setCurrentStationName(config.getStationName()));
        log.info("Station Name updated in display");
        
        // Started last, so the first poll, which runs at once, comes after the display pin was
        // raised at startup.
        addToDisplayMonitoringPin();
    }

    /**
     * The first call builds the singleton from the launch arguments and the global Config; later
     * calls ignore args and return the same instance.
     */
    public static synchronized DisplayController getInstance(final String[] args) {
        if (instance == null) {
            instance = new DisplayController(args, Config.getInstance());
        }
        return instance;
    }

    /**
     * Throws a RuntimeException until getInstance(args) has created the instance.
     */
    public static DisplayController getInstance() {
        if (instance == null) {
            throw new RuntimeException("Called get instance before initializing it");
        }
        return instance;
    }

    /**
     * Only logs whether the launcher returned an interactor; it sets nothing up.
     */
    public void initialize() {
        if (displayInteractor == null) {
            log.info("Display initializing failed");
        } else {
            log.info("Display initialized successfully");
        }
    }

    /**
     * An INVALID status keeps the display reserved for the error delay, and any other status for
     * the PCB pulse time. The pin goes low, the timer is scheduled, and then the text is posted;
     * when the timer fires it releases the pin and replaces the text with the scanner message.
     */
    public synchronized void showMessage(final App app, final String status, String extraInfo) {
        long pulseDelayInMillis = (Constants.INVALID.equals(status)) ? config.getErrorMessageDelayInMilliSecs()
                : config.getDisplayPcbTimeInMilliSecs();
        GpioPinController.reserveDisplay(app, config.getDisplayPcbPin());
        scheduleDisplayReleaseTimer(app, pulseDelayInMillis, status);
       Platform.runLater(
				() -> displayInteractor.changeTextMsgs(new DisplayModel("Source", "Destination", status,
						extraInfo)));
    }

    /**
     * Like showMessage, but it always uses the error delay and takes all four text fields from the
     * command model.
     */
    public synchronized void showMessageByCommand(final App app, ILDisplayMessageModel displayMessageModel) {
        long pulseDelayInMillis = config.getErrorMessageDelayInMilliSecs();
        GpioPinController.reserveDisplay(app, config.getDisplayPcbPin());
        scheduleDisplayReleaseTimer(app, pulseDelayInMillis, displayMessageModel.getStatus());
       Platform.runLater(
				() -> displayInteractor.changeTextMsgs(new DisplayModel(displayMessageModel.getSourceStation(),
						displayMessageModel.getDestinationStation(), displayMessageModel.getStatus(), displayMessageModel.getExtraInfo())));
    }

    /**
     * The caller picks the hold time in milliseconds instead of using the configured delays.
     */
    public synchronized void showMessageTillTime(final App app, final String status,String extraInfo, final long displayMessageTime) {
        GpioPinController.reserveDisplay(app, config.getDisplayPcbPin());
        scheduleDisplayReleaseTimer(app, displayMessageTime, status);
        Platform.runLater(
                () -> displayInteractor.changeTextMsgs(new DisplayModel("Source", "Destination", status,
                        extraInfo)));
    }

    /**
     * Raises the display pin and drops the app's pending timer, so that timer cannot fire its
     * release later.
     */
    public synchronized void releaseDisplay(final App app) {
        log.info("Releasing display for the app: {}", app.label);
        GpioPinController.releaseDisplay(app, config.getDisplayPcbPin());
        cancelDisplayReleaseTimer(app);
    }

    /**
     * SCANNER_ERROR is kept as the remembered message, and any other status, such as INVALID,
     * turns it into SCANNER_READY before it is shown.
     */
    private void changeDisplayMessage(final App app, final String displayStatus) {
        LAST_SCANNER_MESSAGE = Constants.SCANNER_ERROR.equals(displayStatus)? Constants.SCANNER_ERROR :Constants.SCANNER_READY;
        log.info("Last Scanner message :{}",LAST_SCANNER_MESSAGE);
    	updateDisplayMessage(LAST_SCANNER_MESSAGE);
    }

    private void scheduleDisplayReleaseTimer(App app, long pulseDelayInMillis, String displayStatus) {
        // Each message gets its own Timer and thread. A timer that a newer message or a release
        // has replaced while it was starting does nothing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DisplayController.this) {
                    // Callers hold this lock across schedule and register, so even a zero delay
                    // finds its own timer registered by the time this check runs.
                    if (displayReleaseTimer.get(app) == timer) {
                        // The pin is released first, then the text changes to the scanner message
                        // derived from this message's status.
                        releaseDisplay(app);
                        changeDisplayMessage(app, displayStatus);
                    }
                }
            }
        }, pulseDelayInMillis);
        registerDisplayReleaseTimer(app, timer);
    }

    /**
     * Cancels any earlier timer for the app, so only the newest message decides when the display
     * frees.
     */
    private void registerDisplayReleaseTimer(App app, Timer timer) {
        if (displayReleaseTimer.containsKey(app)) {
            displayReleaseTimer.get(app).cancel();
        }
        displayReleaseTimer.put(app, timer);
    }

    /**
     * Does nothing when the app has no pending timer.
     */
    private void cancelDisplayReleaseTimer(App app) {
        if (displayReleaseTimer.containsKey(app)) {
            displayReleaseTimer.get(app).cancel();
            displayReleaseTimer.remove(app);
        }
    }

    /**
     * A single-thread scheduler runs the first poll at once and then every 10 seconds.
     */
    private void addToDisplayMonitoringPin() {
        Executors.newScheduledThreadPool(1).scheduleAtFixedRate(() -> {
            // A high listener pin reserves the display under App.DISPLAY. The app timers are read
            // under the lock that the apps change them under.
            synchronized (this) {
                // A high pin repeats the reserve on every poll. Release waits until the pin is low
                // and no app timer is pending: for example, a low pin while a QR timer is running
                // keeps the display reserved until a later poll finds the map empty.
                if (Gpio.digitalRead(config.getDisplayPcbListenerPin()) == 1) {
                    log.info("Display monitoring PIN STATE HIGH at {}", config.getDisplayPcbListenerPin());
                    isLVTReservedDisplay = true;
                    GpioPinController.reserveDisplay(App.DISPLAY, config.getDisplayPcbPin());
                } else if (isLVTReservedDisplay && displayReleaseTimer.size() == 0) {
                    GpioPinController.releaseDisplay(App.DISPLAY, config.getDisplayPcbPin());
                    isLVTReservedDisplay = false;
                }
            }

            // Flap control display pins
            if (config.isNewFlapControlNeeded() && !config.isNewGateOldBoard()) {
                // Pins 3 and 2 are fixed numbers, not taken from config: pin 3 read low is
                // switched to output and driven high, and pin 2 read high is driven low.
                if (Gpio.digitalRead(3)==0){
                    log.info("GPIO 3 pulse low. send pulse high for display");
                    Gpio.pinMode(3,Gpio.OUTPUT);
                    Gpio.digitalWrite(3,1);
                    Gpio.digitalWrite(3,1);
                }
                if (Gpio.digitalRead(2)==1){
                    log.info("GPIO 2 pulse high. send pulse low for display");
                    Gpio.digitalWrite(2,0);
                }

            }

        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * A blocked sensor shows its message with the normal PCB timing; an unblock restores the last
     * scanner message once per blocked episode, so repeated unblocked calls do nothing.
     */
    public synchronized void unpaidSensorBlockMessage(App app, Boolean sensorBlocked) {
        if(Boolean.TRUE.equals(sensorBlocked))
        {
            isLastSensorBlockHigh = true;
            showMessage(app, Constants.SENSOR_BLOCKED_DISPLAY_MSG,"");
            log.info("Unpaid Sensor Block Request ::HIGH");
        }
        else if (Boolean.TRUE.equals(isLastSensorBlockHigh))
        {
            isLastSensorBlockHigh = false;
        	changeDisplayMessage(app,LAST_SCANNER_MESSAGE);
            log.info("Unpaid Sensor Block Request ::LOW");
        }

    }

    /**
     * Posts text only, without touching the display pin or timers; it can be called from any
     * thread because the change is queued onto the FX thread.
     */
    public void updateDisplayMessage(String message) {
		 Platform.runLater(
	                () -> displayInteractor.changeTextMsgs(new DisplayModel("Source", "Destination",
	                        message)));
    }

    /**
     * Example: args {a, b} become {isScreenRotated=true, a, b}.
     */
    private String[] getDisplayRotateArgs(final String[] args) {
        List<String> arguments = new ArrayList<>();
        arguments.add("isScreenRotated=true");
        arguments.addAll(Arrays.asList(args));
        String[] displayArguments = new String[arguments.size()];
        arguments.toArray(displayArguments);
        return displayArguments;
    }

    /**
     * After 2000 ms this shows PASS_GATE if the gate is flagged open, and otherwise the remembered
     * scanner message; the timer cancels itself after one run so its thread ends.
     */
    public void triggerUpdateDisplayMessage() {
        int delay = 2000;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (IntegrationService.IS_GATE_OPEN) {
                    log.info("Display Release Timer available");
                    updateDisplayMessage(DisplayPresenterConstants.PASS_GATE);
                } else {
                    changeDisplayMessage(App.QR,LAST_SCANNER_MESSAGE);
                }
                timer.cancel();
            }
        }, delay);
    }
}
