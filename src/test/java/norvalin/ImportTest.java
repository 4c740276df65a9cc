package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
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

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
        Files.writeString(folder.resolve("molecules.smi"),
                "c1ccccc1 benzene\nCCCCCCCCCCCCCCCCCCCC icosane\nC1CC(( broken\nCCO ethanol\n");
    }

    @Test
    void importedMoleculesBecomeRowsBeforeTheEntryRowAndArePredicted() throws Exception {
        configure();
        Program program = createProgram();
        selectModel(program, "Aqueous_solubility");
        run(() -> program.controllerEQ.importAndCalculateDescriptors(folder.resolve("molecules.smi").toFile()));
        TableView<ObservableList<Tool.StyledValue>> table = program.viewEQ.getTableViewPredictionDataset();
        assertEquals(List.of("benzene", "icosane", "ethanol", "Type name here"), table.getItems().stream().map(row -> row.get(1).value).toList());
        assertEquals(List.of(1, 2, 3, 4), table.getItems().stream().map(row -> row.get(0).value).toList());
        // a training molecule gets its training values back
        assertEquals(List.of(2.022, 78.1121, "Optional", "OK"), table.getItems().get(0).subList(2, 6).stream().map(v -> v.value).toList());
        assertEquals(Color.RED, table.getItems().get(1).get(3).color);
        assertEquals("Warning", cell(table, 1, 5));

        run(() -> program.viewEQ.getButtonApplyModel().fire());
        assertEquals(3, program.viewEQ.getTableViewPredictionEndpoint().getItems().size());
    }

    @Test
    void aMissingToolIsReportedAndLogged() throws Exception {
        configure("padel_dir=" + folder.resolve("none"), "log_filename=" + folder.resolve("norvalin.log"));
        Program program = createProgram();
        selectModel(program, "Aqueous_solubility");
        run(() -> program.controllerEQ.importAndCalculateDescriptors(folder.resolve("molecules.smi").toFile()));
        assertTrue(waitForDialog("Cannot calculate descriptors").getContentText().contains("PaDEL-Descriptor.jar"));
        assertTrue(readLog().contains("java.io.FileNotFoundException"));
        assertEquals(1, program.viewEQ.getTableViewPredictionDataset().getItems().size());
    }
}
