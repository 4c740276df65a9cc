package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The start: licence agreement first, then the window with the model list.
 */
class StartTest {

    @Test
    void agreeingStoresTheAgreementAndOpensTheWindowWithTheSortedModels() throws Exception {
        prepareWorkingDirectory();
        NorvaLin program = startProgram();
        Stage stage = (Stage) fx(() -> program.viewEQ.getTabModelEquation().getScene().getWindow());
        assertTrue(fx(stage::isShowing));
        assertEquals("NorvaLin", stage.getTitle());
        assertTrue(Files.readString(settingsFile()).contains("is_licence_agreeded=true"));
        assertEquals(List.of("Aqueous_solubility", "Boiling_point"), program.viewEQ.getComboBoxQSARModel().getItems());

        // the next start goes straight to the window; without the models folder it says so
        deleteFolder(Paths.get("models"));
        NorvaLin next = fx(() -> {
            NorvaLin second = new NorvaLin();
            second.start(new Stage());
            return second;
        });
        assertTrue(fx(() -> next.viewEQ.getTabModelEquation().getScene().getWindow().isShowing()));
        assertTrue(next.viewEQ.getComboBoxQSARModel().getItems().isEmpty());
        waitForDialog("Cannot find models directory");
    }
}
