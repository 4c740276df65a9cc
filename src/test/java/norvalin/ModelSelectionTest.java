package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Model loading and selection, checked against a tiny model worked out by hand:
 * x = 0, 1, 2, 3 and y = 1, 3, 2, 5 give y = 1.1 + 1.1 x, RSS 2.7, s = sqrt(1.35),
 * leverages 0.7, 0.3, 0.3, 0.7 and h* = 1.5.
 */
class ModelSelectionTest {

    static final double EPS = 1e-6;
    static NorvaLin program;

    @BeforeAll
    static void setUp() throws Exception {
        // the tiny model and a malformed one beside the sample models
        prepareWorkingDirectory();
        Files.copy(BASEDIR.resolve("src/test/resources/models/Tiny.csv"), Paths.get("models", "Tiny.csv"));
        Files.writeString(Paths.get("models", "Broken.csv"), "No.,Name,SMILES,x,y\n1,a,C,zero,1\n2,b,C,1,2\n3,c,C,2,2\n");
        program = startProgram();
    }

    @Test
    void selectingAModelFillsThePageAndBothTrainingTables() throws Exception {
        assertTrue(program.viewEQ.getTabTrainingEndpoint().isDisable());
        selectModel(program, "Tiny");

        // training descriptors: No., SMILES (quoted, with and without a comma), descriptors
        TableView<ObservableList<Object>> descriptors = program.viewEQ.getTableViewTrainingDataset();
        assertEquals(4, descriptors.getItems().size());
        assertEquals(List.of(3, "C,C", 2.0), descriptors.getItems().get(2));
        assertEquals(List.of(4, "CCCC", 3.0), descriptors.getItems().get(3));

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
        String page = pageText(program);
        assertTrue(page.contains("y = 1.1 + 1.1 \u00d7 x"), page);
        // R2 = 1 - 2.7 / 8.75, Q2LOO = 1 - PRESS / 8.75, RMSE = sqrt(2.7 / 4), F = R2 / (1 - R2) * 2
        for (String statistic : List.of("Objects\t4", "0.691", "-0.013", "0.822", "1.162", "4.481", "1.500"))
            assertTrue(page.contains(statistic), statistic + " in " + page);
    }

    @Test
    void aMalformedModelFileIsReportedLoggedAndSkipped() throws Exception {
        assertEquals(List.of("Aqueous_solubility", "Boiling_point", "Tiny"), program.viewEQ.getComboBoxQSARModel().getItems());
        waitForDialog("malformed " + Paths.get("models", "Broken.csv"));
        assertTrue(readLog().contains("NumberFormatException"));
    }
}
