/*
 * Watches an out-of-service sensor on the old flap gate and, while the sensor reports the gate
 * blocked, keeps pulsing two reset output pins until it clears. startMonitoring restarts a
 * repeating listener on one single-thread scheduler. Each listener run reads the sensor through
 * GateOpenController. When the gate is blocked, the run pulses the pins and starts a repeating
 * validation task on a second scheduler, which pulses again until the sensor clears. Both
 * schedules, the IS_GATE_OUT_OF_SERVICE flag and the auto-stop timers are static, so all callers
 * share one monitoring state; with the new flap control configured, every public entry point does
 * nothing.
 */
package com.melbevan.ecu.il.service;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.out.GateController;
import com.melbevan.ecu.il.out.GateOpenController;
import com.pi4j.wiringpi.Gpio;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler Class to handle Out of service situations.
 * This is only applicable for old flap gate.
 */
public class OutOfServiceHandler {
    private final Config config;
    /**
     * Created lazily by getInstance; the constructor drives the reset pins, so on an old gate the
     * first getInstance call touches the GPIO hardware.
     */
    private static OutOfServiceHandler OUT_OF_SERVICE_HANDLER_INSTANCE;
    private static final Logger log = LoggerFactory.getLogger(OutOfServiceHandler.class);
    private static final String LOG_TAG = "OUT_OF_SERVICE_MONITORING-";
    /**
     * Set true while the sensor reports out of service and false whenever monitoring stops;
     * cancelOutOfServiceListenerByTimer reads it to choose between a delayed and an immediate
     * stop.
     */
    public static volatile boolean IS_GATE_OUT_OF_SERVICE = Boolean.FALSE;
    /**
     * Holds at most one pending auto-stop timer per app; registering a new one cancels and
     * replaces the previous one.
     */
    private static final Map<App, Timer> OUT_OF_SERVICE_TIMERS = new EnumMap<>(App.class);
    /**
     * Handles to the latest scheduled runs, kept so a later stop can cancel them; each scheduler
     * has a single thread, so listener runs happen one after another, as do validation runs.
     */
    private static volatile ScheduledFuture<?> gatePinResetFuture, outOfServiceListenerFuture;
    private static ScheduledExecutorService
            gatePinResetScheduler = Executors.newScheduledThreadPool(1),
            outOfServiceListener = Executors.newScheduledThreadPool(1);
    private final boolean isNewGate;

    public static synchronized OutOfServiceHandler getInstance() {
        if (Objects.isNull(OUT_OF_SERVICE_HANDLER_INSTANCE))
            OUT_OF_SERVICE_HANDLER_INSTANCE = new OutOfServiceHandler(Config.getInstance());
        return OUT_OF_SERVICE_HANDLER_INSTANCE;
    }

    private OutOfServiceHandler(Config config) {
        this.config = config;
        // Read once; when the new flap control is enabled, the pin setup and every public
        // operation below are skipped.
        this.isNewGate = config.isNewFlapControlNeeded();
        //only applicable for old flap gate
        this.initOutPins(config.getOutOfServiceGateResetPin1());
        this.initOutPins(config.getOutOfServiceGateResetPin2());
    }

    /**
     * Initialize the out put pins
     *
     * @param pin pin int value
     */
    private void initOutPins(int pin) {
        if (!isNewGate) {
            Gpio.pinMode(pin, Gpio.OUTPUT);
            // The pins idle high; a reset pulse is a low period followed by a return to high.
            Gpio.digitalWrite(pin, 1);
        }
    }

    /**
     * This service would start the out of service monitoring
     *
     * @param ticketNumber ticket number
     */
    public void startMonitoring(String ticketNumber) {
        if (!isNewGate) {
            log.info("{} service for the ticket number:{} initialized", LOG_TAG, ticketNumber);
            // Stops any earlier monitoring first, so a new ticket restarts the cycle instead of
            // adding a second listener.
            this.initProcess(ticketNumber);
            // Arms a fallback stop in case no acknowledgement arrives, replacing the one armed for
            // an earlier ticket.
            this.autoStopOutOfService();
        }
    }

    /**
     * This would reset the gate after receiving ACK from the client.
     *
     * @param ticketNumber Acknowledgement ticket number
     */
    public void resetOperationAfterACK(String ticketNumber) {
        if (!isNewGate) this.cancelOutOfServiceListenerByTimer(ticketNumber);
    }

