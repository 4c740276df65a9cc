package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start: licence agreement first, then the window with the model list.
 */
class StartTest {

    @BeforeAll
    static void setUp() throws Exception {
        Files.deleteIfExists(Paths.get("jqsarinschem.cfg"));
        // the sample models, under the working directory as the default settings expect
        Files.createDirectories(Paths.get("models"));
        for (String model : List.of("Aqueous_solubility.csv", "Boiling_point.csv"))
            Files.copy(BASEDIR.resolve("models").resolve(model), Paths.get("models", model), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        startFx();
    }

    // presses the dialog button of that kind
    static void press(DialogPane pane, ButtonBar.ButtonData data) throws Exception {
        fx(() -> {
            for (ButtonType type : pane.getButtonTypes()) {
                if (type.getButtonData() == data)
                    ((Button) pane.lookupButton(type)).fire();
            }
            return null;
        });
    }

    @Test
    void agreeingStoresTheAgreementAndOpensTheWindowWithTheSortedModels() throws Exception {
        Stage stage = fx(Stage::new);
        javafx.application.Platform.runLater(() -> {
            try {
                new NorvaLin().start(stage);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        press(waitForDialog("Licence agreement"), ButtonBar.ButtonData.OK_DONE);
        for (int i = 0; i < 100 && !fx(stage::isShowing); i++)
            Thread.sleep(100);
        assertTrue(fx(stage::isShowing));
        assertEquals("NorvaLin", stage.getTitle());
        assertTrue(Files.readString(Path.of("jqsarinschem.cfg")).contains("is_licence_agreeded=true"));
        ComboBox<?> comboBox = (ComboBox<?>) ((TabPane) stage.getScene().getRoot()).getTabs().get(0).getContent().lookup(".combo-box");
        assertEquals(List.of("Aqueous_solubility", "Boiling_point"), comboBox.getItems());

        // the next start goes straight to the window
        Stage next = fx(() -> {
            Stage second = new Stage();
            new NorvaLin().start(second);
            return second;
        });
        assertTrue(fx(next::isShowing));
    }
}
