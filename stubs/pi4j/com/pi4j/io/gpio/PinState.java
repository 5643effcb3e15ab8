// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.io.gpio;

public enum PinState {
    LOW, HIGH;

    public boolean isHigh() {
        return this == HIGH;
    }

    public boolean isLow() {
        return this == LOW;
    }
}
