// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.io.gpio;

import com.pi4j.io.gpio.event.GpioPinDigitalStateChangeEvent;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;
import com.pi4j.wiringpi.Gpio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GpioPinDigitalInput {

    private final Pin pin;
    private final String name;
    final List<GpioPinListenerDigital> listeners = new CopyOnWriteArrayList<>();
    private int lastValue;

    GpioPinDigitalInput(Pin pin, String name) {
        this.pin = pin;
        this.name = name;
        this.lastValue = Gpio.digitalRead(pin.getAddress());
    }

    public String getName() {
        return name;
    }

    public void setShutdownOptions(Boolean unexport) {
    }

    /**
     * Tells the listeners when the pin's file holds another value than at the last look.
     */
    void poll() {
        int value = Gpio.digitalRead(pin.getAddress());
        if (value != lastValue) {
            lastValue = value;
            GpioPinDigitalStateChangeEvent event = new GpioPinDigitalStateChangeEvent(this, value == 1 ? PinState.HIGH : PinState.LOW);
            listeners.forEach(listener -> listener.handleGpioPinDigitalStateChangeEvent(event));
        }
    }
}
