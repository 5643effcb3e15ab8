/*
 * Drives the running program's window and its status-to-screen mapping. The first test waits for
 * the screen, checks the shown texts, then resizes the window on the FX thread and reads back the
 * layout values. The second test checks every declared status against the ready screen, and checks
 * the fallback for an unknown status.
 */
package com.melbevan.ecu.il;

import com.melbevan.ecu.display.constant.DisplayPresenterConstants;
import com.melbevan.ecu.display.model.DisplayMessageProperty;
import com.melbevan.ecu.display.model.DisplayModel;
import com.melbevan.ecu.display.presenter.DisplayPresenterCondition;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import static com.melbevan.ecu.il.Gate.awaitScreen;
import static com.melbevan.ecu.il.Gate.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Ranks this class among test classes whenever JUnit orders classes by this annotation.
 */
@Order(2)
class DisplayTest {

    /**
     * Gate.start returns at once if it has already run, so this class shares the single program
     * that other test classes started.
     */
    @BeforeAll
    static void start() throws Exception {
        Gate.start();
    }

    @Test
    void theWindowShowsStationClockScannerScreenAndRescalesWithItsWidth() throws Exception {
        // Waits up to ten seconds, because the window may still be coming up when the test begins.
        awaitScreen("stationNameText", "Central Station");
        // Expects two digits, a dash, three word characters, a dash, four digits, a comma, two
        // spaces and hh:mm; the text itself is passed as the failure message.
        assertTrue(screen("timeText").matches("\\d{2}-\\w{3}-\\d{4}, {2}\\d{2}:\\d{2}"), screen("timeText"));
        assertEquals("Scanner is being Ready", screen("engMsgText"));
        // Compared with a fixed escaped string, exactly as written.
        assertEquals("\u0bb8\u0bcd\u0b95\u0bc7\u0ba9\u0bb0\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1", screen("taMsgText"));

        // Nodes may be touched only on the FX thread, so the reads happen inside runLater and the
        // future carries the values back.
        CompletableFuture<double[]> sizes = new CompletableFuture<>();
        Platform.runLater(() -> {
            Stage stage = (Stage) Window.getWindows().get(0);
            stage.setWidth(1400);
            Scene scene = stage.getScene();
            sizes.complete(new double[] {((Text) scene.lookup("#engMsgText")).getFont().getSize(),
                    ((Text) scene.lookup("#taMsgText")).getWrappingWidth(),
                    ((ImageView) scene.lookup("#statusImage")).getFitWidth(),
                    ((Text) scene.lookup("#stationNameText")).getWrappingWidth()});
        });
        // Waits at most five seconds; the later get calls return the same completed array. At
        // width 1400 the wrapping width is expected to be 1400 - 39 = 1361.
        assertEquals(52.0, sizes.get(5, TimeUnit.SECONDS)[0]);
        assertEquals(1400 - 39, sizes.get()[1]);
        assertEquals(145.0, sizes.get()[2]);
        assertEquals(610.0, sizes.get()[3]);
    }

    @Test
    void everyStatusHasItsOwnScreenAndAnUnknownOneTheScannerBeingReadyScreen() throws Exception {
        // The ready screen serves as the reference that every other status must differ from.
        DisplayMessageProperty beingReady = DisplayPresenterCondition.getDisplayMessageProperty(
                new DisplayModel("", "", DisplayPresenterConstants.MAKING_SCANNER_READY, "extra"));
        // Reads each public field of the constants class with a null target, which works only
        // because they are static, and casts each one to String.
        for (Field field : DisplayPresenterConstants.class.getFields()) {
            String status = (String) field.get(null);
            DisplayMessageProperty property = DisplayPresenterCondition.getDisplayMessageProperty(new DisplayModel("", "", status, "extra"));
            assertNotNull(property.getTaMsgText(), status);
            if (!status.equals(DisplayPresenterConstants.MAKING_SCANNER_READY)) {
                // Every status except the ready one must show English text of its own.
                assertNotEquals(beingReady.getEngMsgText(), property.getEngMsgText(), status);
            }
        }
        // An unknown status falls back to the ready screen's image and texts, and its extra info
        // is dropped to "", while a known status such as VALID keeps its extra info.
        DisplayMessageProperty unknown = DisplayPresenterCondition.getDisplayMessageProperty(new DisplayModel("", "", "NO_SUCH_STATUS", "extra"));
        assertEquals(beingReady.getImagePath(), unknown.getImagePath());
        assertEquals(beingReady.getEngMsgText(), unknown.getEngMsgText());
        assertEquals(beingReady.getTaMsgText(), unknown.getTaMsgText());
        assertEquals("", unknown.getExtraInfo());
        assertEquals("extra", DisplayPresenterCondition.getDisplayMessageProperty(new DisplayModel("", "", "VALID", "extra")).getExtraInfo());
        // A null status makes the lookup throw NullPointerException rather than fall back.
        assertThrows(NullPointerException.class, () -> DisplayPresenterCondition.getDisplayMessageProperty(new DisplayModel("", "", null)));
    }
}
