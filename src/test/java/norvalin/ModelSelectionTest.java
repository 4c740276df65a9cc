package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.web.WebEngine;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Model loading and selection, checked against a tiny model worked out by hand:
 * x = 0, 1, 2, 3 and y = 1, 3, 2, 5 give y = 1.1 + 1.1 x, RSS 2.7, s = sqrt(1.35),
 * leverages 0.7, 0.3, 0.3, 0.7 and h* = 1.5.
 */
class ModelSelectionTest {

    static final double EPS = 1e-6;

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
    }

    @Test
    void selectingAModelFillsThePageAndBothTrainingTables() throws Exception {
        configure("models_dir=" + TEST_MODELS);
        Program program = createProgram();
        assertTrue(program.viewEQ.getTabTrainingEndpoint().isDisable());
        selectModel(program, "Tiny");

        // training descriptors: No., SMILES (a quoted one holds a comma), descriptors
        TableView<ObservableList<Object>> descriptors = program.viewEQ.getTableViewTrainingDataset();
        assertEquals(4, descriptors.getItems().size());
        assertEquals(List.of(3, "C,C", 2.0), descriptors.getItems().get(2));

        // training endpoint: No., SMILES, exp, est, HAT, residual, std. residual, LOO est, LOO residual, LOO std. residual
        TableView<ObservableList<Tool.StyledValue>> endpoint = program.viewEQ.getTableViewTrainingEndpoint();
        double s = Math.sqrt(1.35);
        double[][] expected = {
            {1, 1.1, 0.7, 0.1, 0.1 / (s * Math.sqrt(0.3)), 1 + 1 / 3.0, 1 / 3.0, 1 / 3.0 / (s * Math.sqrt(0.3))},
            {3, 2.2, 0.3, -0.8, -0.8 / (s * Math.sqrt(0.7)), 3 - 0.8 / 0.7, -0.8 / 0.7, -0.8 / 0.7 / (s * Math.sqrt(0.7))}};
        for (int row = 0; row < 2; row++) {
            assertEquals(row + 1, cell(endpoint, row, 0));
            for (int j = 0; j < expected[row].length; j++)
                assertEquals(expected[row][j], (Double) cell(endpoint, row, j + 2), EPS, "column " + (j + 2));
        }
        assertEquals("HAT i/i (h* = 1.500)", program.viewEQ.getStyledTrainingTableColumnTrainingHAT().getText());
        assertFalse(program.viewEQ.getTabTrainingDataset().isDisable());
        assertFalse(program.viewEQ.getTabTrainingEndpoint().isDisable());
        assertFalse(program.viewEQ.getTabPredictionDataset().isDisable());

        // the model page: equation and statistics
        WebEngine engine = program.viewEQ.getWebViewQSARModel().getEngine();
        for (int i = 0; i < 100 && fx(() -> engine.getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++)
            Thread.sleep(100);
        String page = fx(() -> (String) engine.executeScript("document.body.innerText"));
        assertTrue(page.contains("y = 1.1 + 1.1 \u00d7 x"), page);
        // R2 = 1 - 2.7 / 8.75, Q2LOO = 1 - PRESS / 8.75, RMSE = sqrt(2.7 / 4), F = R2 / (1 - R2) * 2
        for (String statistic : List.of("Objects\t4", "0.691", "-0.013", "0.822", "1.162", "4.481", "1.500"))
            assertTrue(page.contains(statistic), statistic + " in " + page);
    }

    @Test
    void malformedModelFilesAndAMissingFolderAreReportedAndSkipped(@org.junit.jupiter.api.io.TempDir Path folder) throws Exception {
        Files.copy(TEST_MODELS.resolve("Tiny.csv"), folder.resolve("Tiny.csv"));
        Files.writeString(folder.resolve("Broken.csv"), "No.,Name,SMILES,x,y\n1,a,C,zero,1\n2,b,C,1,2\n3,c,C,2,2\n");
        Files.writeString(folder.resolve("Short.csv"), "No.,Name,SMILES,x,y\n1,a,C,0,1\n2,b,C,1,2\n");
        configure("models_dir=" + folder, "log_filename=" + folder.resolve("norvalin.log"));
        Program program = createProgram();
        assertEquals(List.of("Tiny"), program.viewEQ.getComboBoxQSARModel().getItems());
        waitForDialog("malformed " + folder.resolve("Broken.csv"));
        waitForDialog("malformed " + folder.resolve("Short.csv"));
        assertTrue(readLog().contains("NumberFormatException"));

        configure("models_dir=" + folder.resolve("none"));
        assertTrue(createProgram().viewEQ.getComboBoxQSARModel().getItems().isEmpty());
        waitForDialog("Cannot find models directory");
    }
}
