/*
 * Writes a four-line SMILES file in ISO-8859-1 into a temporary folder, starts the program and
 * selects Aqueous_solubility. It then checks what importing that file does to the shared
 * prediction table. The first test adds the imported rows. The second test removes the PaDEL entry
 * from the working directory and recreates it in finally as a symbolic link to the copy under
 * BASEDIR, so that other tests still find the tool.
 */
package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import and calculate descriptors with the PaDEL-Descriptor stand-in (PaDEL/PaDEL-Descriptor.jar).
 */
class ImportTest {

    @TempDir
    static Path folder;
    static NorvaLin program;
    static TableView<ObservableList<Tool.StyledValue>> table;

    @BeforeAll
    static void setUp() throws Exception {
        // an ISO-8859-1 file with a name holding a comma, an accent, and a SMILES that does not parse
        Files.writeString(folder.resolve("molecules.smi"),
                "c1ccccc1 benzene\nClCCCl 1,2-dichloroethane\nCCO \u00e9thanol\nC1CC((C broken\n", StandardCharsets.ISO_8859_1);
        prepareWorkingDirectory();
        program = startProgram();
        // The model is selected before the table is taken, because the imported rows are filled
        // with this model's descriptor columns and compared with its training data.
        selectModel(program, "Aqueous_solubility");
        table = program.viewEQ.getTableViewPredictionDataset();
    }

    @Test
    void importedMoleculesBecomeRowsBeforeTheEntryRowAndAnUnreadableOneIsShown() throws Exception {
        // The import is called on the controller with the file directly, so no file chooser is
        // involved.
        run(() -> program.controllerEQ.importAndCalculateDescriptors(folder.resolve("molecules.smi").toFile()));
        // Names keep file order and come before the entry row, the comma and the accent survive
        // the ISO-8859-1 read, and the unparsable SMILES still yields a row.
        assertEquals(List.of("benzene", "1,2-dichloroethane", "\u00e9thanol", "broken", "Type name here"),
                table.getItems().stream().map(row -> row.get(1).value).toList());
        assertEquals(List.of(1, 2, 3, 4, 5), table.getItems().stream().map(row -> row.get(0).value).toList());
        // a training molecule gets its training values back
        assertEquals(List.of(2.022, 78.1121, "Optional", "OK"), table.getItems().get(0).subList(2, 6).stream().map(v -> v.value).toList());
        // The second molecule is also found in the training data, so its XLogP and MW are 1.74 and
        // 98.9591.
        assertEquals(List.of(1.74, 98.9591), table.getItems().get(1).subList(2, 4).stream().map(v -> v.value).toList());
        // For the broken SMILES, XLogP is NaN, the MW cell is red and the status in column 5 is
        // Warning.
        assertTrue(((Double) cell(table, 3, 2)).isNaN());
        assertEquals(Color.RED, table.getItems().get(3).get(3).color);
        assertEquals("Warning", cell(table, 3, 5));

        // The NaN cell makes Apply model show the external data warning, and the prediction
        // endpoint tab stays disabled.
        run(() -> program.viewEQ.getButtonApplyModel().fire());
        waitForDialog(Global.EXTERNAL_DATA_WARNING);
        assertTrue(program.viewEQ.getTabPredictionEndpoint().isDisable());
    }

    @Test
    void aMissingToolIsReportedAndLogged() throws Exception {
        Files.delete(Paths.get("PaDEL"));
        try {
            // The count is read first, so the check below does not depend on rows the other test
            // may have added.
            int rows = table.getItems().size();
            run(() -> program.controllerEQ.importAndCalculateDescriptors(folder.resolve("molecules.smi").toFile()));
            assertTrue(waitForDialog("Cannot calculate descriptors").getContentText().contains("PaDEL-Descriptor.jar"));
            assertTrue(readLog().contains("java.io.FileNotFoundException"));
            assertEquals(rows, table.getItems().size());
        } finally {
            Files.createSymbolicLink(Paths.get("PaDEL"), BASEDIR.resolve("PaDEL"));
        }
    }
}
