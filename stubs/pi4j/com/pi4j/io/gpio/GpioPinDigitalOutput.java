// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.io.gpio;

import com.pi4j.wiringpi.Gpio;

public class GpioPinDigitalOutput {

    private final Pin pin;

    GpioPinDigitalOutput(Pin pin) {
        this.pin = pin;
    }

    public void high() {
        Gpio.digitalWrite(pin.getAddress(), 1);
    }

    public void low() {
        Gpio.digitalWrite(pin.getAddress(), 0);
    }
}
