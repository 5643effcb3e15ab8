/*
 * Gate driver in which the ECU can only open the gate: opening drives the gate pin low, then high
 * about 100 ms later, and stores the ticket, while closing only logs. When the base listener sees
 * a high acknowledgment pin, scheduleAckResponse waits the configured delay and reports the stored
 * ticket to the registered GateStatusListener with SOURCE_FROM_ACK. A lazily created singleton;
 * its constructor drives the gate pin high after the base constructor has provisioned the sensor
 * and ack input pins.
 */
package com.melbevan.ecu.il.out;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.util.Constants;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.wiringpi.Gpio;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GateOpenController extends GateController {
    private static final Logger log = LoggerFactory.getLogger(GateOpenController.class);

    private static GateOpenController instance;

    private GateOpenController(final Config config) {
        super(config);
        Gpio.pinMode(config.getGatePin(), Gpio.OUTPUT);
        Gpio.digitalWrite(config.getGatePin(), 1);
    }

    /**
     * Construction failures are logged and null is returned, so callers get null until a later
     * call succeeds.
     */
    public static synchronized GateOpenController getInstance() {
        try {
            if (instance == null) {
                instance = new GateOpenController(Config.getInstance());
            }
        } catch (Exception e) {
            log.info("GateController:: Error in instance creation", e);
        }
        return instance;
    }

    @Override
    public void sendSignalToOpenGate(final GateStatusListener gateStatusListener, final ValidationResult request) {
        // Stored before the try, so a null listener throws before any pin is touched.
        setGateStatusListener(gateStatusListener);
        try {
            log.info("{}::{} Sending signal to GPIO PIN:{} to open gate", request.getApp(), request.getTicketNumber(), config.getGatePin());
            log.info("{}::{} Ack pin configured at: {}", request.getApp(), request.getTicketNumber(), config.getAckPin());
            int gatePin = config.getGatePin();
            // Low for 100 ms, then back high, forms the open pulse; a sleep error is only logged,
            // and the pin still ends high.
            sendPulseToPin(gatePin,0);
            sleep(100);

            sendPulseToPin(gatePin,1);
            // The ticket stored here is the one a later ack reports.
            monitorPassengerCrossAcknowledgment(request);

            sendGateSignal();
        } catch (Exception e) {
            log.info("Error while sending signal to open gate",e);
        }
    }

    @Override
    public void sendSignalToCloseGate(final ValidationResult request) {
        log.info("Integration layer configured for OLD gates, and the ecu has no control to close the flap");
    }

    @Override
    public void monitorPassengerCrossAcknowledgment(final ValidationResult request) {
        log.info("Ticket :{}. Waiting for acknowledgement ", request.getTicketNumber());
        validationResult.set(request);
    }

    @Override
    public void scheduleAckResponse(final AtomicReference<ValidationResult> validationResult) {
        // The ticket is read when the ack arrives, not when the timer fires, so a newer open
        // within the delay does not change which ticket is reported.
        final ValidationResult ticketRequest = validationResult.get();
        Timer timer = new Timer();
        // One-shot Timer that cancels itself after running so its thread ends; if no listener was
        // ever set, the ack is dropped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(Objects.nonNull(gateStatusListener)) {
                    log.info("{}:{} Ack received and sending response at pin:{}", ticketRequest.getApp(), ticketRequest.getTicketNumber(), config.getAckPin());
                    gateStatusListener.onAckReceived(ticketRequest, Constants.SOURCE_FROM_ACK);
                }
                timer.cancel();
            }
        }, config.getAckPinListenDelayMillis());
        log.info("scheduleAckResponse completed");
    }

    @Override
    public void addListeners() {
        // Both inputs use pull-down, so an unconnected pin reads low; the names given here are
        // what the base listener matches on.
        GpioPinDigitalInput sensorBlockStatusPin = GpioPinController.provisionDigitalInputPin(
                        GpioPinController.getPin(config.getUnPaidSensorBlockPin()),
                        Constants.UN_PAID_SENSOR_BLOCK, PinPullResistance.PULL_DOWN);
        GpioPinDigitalInput acknowledgmentStatusPin = GpioPinController.provisionDigitalInputPin(
                GpioPinController.getPin(config.getAckPin()),
                Constants.GATE_ACK_SIGNAL,PinPullResistance.PULL_DOWN);
        // True asks for the pins to be unexported when the GPIO controller shuts down.
        sensorBlockStatusPin.setShutdownOptions(Boolean.TRUE);
        acknowledgmentStatusPin.setShutdownOptions(Boolean.TRUE);
        // One listener call covers both pins; array order does not matter because dispatch goes by
        // pin name.
        GpioPinDigitalInput[] gpioPinDigitalInputs = new GpioPinDigitalInput[2];
        gpioPinDigitalInputs[0] = acknowledgmentStatusPin;
        gpioPinDigitalInputs[1] = sensorBlockStatusPin;
        GpioPinController.addListener(listener, gpioPinDigitalInputs);
    }
    
    private void sendGateSignal() {
        log.info("Show GREEN or RED light in display {}", "code commented");
    }

    private void showValidSignalInGate(final boolean isValid) {
		if (isValid) {
			sendPulseToPin(13,1);
		} else {
			sendPulseToPin(14,1);
		}
	}

	private void hideSignalInGate(final boolean isValid) {
		if (isValid) {
			sendPulseToPin(13,0);
		} else {
			sendPulseToPin(14,0);
		}
	}

    /**
     * An interrupt ends the wait early and is only logged, so the caller carries on.
     */
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            log.error("Error in gate pin pulse sleep",e);
        }
    }
}
