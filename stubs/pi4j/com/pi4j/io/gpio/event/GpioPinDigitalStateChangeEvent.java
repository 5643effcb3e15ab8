// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.io.gpio.event;

import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.PinState;

public class GpioPinDigitalStateChangeEvent {

    private final GpioPinDigitalInput pin;
    private final PinState state;

    public GpioPinDigitalStateChangeEvent(GpioPinDigitalInput pin, PinState state) {
        this.pin = pin;
        this.state = state;
    }

    public GpioPinDigitalInput getPin() {
        return pin;
    }

    public PinState getState() {
        return state;
    }
}
