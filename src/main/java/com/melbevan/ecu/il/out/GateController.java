/*
 * Base for gate drivers. Subclasses pulse the gate pin, store the ticket in progress and register
 * GPIO inputs, while this class holds the shared listener that routes pin events. An unpaid-sensor
 * event updates a static blocked flag, and a high acknowledgment event hands the stored
 * ValidationResult to the subclass's scheduleAckResponse. The constructor calls the abstract
 * addListeners, so a subclass override runs before that subclass's own constructor body.
 */
package com.melbevan.ecu.il.out;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.service.OutOfServiceHandler;
import com.melbevan.ecu.il.util.Constants;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;
import com.pi4j.wiringpi.Gpio;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GateController {
    private static final Logger log = LoggerFactory.getLogger(GateController.class);

    protected GateStatusListener gateStatusListener;
    protected final Config config;
    /**
     * Static, so every controller instance shares one sensor state; it is written from the pin
     * listener.
     */
    protected static volatile boolean isUnPaidSensorStatus = Boolean.FALSE;
    /**
     * Ticket awaiting acknowledgment: subclasses set it when a gate opens, and the ack handler
     * reads it.
     */
    protected static AtomicReference<ValidationResult> validationResult = new AtomicReference<>();
    protected static AtomicReference<LocalDateTime> gateDisplaySignalTime = new AtomicReference<>(LocalDateTime.now());

    protected GateController(final Config config) {
        this.config = config;
        addListeners();
    }

    public abstract void sendSignalToOpenGate(final GateStatusListener gateStatusListener, final ValidationResult request);

    public abstract void sendSignalToCloseGate(final ValidationResult request);

    public abstract void monitorPassengerCrossAcknowledgment(final ValidationResult request);

    public abstract void scheduleAckResponse(final AtomicReference<ValidationResult> validationResult);

    public abstract void addListeners();

    /**
     * Rejects null with IllegalArgumentException; the field stays unset until the first call.
     */
    public void setGateStatusListener(final GateStatusListener gateStatusListener) {
        if (Objects.isNull(gateStatusListener)) {
            throw new IllegalArgumentException("GateStatusListener object should not be null.");
        }

        this.gateStatusListener = gateStatusListener;
    }

    /**
     * Dispatches on the pin name given at provisioning; exceptions are logged so they do not
     * propagate out of the event callback.
     */
    GpioPinListenerDigital listener = event -> {
        try {
                String pinName = event.getPin().getName();
                boolean isLow = event.getState().isLow();
                boolean isHigh = event.getState().isHigh();
                if (Constants.UN_PAID_SENSOR_BLOCK.equals(pinName)) {
                    sensorBlockOperation(isLow);
                } else if (Constants.GATE_ACK_SIGNAL.equals(pinName)) {
                    AcknowledgmentOperation(isHigh);
                } else {
                    log.info("{}, Pin Name received", pinName);
                }
        } catch (Exception e) {
            log.error("Exception::listener::", e);
        }
    };

    /**
     * Only high ack events trigger a response; low events are ignored.
     */
    private void AcknowledgmentOperation(boolean highPulsePinValue) {
        if (highPulsePinValue) {
            this.scheduleAckResponse(validationResult);
        }
    }

	/**
	 * A low sensor pin first resets out-of-service handling with NOT-PROCESSED. Example: with new
	 * flap control a low pin sets the blocked flag true, and without it a low pin sets the flag
	 * false.
	 */
	private static void sensorBlockOperation(boolean lowPulsePinValue) {
		if(lowPulsePinValue) {
			OutOfServiceHandler.getInstance().resetOperationAfterACK("NOT-PROCESSED");
		}
		// Pin polarity of the unpaid sensor block differs with the flap control configuration
		if (Config.getInstance().isNewFlapControlNeeded()) {
			isUnPaidSensorStatus = lowPulsePinValue;
		}else {
			isUnPaidSensorStatus = !lowPulsePinValue;
		}
        log.info("Sensor Blocked at the pin name:{}, pin value :{}, sensor blocking status :{}",Constants.UN_PAID_SENSOR_BLOCK,lowPulsePinValue,isUnPaidSensorStatus);
	}

    /**
     * Boxed view of the same flag.
     */
    public Boolean getIsUnPaidSensorStatus() {
    	return getIsUnPaidSensorStatusForOutOfService();
    }
    
    public boolean getIsUnPaidSensorStatusForOutOfService() {
        return isUnPaidSensorStatus;
    }
    
    void initOutPins(int pin) {
        Gpio.pinMode(pin, Gpio.OUTPUT);
        Gpio.digitalWrite(pin, 1);
    }
    
    /**
     * Write failures are logged, not thrown, so a pulse sequence goes on after a failed write.
     */
    void sendPulseToPin(final int pin, final int pulse)
    {
    	try {
    		Gpio.digitalWrite(pin, pulse);
            log.info("Pin :{}, Pulse :{} Low to High completed",pin, pulse);
    	}catch (Exception e) {
    		String message = "Send pulse Failed. Pin :" + pin;
    		log.error(message, e);
    	}
    }
}
