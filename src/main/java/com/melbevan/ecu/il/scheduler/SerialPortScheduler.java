/*
 * Schedules three serial-port jobs from one lazily created scheduler: a repeating
 * connection-status check that runs the adapter's runnable, a daily key rotation, and a one-shot
 * report of the handshake status to the validator two minutes after it is requested. The first two
 * jobs use static single-thread executors, so a slow run delays the next run of the same job. The
 * report uses its own Timer and reads the adapter's static connection flag. It then pushes that
 * flag along with the first active encryption record.
 */
package com.melbevan.ecu.il.scheduler;

import com.melbevan.ecu.il.adapter.SerialPortIntegrationAdapter;
import com.melbevan.ecu.il.database.EncryptionDataService;
import com.melbevan.ecu.il.model.EncryptionRequest;
import com.melbevan.ecu.il.util.SerialPortHandShakeUtil;
import com.melbevan.ecu.il.util.ValidatorHTTPRequest;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialPortScheduler {


    private static final Logger log = LoggerFactory.getLogger(SerialPortScheduler.class);
    private static SerialPortScheduler scheduler;
    static ScheduledExecutorService olConnectionStatusValidateExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Kept so that a later call can cancel the previous check before scheduling a new one.
     */
    static ScheduledFuture<?> handle;
    static ScheduledExecutorService keyUpdateExecutor = Executors.newScheduledThreadPool(1);

    private SerialPortScheduler() {
    }

    public static SerialPortScheduler getScheduler() {
        if (scheduler == null) {
            synchronized (SerialPortScheduler.class) {
                scheduler = new SerialPortScheduler();
            }
        }
        return scheduler;
    }

    public void connectionStatusValidate(Integer delay, SerialPortIntegrationAdapter serialPortIntegrationAdapter) {
        if (handle != null) {
            log.info("OL application Connection status Scheduler ReInitiated");
            // Passing false lets a run already in progress finish instead of interrupting it.
            handle.cancel(false);
        }
        log.info("OL application Connection status Scheduler Time Delay :" + delay);
        // Runs at once, then waits delay minutes after each run ends. For delay 5, a run taking
        // one minute means the next run starts six minutes after the last one began. A null delay
        // fails on unboxing, and the executor rejects a delay of zero or less.
        handle = olConnectionStatusValidateExecutor.scheduleWithFixedDelay(
                serialPortIntegrationAdapter.runnable, 0, delay, TimeUnit.MINUTES);
    }

    /**
     * Runs the key rotation at once and then once a day; its own rules count the days.
     */
    public void keyUpdateScheduler() {
        keyUpdateExecutor.scheduleAtFixedRate(() -> {
            // The catch keeps the schedule alive, because a task that throws would suppress every
            // later run under scheduleAtFixedRate.
            try {
                log.info("Key update scheduler result :{}", SerialPortHandShakeUtil.getInstance().rotateKey());
            } catch (Exception e) {
                log.error("Key update scheduler failed", e);
            }
        }, 0, 1, TimeUnit.DAYS);
    }

    /**
     * After a delay, captures the current serial port connection status and updates it to the validator.
     * Between 05:00 and 06:00 the status is reported as not connected.
     */
    public void dailyUpdateFeigInfo() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isOlConnected = SerialPortIntegrationAdapter.getIsOlConnected();
                log.info("Serial port handshake status ::{} ", isOlConnected);
                LocalDateTime startingTime = LocalDate.now().atStartOfDay().plusHours(5);
                LocalDateTime endTime = LocalDate.now().atStartOfDay().plusHours(6);
                LocalDateTime currentTime = LocalDateTime.now();
                // Both bounds are strict, so 05:30 is reported as not connected, while exactly
                // 05:00 or 06:00 keeps the real status.
                if (startingTime.isBefore(currentTime) && endTime.isAfter(currentTime)) {
                    isOlConnected = false;
                }
                SerialPortScheduler.this.updateConnectedDeviceInfo(isOlConnected);
                log.info("Serial port handshake status updated ");
                // Cancelling ends the Timer's thread; each call creates a fresh Timer.
                timer.cancel();
            }
        }, 120000L);
    }

    private void updateConnectedDeviceInfo(Boolean connectionStatus) {
        Optional<EncryptionRequest> encryptionOptional = EncryptionDataService.getInstance().findAll()
                .stream()
                .filter(EncryptionRequest::getActive)
                .findFirst();
        // With no active record nothing is sent; otherwise the handshake status is sent before the
        // key sync.
        encryptionOptional.ifPresent(encryption -> {
            log.info("Encryption key available in database");
            ValidatorHTTPRequest request = ValidatorHTTPRequest.getInstance();
            request.updateHandShakeStatusToValidator(encryptionOptional.get().getPskId(),connectionStatus);
            request.syncPskToValidator(encryption);
        });
    }
}
