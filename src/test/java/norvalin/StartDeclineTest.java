/*
 * Starts the program on a fresh stage and presses Cancel on the licence dialog. It then checks
 * that the stage is not showing, no agreement is stored, and the JavaFX thread no longer runs
 * queued work.
 */
package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Declining the licence ends the program (a JVM of its own, as it stops JavaFX).
 */
class StartDeclineTest {

    @Test
    void decliningEndsTheProgramWithoutTheWindow() throws Exception {
        prepareWorkingDirectory();
        startFx();
        Stage stage = fx(Stage::new);
        CountDownLatch started = new CountDownLatch(1);
        // The latch is released only when start returns, which the test awaits after pressing
        // Cancel.
        Platform.runLater(() -> {
            try {
                new NorvaLin().start(stage);
            } catch (Exception ex) {
                // Wrapped because a Runnable cannot throw the checked exception.
                throw new RuntimeException(ex);
            }
            started.countDown();
        });
        press(waitForDialog("Licence agreement"), ButtonBar.ButtonData.CANCEL_CLOSE);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertFalse(stage.isShowing());
        assertFalse(Configuration.isLicenceAgreeded());
        // JavaFX has ended: nothing more runs on its thread
        CountDownLatch ran = new CountDownLatch(1);
        Platform.runLater(ran::countDown);
        // A queued task that has not run within 2 seconds shows the platform has exited.
        assertFalse(ran.await(2, TimeUnit.SECONDS));
    }
}
