/*
 * Static wrapper around one shared pi4j GpioController for provisioning input pins, attaching
 * listeners and switching the display pin. The display is reserved by driving its pin low and
 * released by driving it high. Each switch provisions the pin as an output, sets the level and
 * unprovisions it, so the next switch can provision it again. Failures in these switches are
 * logged rather than thrown.
 */
package com.melbevan.ecu.il.out;

import com.melbevan.ecu.il.model.ilclient.App;
import com.melbevan.ecu.il.util.Constants;
import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GpioPinController {
    private static final Logger log = LoggerFactory.getLogger(GpioPinController.class);

    /**
     * Obtained once when the class loads and shared by every method.
     */
    private static final GpioController gpioController = GpioFactory.getInstance();

    private GpioPinController() {
    }

    /**
     * Low means reserved; the app is used only in the log line.
     */
    public static void reserveDisplay(final App app, final int displayPin) {
        try {
            log.info("Making display GPIO-PIN: {} to  Low to reserve display for app: {} ", displayPin, app.label);
            setDisplayPinAsLow(displayPin);
        } catch (Exception e) {
            log.error("Exception::reserveDisplay::", e);
        }
    }

    public static void releaseDisplay(final App app, final int displayPin) {
        try {
            log.info("Making display GPIO-PIN: {} to  High to release for app: {} ", displayPin, app.label);
            setDisplayPinAsHigh(displayPin);
        } catch (Exception e) {
            log.error("Exception::releaseDisplay::", e);
        }
    }

    /**
     * Addresses follow pi4j's RaspiPin numbering.
     */
    public static Pin getPin(final int port) {
        return RaspiPin.getPinByAddress(port);
    }

    /**
     * Takes no app and writes no log line of its own; failures are still logged inside
     * setDisplayPinAsHigh.
     */
    public static void releaseDisplayInitially(final int displayPcbPin){
        setDisplayPinAsHigh(displayPcbPin);
    }

    public static GpioPinDigitalInput provisionDigitalInputPin( final Pin pin,
                                                         final String name,
                                                         final PinPullResistance pinPullResistance){
        return gpioController.provisionDigitalInputPin(pin,name,pinPullResistance);
    }

    private static void setDisplayPinAsHigh(int displayPin) {
        try {
            // Provisioning with initial state HIGH already sets the level; pin.high() sets it
            // again before unprovisionPin frees the pin.
            GpioPinDigitalOutput pin = gpioController.provisionDigitalOutputPin(GpioPinController.getPin(displayPin), Constants.DISPLAY_PCB_OUT_SIGNAL, PinState.HIGH);
            pin.high();
            gpioController.unprovisionPin(pin);
        }catch (Exception e){
            log.error("Set Display pin high.",e);
        }
    }
    public static GpioPinDigitalOutput provisionDigitalOutputPin( final Pin pin,
                                                   final String name,
                                                   final PinState pinState){
        return gpioController.provisionDigitalOutputPin(pin,name,pinState);
    }

    public static void unProvisionPin(GpioPinDigitalOutput pin){
        gpioController.unprovisionPin(pin);
    }

    private static void setDisplayPinAsLow(int displayPin) {
        try {
            // Mirror of setDisplayPinAsHigh with LOW as both the initial state and the written
            // level.
            GpioPinDigitalOutput pin = gpioController.provisionDigitalOutputPin(GpioPinController.getPin(displayPin), Constants.DISPLAY_PCB_OUT_SIGNAL, PinState.LOW);
            pin.low();
            gpioController.unprovisionPin(pin);
        }catch (Exception e){
            log.error("Set Display pin low.",e);
        }
    }

    /**
     * Registers the one listener for every pin in the array.
     */
    public static void addListener(GpioPinListenerDigital listener,
                            GpioPinDigitalInput[] gpioPinDigitalInputs){
        gpioController.addListener(
                listener, gpioPinDigitalInputs);
    }

}