    private void initProcess(String ticketNumber) {
        this.stopOutOfServiceListener();
        // The first run is immediate (delay 0), then each run repeats getOutOfServiceListenerDelay
        // seconds after the previous one finishes, until cancelled.
        outOfServiceListenerFuture = outOfServiceListener.scheduleWithFixedDelay(() -> this.initOutOfServiceListener(ticketNumber), 0,
                config.getOutOfServiceListenerDelay(), TimeUnit.SECONDS);
    }

    private Boolean getOutOfServiceSensorStatus() {
        GateController gateController = GateOpenController.getInstance();
        // True means out of service, which is how both callers use it.
        return gateController.getIsUnPaidSensorStatusForOutOfService();
    }

    private void initOutOfServiceListener(String ticketNumber) {
        final var blockingSensorPin = this.config.getUnPaidSensorBlockPin();
        final var resetPin1 = this.config.getOutOfServiceGateResetPin1();
        final var resetPin2 = this.config.getOutOfServiceGateResetPin2();
        log.info("{} checking out of service pin:{} for the ticket number :{}", LOG_TAG, blockingSensorPin, ticketNumber);
        boolean isGateOutOfService = this.getOutOfServiceSensorStatus();
        log.info("{} Pin {} value :{}, for the ticket number :{}", LOG_TAG, blockingSensorPin, isGateOutOfService, ticketNumber);
        if (isGateOutOfService) {
            log.info("{} Gate is in out of service for the ticket number :{}", LOG_TAG, ticketNumber);
            IS_GATE_OUT_OF_SERVICE = Boolean.TRUE;
            // While the sensor stays blocked, every listener run lands here; cancelling the
            // previous validation schedule before creating a new one keeps one pending validation
            // schedule at a time.
            if (Objects.nonNull(gatePinResetFuture)) {
                gatePinResetFuture.cancel(false);
            }
            log.info("{} Initiating {} and {} pin reset pulse process for the ticket number :{}", LOG_TAG,
                    resetPin1, resetPin2, ticketNumber);
            // Pulses at once on detection; the validations scheduled below pulse again after
            // getPinResetInitialDelay seconds and then every getPinResetDelay seconds while the
            // sensor stays blocked.
            this.doResetPins(resetPin1, resetPin2);
            gatePinResetFuture = gatePinResetScheduler.scheduleWithFixedDelay(() -> this.initPinValidations(ticketNumber,
                    blockingSensorPin, resetPin1, resetPin2), config.getPinResetInitialDelay(),
                    config.getPinResetDelay(), TimeUnit.SECONDS);
        } else {
            IS_GATE_OUT_OF_SERVICE = Boolean.FALSE;
            log.info("{} gate is in {} for the ticket number:{}", LOG_TAG, (isGateOutOfService ? "out of service" : "service"),
                    ticketNumber);
            // Cancelling from inside the listener's own run lets this run finish and stops later
            // runs, since cancel(false) does not interrupt.
            this.stopOutOfServiceListener();
        }
    }

    /**
     * Called repeatedly by the pin-reset schedule; a cleared sensor ends the whole monitoring
     * (listener and this schedule), otherwise the pins get another pulse.
     */
    private void initPinValidations(String ticketNumber, int blockingSensorPin, int resetPin1, int resetPin2) {
        boolean isGateOutOfService = this.getOutOfServiceSensorStatus();
        log.info("{} The Pin {}(RED LED) value :{}, for the ticket number :{}", LOG_TAG, blockingSensorPin, isGateOutOfService, ticketNumber);
        if (!isGateOutOfService) {
            IS_GATE_OUT_OF_SERVICE = Boolean.FALSE;
            log.info("{} gate got reset by giving pulses for the ticket number:{} " +
                    "because green light is off now", LOG_TAG, ticketNumber);
            this.stopOutOfServiceListener();
        } else {
            IS_GATE_OUT_OF_SERVICE = Boolean.TRUE;
            this.doResetPins(resetPin1, resetPin2);
        }
    }

    private void doResetPins(int pin1, int pin2) {
        this.sendPulseToOutOfServicePins(pin1, pin2);
    }

