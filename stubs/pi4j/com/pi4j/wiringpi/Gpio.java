// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.wiringpi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Gpio {

    public static final int OUTPUT = 1;

    private static final Path DIRECTORY = Path.of(System.getProperty("gpio.dir", "gpio"));

    public static void pinMode(int pin, int mode) {
    }

    public static void digitalWrite(int pin, int value) {
        try {
            Files.createDirectories(DIRECTORY);
            Files.writeString(DIRECTORY.resolve(String.valueOf(pin)), value == 0 ? "0" : "1");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 0 for a pin whose file is absent.
     */
    public static int digitalRead(int pin) {
        try {
            return Files.readString(DIRECTORY.resolve(String.valueOf(pin))).trim().equals("1") ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
