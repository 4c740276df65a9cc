/*
 * Drives the Aqueous_solubility prediction table as a user would. type edits a cell through its
 * text field, paste puts text on the system clipboard and fires the context menu's Paste, and
 * Delete, Select all, Copy and Clear all are fired from the menus. All tests share one program and
 * table; setUp resets the table before each test. The checks cover row status and cell colours
 * against the training ranges, Apply model refusing NaN cells, the prediction endpoint values,
 * Copy output, and a standardized residual lying exactly on the threshold.
 */
package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * User descriptors typed, pasted, deleted and cleared; Apply model and the predictions; Copy.
 * Aqueous_solubility: XLogP -0.076 to 4.554, MW 46.0685 to 178.2297, logS -6.35 to 1.1.
 */
class UserDescriptorsTest {

    /**
     * Started once for the class, so tests share its state and rely on setUp to reset the table.
     */
    static NorvaLin program;
    static TableView<ObservableList<Tool.StyledValue>> table;

    @BeforeAll
    static void setUpProgram() throws Exception {
        prepareWorkingDirectory();
        program = startProgram();
        selectModel(program, "Aqueous_solubility");
        table = program.viewEQ.getTableViewPredictionDataset();
    }

    // each test starts from an empty table, as "Clear all..." leaves it
    @BeforeEach
    void setUp() throws Exception {
        // Clearing and then renumbering leaves only the entry row, the start every test assumes.
        // Selecting the Prediction dataset tab keeps the table shown so its cells can be edited.
        run(() -> {
            table.getItems().clear();
            program.modelEQ.renumberPredictionDatasetTableViewRows("Aqueous_solubility");
            program.viewEQ.getTabModelEquation().getSelectionModel().select(program.viewEQ.getTabPredictionDataset());
        });
    }

    // the user selects a cell, types the text and presses Enter
    void type(int row, int column, String text) throws Exception {
        run(() -> {
            // Laying out first creates the cells, so edit finds one at that row and column.
            table.layout();
            table.getSelectionModel().clearAndSelect(row, table.getColumns().get(column));
            table.getFocusModel().focus(row, table.getColumns().get(column));
            table.edit(row, table.getColumns().get(column));
        });
        // the cell shows its text field once laid out
        TextField field = (TextField) fx(() -> table.lookup(".text-field"));
        // Waits up to about 5 seconds for the editing cell's field. lookup returns the first
        // .text-field in the table, so only one cell should be in edit.
        for (int i = 0; i < 50 && field == null; i++) {
            Thread.sleep(100);
            field = (TextField) fx(() -> table.lookup(".text-field"));
        }
        // Copied to a final variable so the lambda can use it.
        TextField typed = field;
        run(() -> {
            typed.setText(text);
            // An ActionEvent on the field acts as pressing Enter and commits the edit.
            typed.fireEvent(new ActionEvent());
        });
    }

    void typeRow(int row, String... texts) throws Exception {
        // Column 0 is the row number, so texts start at column 1: name, then XLogP, MW and the
        // experimental logS.
        for (int j = 0; j < texts.length; j++)
            type(row, j + 1, texts[j]);
    }

