// GPIO stand-in (stubs/pi4j), not the pi4j library: a pin is the file gpio/<wiringPi address>
// under the working folder (or -Dgpio.dir), holding 0 or 1. On the gate pi4j-core 1.4 replaces it.
package com.pi4j.io.gpio;

import com.pi4j.io.gpio.event.GpioPinListenerDigital;
import com.pi4j.wiringpi.Gpio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Looks at the files of the inputs that have listeners every 20 ms.
 */
public class GpioController {

    private final List<GpioPinDigitalInput> watchedInputs = new CopyOnWriteArrayList<>();

    GpioController() {
        ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "gpio-stub-poller");
            thread.setDaemon(true);
            return thread;
        });
        poller.scheduleWithFixedDelay(() -> watchedInputs.forEach(GpioPinDigitalInput::poll), 20, 20, TimeUnit.MILLISECONDS);
    }

    public GpioPinDigitalInput provisionDigitalInputPin(Pin pin, String name, PinPullResistance pinPullResistance) {
        return new GpioPinDigitalInput(pin, name);
    }

    public GpioPinDigitalOutput provisionDigitalOutputPin(Pin pin, String name, PinState pinState) {
        Gpio.digitalWrite(pin.getAddress(), pinState.isHigh() ? 1 : 0);
        return new GpioPinDigitalOutput(pin);
    }

    public void unprovisionPin(GpioPinDigitalOutput... pins) {
    }

    public void addListener(GpioPinListenerDigital listener, GpioPinDigitalInput... pins) {
        for (GpioPinDigitalInput pin : pins) {
            pin.listeners.add(listener);
            watchedInputs.add(pin);
        }
    }
}
