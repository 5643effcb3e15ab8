package com.melbevan.ecu.il.out;

import com.melbevan.ecu.il.configuration.Config;
import com.melbevan.ecu.il.model.ilclient.ValidationResult;
import com.melbevan.ecu.il.util.Constants;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.PinPullResistance;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that drives the gate flap by toggling: each open request sends either the open or the
 * close pulse pattern, depending on whether a call count shared by the class is odd or even.
 */
public class NipponGateFlapController extends GateController {

    private static final Logger log = LoggerFactory.getLogger(NipponGateFlapController.class);
    private static NipponGateFlapController instance;
    private final static AtomicInteger nipponGateCounter = new AtomicInteger(0);

    private NipponGateFlapController(Config config) {
        super(config);
        //Initiate the new gate pins close and open.
        List<Integer> newGatePins = config.getNewGateOpenAndClosePinNos();
        newGatePins.forEach(this::initOutPins);
        if (!config.isNewGateOldBoard()) {
            // In new gate with news boards, device bootstrapping should be completed.
            newGatePins.forEach(pin -> sendPulseToPin(pin, 0));
            // Initiate and bootstrap new gate device's tamper
            List<Integer> newGateSupportPins =  List.of(2, 3, 21);
                    // withCounter pairs each pulse with its position, so pin 2 gets 0, pin 3 gets
                    // 1 and pin 21 gets 0. Both lists must keep the same length and order.
                    List.of(0, 1, 0).forEach(withCounter((index, pulse) -> {
                        initOutPins(newGateSupportPins.get(index));
                        sendPulseToPin(newGateSupportPins.get(index), pulse);
                    }));

        }
    }

    /**
     * Synchronized so concurrent callers cannot build two controllers. If construction throws, the
     * error is only logged and null is returned, and the next call tries again.
     */
    public synchronized static NipponGateFlapController getInstance() {
        try {
            if (instance == null) {
                instance = new NipponGateFlapController(Config.getInstance());
            }
        } catch (Exception e) {
            log.info("GateController:: Error in instance creation", e);
        }
        return instance;
    }

    @Override
    public void sendSignalToOpenGate(GateStatusListener gateStatusListener, ValidationResult ticketRequest) {
        setGateStatusListener(gateStatusListener);
        // The counter is static and never reset. The first call opens (1 is odd), the second
        // closes (2), the third opens again. Every call flips the state, so the counter stays in
        // step with the flap only if each call actually moves it.
        var currentCount = nipponGateCounter.incrementAndGet();
        log.info("New Gate Current count :{}", currentCount);
        if (config.isNewGateOldBoard()) {
            newGateOldBoardSendSignal(currentCount);
        } else {
            newGateNewBoardSendSignal(currentCount);
        }

    }

    private void newGateNewBoardSendSignal(int currentCount) {
        // Open, Close and Tamper pins has Direction and Flap signals for Opening and Closing the gate.
        List<Integer> gatePins = config.getNewGateOpenAndClosePinNos();
            //Open the gate when current count of nippon gate counter is odd.
        if (currentCount%2!=0) {
            iterateSendSignal(List.of(1, 1, 0), gatePins);
        } else {
            //Close the gate when current count of nippon gate counter is even.
            iterateSendSignal(List.of(0, 1, 1), gatePins);
        }
        // Blocks the calling thread for 600 ms so the pulse pattern is held before all pins are
        // reset.
        sleep(600L);
        //After completion of flap opening/closing then send pulse/signal of all pins to `ZERO` for new gate.
        iterateSendSignal(List.of(0, 0, 0), gatePins);

    }

    private void newGateOldBoardSendSignal(int currentCount) {
        List<Integer> gatePins = config.getNewGateOpenAndClosePinNos();
        //Open the gate when current count of nippon gate counter is odd.
        if (currentCount%2!=0) {
            iterateSendSignal(List.of(0, 0, 1), gatePins);
        } else {
            //Close the gate when current count of nippon gate counter is even.
            iterateSendSignal(List.of(1, 0, 0), gatePins);
        }
        // The old board uses inverted levels: it is held for 600 ms and then rests at one instead
        // of zero.
        sleep(600L);
        //After completion of flap opening/closing then send pulse/signal of all pins to `ONE` for new gate old board.
        iterateSendSignal(List.of(1, 1, 1), gatePins);
    }

    private void iterateSendSignal(List<Integer> pulses, List<Integer> gatePins) {
        // Pulses are matched to pins by position, so gatePins needs at least as many entries as
        // pulses or get(index) throws.
        pulses.forEach(withCounter((index, pulse) -> sendPulseToPin(gatePins.get(index), pulse)));
    }

    /**
     * Returns a consumer that passes a zero-based running index with each item. The counter lives
     * inside the returned consumer, so each list needs a fresh one. Reusing it would continue from
     * the last index.
     */
    private static <T> Consumer<T> withCounter(BiConsumer<Integer, T> consumer) {

        var counter = new AtomicInteger(0);
        return item -> consumer.accept(counter.getAndIncrement(), item);
    }
    @Override
    public void sendSignalToCloseGate(ValidationResult ticketRequest) {
        //Not required.
    }

    @Override
    public void monitorPassengerCrossAcknowledgment(ValidationResult ticketRequest) {
        //Not implemented.
    }

    @Override
    public void scheduleAckResponse(AtomicReference<ValidationResult> validationResult) {

    }

    @Override
    public void addListeners() {
        //Add events to existing gate un-paid sensor block.
        GpioPinDigitalInput sensorBlockStatusPin =  GpioPinController.provisionDigitalInputPin(GpioPinController.getPin(config.getNewGateUnPaidSensorBlockPin()), Constants.UN_PAID_SENSOR_BLOCK,PinPullResistance.PULL_DOWN);
        sensorBlockStatusPin.setShutdownOptions(true);
        GpioPinDigitalInput[] gpioPinDigitalInputs = {sensorBlockStatusPin};
        GpioPinController.addListener(listener, gpioPinDigitalInputs);
    }

    /**
     * An interruption ends the wait early. It is logged, and the caller carries on with the pin
     * reset.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e1) {
            log.error("Exception in sleep", e1);
        }
    }
}