    // the user copies the text elsewhere, selects a cell and pastes
    void paste(int row, int column, String text) throws Exception {
        run(() -> {
            ClipboardContent content = new ClipboardContent();
            content.putString(text);
            Clipboard.getSystemClipboard().setContent(content);
            // Paste starts at the focused cell, so focus is set before the menu item fires.
            table.getFocusModel().focus(row, table.getColumns().get(column));
            menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.PASTE).fire();
        });
    }

    static String clipboard() throws Exception {
        // Read on the FX thread, as the system clipboard requires.
        return fx(() -> Clipboard.getSystemClipboard().getString());
    }

    @Test
    void typedRowsGetTheirStatusAndApplyModelPredictsThem() throws Exception {
        // XLogP 9.5 is above the training maximum of 4.554, so the row gets Warning and its XLogP
        // cell is red. Filling the entry row adds a new entry row, giving 2 rows.
        typeRow(0, "outside", "9.5", "100");
        assertEquals(2, table.getItems().size());
        assertEquals("Warning", cell(table, 0, 5));
        Tool.StyledValue xlogp = table.getItems().get(0).get(2);
        assertEquals(Color.RED, xlogp.color);
        assertTrue(xlogp.tooltip.startsWith(Global.DESCRIPTOR_RANGE_WARNING), xlogp.tooltip);
        // All values are within range and an experimental −2 is given, so the status is OK.
        typeRow(1, "inside", "2", "90", "-2");
        assertEquals("OK", cell(table, 1, 5));
        assertEquals(3, table.getItems().size());
        assertEquals("Type name here", cell(table, 2, 1));

        // "abc" typed, then pasted, is a red NaN, and Apply model warns instead of predicting
        typeRow(2, "typo", "abc", "80");
        // Typed "abc" becomes NaN with the tooltip "Not a number". Pasting the same text over it
        // leaves the name and MW untouched.
        assertTrue(((Double) cell(table, 2, 2)).isNaN());
        assertEquals("Not a number", table.getItems().get(2).get(2).tooltip);
        paste(2, 2, "abc");
        assertEquals(List.of("typo", Double.NaN, 80.0), List.of(cell(table, 2, 1), cell(table, 2, 2), cell(table, 2, 3)));
        // Any NaN cell stops Apply model: ROW_DATA_WARNING is shown and the prediction endpoint
        // tab stays disabled.
        run(() -> program.viewEQ.getButtonApplyModel().fire());
        assertEquals(Global.ROW_DATA_WARNING, waitForDialog(Global.EXTERNAL_DATA_WARNING).getContentText());
        assertTrue(program.viewEQ.getTabPredictionEndpoint().isDisable());

        // a corrected cell is checked against the training range
        type(2, 2, "9.5");
        // 9.5 is out of range again, whereas −0.05 lies inside −0.076 to 4.554, so the cell turns
        // black and the row becomes OK.
        assertEquals(Color.RED, table.getItems().get(2).get(2).color);
        assertTrue(table.getItems().get(2).get(2).tooltip.startsWith(Global.DESCRIPTOR_RANGE_WARNING));
        type(2, 2, "-0.05");
        assertEquals(List.of(Color.BLACK, "OK"), List.of(table.getItems().get(2).get(2).color, cell(table, 2, 5)));
        // With no NaN left, Apply model enables the performance graph and switches to the
        // prediction endpoint tab.
        run(() -> program.viewEQ.getButtonApplyModel().fire());
        assertFalse(program.viewEQ.getTabModelPerformanceGraph().isDisable());
        assertSame(program.viewEQ.getTabPredictionEndpoint(), program.viewEQ.getTabModelEquation().getSelectionModel().getSelectedItem());
        TableView<ObservableList<Tool.StyledValue>> predictions = program.viewEQ.getTableViewPredictionEndpoint();
        // Three predicted rows: the entry row is not predicted.
        assertEquals(3, predictions.getItems().size());
        double[] coefficients = program.modelEQ.getQSARModel("Aqueous_solubility").getEquationCoefficients();
        // Intercept plus coefficients times XLogP 2 and MW 90. Column 5 holds estimate minus
        // experimental, so estimate − (−2) = estimate + 2.
        double estimated = coefficients[0] + coefficients[1] * 2 + coefficients[2] * 90;
        assertEquals(estimated, (Double) cell(predictions, 1, 3), 1e-9);
        assertEquals(estimated + 2, (Double) cell(predictions, 1, 5), 1e-9);
        assertEquals("OK", cell(predictions, 1, 7));
        // the outside molecule: estimate in red with the offending descriptor, no endpoint
        Tool.StyledValue outside = predictions.getItems().get(0).get(3);
        assertEquals(Color.RED, outside.color);
        assertTrue(outside.tooltip.contains("XLogP = 9.5 (range -0.076 \u00f7 4.554)"), outside.tooltip);
        // Row 0 has no experimental value.
        assertEquals("Not provided", cell(predictions, 0, 2));
        assertEquals("Warning", cell(predictions, 0, 7));
        // the model page: one experimental value is too few for the external statistics
        String page = pageText(program);
        // Only one row has an experimental value, which is too few for the external statistics,
        // while Objects counts all three predicted rows.
        assertTrue(page.contains("Objects\t3") && page.contains(Global.MIN_NEEDED_EXTERNAL_DATASET), page);
    }

    @Test
    void contextMenusPasteDeleteClearAndCopy() throws Exception {
        // three tab-separated rows pasted at the name cell of the entry row, past the last row
        paste(0, 1, "a\t1\t100\nb\t2\t110\nc\t3\t120\n");
        assertEquals(4, table.getItems().size());
        assertEquals(List.of("a", 2.0, 120.0, 4), List.of(cell(table, 0, 1), cell(table, 1, 2), cell(table, 2, 3), cell(table, 3, 0)));

        // Delete removes the selected row, never the entry row, and renumbers
        run(() -> {
            // Cells in rows 1 and 3 are selected. Row 3 is the entry row, so only b is removed,
            // leaving a, c and the entry row numbered 1 to 3.
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().select(1, table.getColumns().get(2));
            table.getSelectionModel().select(3, table.getColumns().get(2));
            menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.DELETE).fire();
        });
        assertEquals(List.of("a", "c", "Type name here"), table.getItems().stream().map(row -> row.get(1).value).toList());
        assertEquals(List.of(1, 2, 3), table.getItems().stream().map(row -> row.get(0).value).toList());

        // Copy of the selected rows, header first
        run(() -> {
            // Select all then Copy writes the header and one tab-separated line per row, joined by
            // the platform line separator. lines[2] is c, renumbered 2, with its missing
            // experimental value shown as Optional.
            menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.SELECT_ALL).fire();
            menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.COPY).fire();
        });
        String[] lines = clipboard().split(System.lineSeparator());
        assertEquals("No.\tName\tXLogP\tMW\tlogS [mol/L]\tStatus", lines[0]);
        assertEquals("2\tc\t3.0\t120.0\tOptional\tOK", lines[2]);

        // "Clear all..." asks first, then leaves only the entry row
        javafx.application.Platform.runLater(() -> menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.CLEAR_ALL).fire());
        javafx.scene.control.DialogPane confirmation = waitForDialog("Clear all");
        run(() -> ((Button) confirmation.lookupButton(ButtonType.OK)).fire());
        assertEquals(1, table.getItems().size());
        assertEquals("Type name here", cell(table, 0, 1));

        // Copy on the training tables
        run(() -> {
            menuItem(program.viewEQ.getContextMenuTrainingDataset(), Global.MenuItemName.SELECT_ALL).fire();
            menuItem(program.viewEQ.getContextMenuTrainingDataset(), Global.MenuItemName.COPY).fire();
        });
        // The training dataset copy has 17 lines, the header included.
        lines = clipboard().split(System.lineSeparator());
        assertEquals(List.of("No.\tSMILES\tXLogP\tMW", "1\tc1ccccc1\t2.022\t78.1121"), List.of(lines[0], lines[1]));
        assertEquals(17, lines.length);
        run(() -> {
            menuItem(program.viewEQ.getContextMenuTrainingEndpoint(), Global.MenuItemName.SELECT_ALL).fire();
            menuItem(program.viewEQ.getContextMenuTrainingEndpoint(), Global.MenuItemName.COPY).fire();
        });
        // The HAT column header carries this model's h* of 0.562.
        assertTrue(clipboard().startsWith("No.\tSMILES\tExperimental endpoint\tEstimated endpoint\tHAT i/i (h* = 0.562)\t"));
    }

    @Test
    void aStandardizedResidualEqualToTheThresholdIsOutOfIt() throws Exception {
        QSARModel.QSARINSModel model = program.modelEQ.getQSARModel("Aqueous_solubility");
        // a molecule and an experimental value whose standardized residual is exactly 2.5
        double experimental = Double.NaN;
        double mw = 79;
        // Starting at MW 80 with XLogP 2, searches for an experimental value whose (predicted −
        // experimental) / (s·sqrt(1 − h)) is exactly 2.5 in doubles. Rounding can miss 2.5 at
        // predicted − 2.5·denominator, so the four doubles from two below that value to one above
        // are tried. The search stops at the first hit or at MW 120.
        while (Double.isNaN(experimental) && ++mw < 120) {
            double[][] molecule = {{2.0, mw}};
            double predicted = Statistic.predictResponseByModelEquation(model.getEquationCoefficients(), molecule)[0];
            double h = Statistic.calculatePredictionHAT(model.getTrainingDescriptorSet(), molecule)[0][0];
            double denominator = model.getFittingS() * StrictMath.sqrt(1.0 - h);
            for (double value = predicted - 2.5 * denominator, i = 0; i < 4; i++, value = Math.nextUp(value)) {
                if ((predicted - Math.nextDown(Math.nextDown(value))) / denominator == 2.5)
                    experimental = Math.nextDown(Math.nextDown(value));
            }
        }
        // Without such a value the edge case cannot be set up.
        assertFalse(Double.isNaN(experimental));

        // Double.toString keeps enough digits for the typed text to parse back to the same
        // doubles.
        typeRow(0, "edge", "2", Double.toString(mw), Double.toString(experimental));
        run(() -> program.viewEQ.getButtonApplyModel().fire());
        Tool.StyledValue standardized = program.viewEQ.getTableViewPredictionEndpoint().getItems().get(0).get(6);
        // Exactly 2.5 counts as out of threshold: the cell is red with RESIDUAL_OUT_OF_THRESHOLD
        // and the row gets Warning.
        assertEquals(2.5, standardized.value);
        assertEquals(Color.RED, standardized.color);
        assertTrue(standardized.tooltip.startsWith(Global.RESIDUAL_OUT_OF_THRESHOLD));
        assertEquals("Warning", cell(program.viewEQ.getTableViewPredictionEndpoint(), 0, 7));
    }
}