    private void cancelOutOfServiceListenerByTimer(String ticketNumber) {
        // After an ACK while out of service, stopping is delayed by getOutOfServiceCancelTime
        // milliseconds so the pulses can continue; otherwise it stops at once. The delayed stop
        // leaves alone a monitoring that a newer ticket has started meanwhile.
        if (IS_GATE_OUT_OF_SERVICE) {
            final var monitoring = outOfServiceListenerFuture;
            var timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    log.info("{} going to cancel Out Of Service monitoring process after {} milliseconds by timer " +
                                    "after ack" +
                                    "because gate went for out of service for the ticket:{}", LOG_TAG,
                            config.getOutOfServiceCancelTime(), ticketNumber);
                    if (monitoring == outOfServiceListenerFuture) {
                        stopOutOfServiceListener();
                    }
                    timer.cancel();
                }
            }, config.getOutOfServiceCancelTime());
        } else {
            log.info("{} cancelling Out Of Service monitoring process without timer " +
                    "because gate was in service for the ticket:{}", LOG_TAG, ticketNumber);
            this.stopOutOfServiceListener();
        }
    }

    /**
     * Serves as the shared stop path: it cancels the listener, then the validation schedule, then
     * clears the flag. It leaves the auto-stop timer pending; when that timer fires,
     * resetOperationAfterACK sees the flag false and calls this again, which only logs and
     * re-cancels.
     */
    private void stopOutOfServiceListener() {
        log.info("{} cancelling  monitoring process", LOG_TAG);
        if (Objects.nonNull(outOfServiceListenerFuture)) {
            outOfServiceListenerFuture.cancel(false);
            log.info("{} cancelled out of service monitoring process", LOG_TAG);
        } else log.info("{} No monitoring process to cancel", LOG_TAG);
        this.stopPinResetProcess();
        IS_GATE_OUT_OF_SERVICE = Boolean.FALSE;
    }

    private void stopPinResetProcess() {
        if (Objects.nonNull(gatePinResetFuture)) {
            log.info("{} Cancelling pin reset service", LOG_TAG);
            gatePinResetFuture.cancel(false);
            log.info("{} cancelled Pin reset service", LOG_TAG);
        } else log.info("{} no Pin reset service to cancel", LOG_TAG);
    }

    /**
     * Both pins go low together, stay low for about 250 ms, then both return high; for example,
     * both pins are set to 0 at time t and back to 1 at t+250 ms. A failed write is logged inside
     * sendPulseToPin and the sequence carries on.
     */
    private void sendPulseToOutOfServicePins(int pin1, int pin2) {
        try {
            this.sendPulseToPin(pin1, 0);
            this.sendPulseToPin(pin2, 0);
            this.sleep(250);
            this.sendPulseToPin(pin1, 1);
            this.sendPulseToPin(pin2, 1);
            log.info("{} Out of service send pulse Low to High completed", LOG_TAG);
        } catch (Exception e) {
            var message = "Out of service send pulse Exception :";
            log.error(message, e);
        }
    }

    private void sendPulseToPin(int pin, int pulse) {
        try {
            Gpio.digitalWrite(pin, pulse);
            log.info("{}, Pin :{}, Pulse :{} Low to High completed", LOG_TAG, pin, pulse);
        } catch (Exception e) {
            var message = "Send Low pulse Failed. Pin :" + pin;
            log.error(message, e);
        }
    }

    /**
     * If the thread is interrupted, the error is logged and the pulse goes on to the high writes
     * early; the interrupt status is not restored.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error("Error in gate pin pulse sleep", e);
        }
    }

    /**
     * This would start a timer to stop the out of service after a certain period if there is no user interaction
     */
    private void autoStopOutOfService() {
        var timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log.info("Auto Stop out of service called");
                // Goes through the acknowledgement path, so with the gate still out of service the
                // stop waits another getOutOfServiceCancelTime milliseconds; otherwise it is
                // immediate.
                resetOperationAfterACK("NOT-PROCESSED");
                timer.cancel();
            }
        }, config.getOutOfServiceAutoStopTime());
        // Always filed under App.QR, so each new monitoring cancels the auto-stop timer of the
        // previous one.
        this.registerOutOfServiceTimer(App.QR, timer);
    }

    private void registerOutOfServiceTimer(App app, Timer timer) {
        this.cancelOutOfServiceTimer(app);
        OUT_OF_SERVICE_TIMERS.put(app, timer);
    }

    /**
     * Cancelling an already finished Timer has no effect, so a timer that has fired and cancelled
     * itself can still be removed here.
     */
    private void cancelOutOfServiceTimer(App app) {
        if (OUT_OF_SERVICE_TIMERS.containsKey(app)) {
            OUT_OF_SERVICE_TIMERS.get(app).cancel();
            OUT_OF_SERVICE_TIMERS.remove(app);
        }
    }
}
