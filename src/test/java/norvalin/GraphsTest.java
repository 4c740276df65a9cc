/*
 * Tests the graph tab end to end on one program that is started once for the whole class. setUp
 * pastes three molecules into the prediction table, applies the Aqueous_solubility model, copies
 * the prediction table and calculates the graphs; every test then reads that shared static state.
 * The tests check the copied text and the page statistics against values recomputed from the
 * tables, and each chart's points, lines and axis bounds. They also check the chart options, image
 * copy, and that switching models hides the graphs. That last test fires Apply model and Calculate
 * graphs again, leaving the graphs visible when it ends.
 */
package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calculate graphs after Apply model on 3 molecules, one without experimental endpoint, and a
 * Copy of the predictions.
 */
class GraphsTest {

    static NorvaLin program;
    /**
     * It is captured in setUp right after the copy, before any test can change the clipboard.
     */
    static String copiedPredictions;

    @BeforeAll
    static void setUp() throws Exception {
        prepareWorkingDirectory();
        program = startProgram();
        selectModel(program, "Aqueous_solubility");
        run(() -> {
            ClipboardContent content = new ClipboardContent();
            // Each row is a name, two values and an experimental endpoint; m3 has no endpoint,
            // which gives one molecule without an experimental value. The endpoints -2 and -1 are
            // the ones the first test's RSS uses.
            content.putString("m1\t2\t90\t-2\nm2\t1\t80\t-1\nm3\t3\t120\n");
            Clipboard.getSystemClipboard().setContent(content);
            // Focusing row 0, column 1 makes the paste start in the name column.
            program.viewEQ.getTableViewPredictionDataset().getFocusModel().focus(0, program.viewEQ.getTableViewPredictionDataset().getColumns().get(1));
            menuItem(program.viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.PASTE).fire();
            program.viewEQ.getButtonApplyModel().fire();
        });
        // This is a separate run, so Apply model and its deferred work have finished before the
        // prediction table is selected and copied.
        run(() -> {
            menuItem(program.viewEQ.getContextMenuPredictionEndpoint(), Global.MenuItemName.SELECT_ALL).fire();
            menuItem(program.viewEQ.getContextMenuPredictionEndpoint(), Global.MenuItemName.COPY).fire();
            copiedPredictions = Clipboard.getSystemClipboard().getString();
            // The graph tab is selected before Calculate graphs is fired.
            program.viewEQ.getTabModelEquation().getSelectionModel().select(program.viewEQ.getTabModelPerformanceGraph());
            program.viewEQ.getButtonCalculateGraphs().fire();
        });
    }

    static CombinedChart chart(ViewEQ.GraphType type) {
        return program.viewEQ.getListCombinedScatterChart().get(type.getGraphIndex());
    }

    static double[] point(XYChart.Series<Number, Number> series, int i) {
        return new double[]{series.getData().get(i).getXValue().doubleValue(), series.getData().get(i).getYValue().doubleValue()};
    }

    // the two values of a table row plotted as x and y
    static double[] tableValues(TableView<ObservableList<Tool.StyledValue>> table, int row, int x, int y) {
        // Plotted cells must hold Double, or the casts fail.
        return new double[]{(Double) cell(table, row, x), (Double) cell(table, row, y)};
    }

    @Test
    void copyOfThePredictionsKeepsThemAndThePageShowsTheirStatistics() throws Exception {
        String[] lines = copiedPredictions.split(System.lineSeparator());
        // The copy holds a header plus one line per molecule.
        assertEquals(4, lines.length);
        assertTrue(lines[0].startsWith("No.\tName\tExperimental endpoint\tEstimated endpoint\t"), lines[0]);
        // The molecule without an experimental value shows "Not provided" in that column.
        assertTrue(lines[3].startsWith("3\tm3\tNot provided\t"), lines[3]);
        assertEquals(3, program.modelEQ.getQSARModel("Aqueous_solubility").getPredictionObjectsCount());

        // RMSE and Q2F1 (against the training mean) of m1 and m2
        TableView<ObservableList<Tool.StyledValue>> predictions = program.viewEQ.getTableViewPredictionEndpoint();
        double[] estimated = {(Double) cell(predictions, 0, 3), (Double) cell(predictions, 1, 3)};
        double mean = Arrays.stream(program.modelEQ.getQSARModel("Aqueous_solubility").getTrainingExperimentalEndpointSet()).average().getAsDouble();
        // The experimental values are -2 and -1, so the residuals are estimated + 2 and estimated
        // + 1; with estimates -1.8 and -1.3, rss = 0.04 + 0.09 = 0.13 and RMSEext = sqrt(0.065) =
        // 0.255.
        double rss = Math.pow(estimated[0] + 2, 2) + Math.pow(estimated[1] + 1, 2);
        // The denominator uses the training mean, as calculateQ2 does for Q2F1.
        double q2 = 1 - rss / (Math.pow(-2 - mean, 2) + Math.pow(-1 - mean, 2));
        // pageText waits for the load and reads innerText, where table cells are tab separated and
        // sup/sub tags vanish, hence "RMSEext\t".
        String page = pageText(program);
        // The page uses the same 3-decimal formatter, so the string comparison is exact.
        assertTrue(page.contains("RMSEext\t" + Tool.getFormattedValueTrailingZeroes(Math.sqrt(rss / 2))), page);
        assertTrue(page.contains("Q2F1\t" + Tool.getFormattedValueTrailingZeroes(q2)), page);
    }

    @Test
    void calculateGraphsPlotsTheTablesValuesWithTheirLinesWithinTheBounds() throws Exception {
        assertTrue(program.viewEQ.getSplitPanePerformanceGraph().isVisible());
        TableView<ObservableList<Tool.StyledValue>> training = program.viewEQ.getTableViewTrainingEndpoint();
        TableView<ObservableList<Tool.StyledValue>> predictions = program.viewEQ.getTableViewPredictionEndpoint();
        // Table column pairs (x, y) are indexed by GraphType ordinal, so this order must follow
        // the enum's declaration order.
        int[][] columns = {{2, 3}, {2, 5}, {4, 6}, {4, 3}};
        double hStar = program.modelEQ.getQSARModel("Aqueous_solubility").getInternalValidationHstar();
        for (ViewEQ.GraphType type : ViewEQ.GraphType.values()) {
            CombinedChart chart = chart(type);
            int[] xy = columns[type.ordinal()];
            // Every chart holds the 16 training objects and the 2 prediction molecules that have
            // experimental endpoints.
            assertEquals(16, chart.getSeriesTraining().getData().size());
            assertEquals(2, chart.getSeriesPredictionWithExp().getData().size());
            // Row 8 serves as a sample point for the training series, and row 1 for the prediction
            // series.
            assertArrayEquals(tableValues(training, 8, xy[0], xy[1]), point(chart.getSeriesTraining(), 8), 1e-12, type.name());
            assertArrayEquals(tableValues(predictions, 1, xy[0], xy[1]), point(chart.getSeriesPredictionWithExp(), 1), 1e-12, type.name());
            // Only the hat vs predicted graph plots m3, which has no experimental value.
            boolean noExpShown = type == ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ;
            assertEquals(noExpShown ? 1 : 0, chart.getSeriesPredictionNoExp().getData().size());

            // both charts share bounds that cover every point and line, stored for Reset
            List<XYChart.Data<Number, Number>> all = new ArrayList<>();
            chart.getScatterChart().getData().forEach(series -> all.addAll(series.getData()));
            chart.getLineChart().getData().forEach(series -> all.addAll(series.getData()));
            for (XYChart<Number, Number> xyChart : List.of(chart.getScatterChart(), chart.getLineChart())) {
                NumberAxis x = (NumberAxis) xyChart.getXAxis(), y = (NumberAxis) xyChart.getYAxis();
                // The axes of both overlaid charts must equal the stored bounds that Reset
                // restores.
                assertArrayEquals(new double[]{chart.getStoredxAxisMin(), chart.getStoredxAxisMax(), chart.getStoredyAxisMin(), chart.getStoredyAxisMax()},
                        new double[]{x.getLowerBound(), x.getUpperBound(), y.getLowerBound(), y.getUpperBound()});
                for (XYChart.Data<Number, Number> data : all) {
                    assertTrue(data.getXValue().doubleValue() >= x.getLowerBound() && data.getXValue().doubleValue() <= x.getUpperBound());
                    assertTrue(data.getYValue().doubleValue() >= y.getLowerBound() && data.getYValue().doubleValue() <= y.getUpperBound());
                }
            }
        }
        // m3, in row 2, is plotted with column 4 as x and column 3 as y.
        assertArrayEquals(tableValues(predictions, 2, 4, 3), point(chart(ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ).getSeriesPredictionNoExp(), 0), 1e-12);
        // lines: y = x; y = 0; x = h* and y = +/-2.5; x = h*
        double[] line = point(chart(ViewEQ.GraphType.EXP_VS_PRED_MODEL_EQ).getLineChart().getData().get(0), 1);
        assertEquals(line[0], line[1]);
        assertEquals(0.0, point(chart(ViewEQ.GraphType.EXP_VS_RESID_MODEL_EQ).getLineChart().getData().get(0), 0)[1]);
        ObservableList<XYChart.Series<Number, Number>> williams = chart(ViewEQ.GraphType.HAT_VS_STD_RESID_MODEL_EQ).getLineChart().getData();
        // The Williams plot lines are a vertical one at h*, then horizontal ones at 2.5 and -2.5,
        // each read from its first or second point.
        assertEquals(List.of(hStar, 2.5, -2.5), List.of(point(williams.get(0), 0)[0], point(williams.get(1), 0)[1], point(williams.get(2), 1)[1]));
        assertEquals(hStar, point(chart(ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ).getLineChart().getData().get(0), 1)[0]);
    }

    @Test
    void chartOptionsHideShowSetBoundsResetAndCopy() throws Exception {
        CombinedChart chart = chart(ViewEQ.GraphType.EXP_VS_PRED_MODEL_EQ);
        List<Node> checkBoxes = new ArrayList<>(chart.getScrollPaneOptions().getContent().lookupAll(".check-box"));
        // Title, Labels, Grid, Legend
        run(() -> checkBoxes.forEach(box -> ((CheckBox) box).fire()));
        // Applying CSS makes the style changes visible to the opacity checks below.
        run(() -> chart.getStackPaneChart().getScene().getRoot().applyCss());
        for (XYChart<Number, Number> xyChart : List.of(chart.getScatterChart(), chart.getLineChart())) {
            // The hidden title and labels keep their nodes, with opacity 0.
            assertEquals(0.0, xyChart.lookup(".chart-title").getOpacity());
            assertEquals(0.0, xyChart.getXAxis().lookup(".axis-label").getOpacity());
            assertFalse(xyChart.isLegendVisible() || xyChart.isHorizontalGridLinesVisible());
        }
        // Firing again selects all four back.
        run(() -> checkBoxes.forEach(box -> ((CheckBox) box).fire()));
        run(() -> chart.getStackPaneChart().getScene().getRoot().applyCss());
        assertTrue(chart.getScatterChart().lookup(".chart-title").getOpacity() == 1.0 && chart.getScatterChart().isLegendVisible());

        // X min: a number moves both charts' axis, any other text does not, Reset brings the stored range back
        NumberAxis scatterX = (NumberAxis) chart.getScatterChart().getXAxis(), lineX = (NumberAxis) chart.getLineChart().getXAxis();
        run(() -> {
            chart.getTextFieldXMin().setText("0");
            // Firing an ActionEvent acts as pressing Enter in the field.
            chart.getTextFieldXMin().fireEvent(new ActionEvent());
        });
        assertEquals(List.of(0.0, 0.0), List.of(scatterX.getLowerBound(), lineX.getLowerBound()));
        run(() -> {
            chart.getTextFieldXMin().setText("zero");
            chart.getTextFieldXMin().fireEvent(new ActionEvent());
        });
        // Text that is not a number leaves the bound at 0.
        assertEquals(0.0, lineX.getLowerBound());
        // "Infinity" parses, but is no bound
        double upper = lineX.getUpperBound();
        run(() -> {
            chart.getTextFieldXMax().setText("Infinity");
            chart.getTextFieldXMax().fireEvent(new ActionEvent());
        });
        // Both upper bounds stay as they were.
        assertEquals(List.of(upper, upper), List.of(scatterX.getUpperBound(), lineX.getUpperBound()));
        // The first button in the options pane is used as Reset.
        run(() -> ((Button) chart.getScrollPaneOptions().getContent().lookup(".button")).fire());
        assertEquals(List.of(chart.getStoredxAxisMin(), chart.getStoredxAxisMin()), List.of(scatterX.getLowerBound(), lineX.getLowerBound()));
        // The stored minimum lies below -6.35, so the reset is a real change from the typed 0.
        assertTrue(chart.getStoredxAxisMin() < -6.35);

        // Copy in the right-click menu, and Ctrl+C, copy the chart image
        run(() -> Clipboard.getSystemClipboard().clear());
        // A secondary-button press opens the chart's context menu.
        run(() -> chart.getScatterChart().fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 100, 100, 300, 300,
                MouseButton.SECONDARY, 1, false, false, false, false, false, false, true, false, false, false, null)));
        // The context menu is found among the showing windows, and its Copy item is fired.
        run(() -> Window.getWindows().stream().filter(window -> window instanceof ContextMenu && window.isShowing())
                .forEach(menu -> menuItem((ContextMenu) menu, Global.MenuItemName.COPY).fire()));
        assertTrue(fx(() -> Clipboard.getSystemClipboard().hasImage()));
        run(() -> Clipboard.getSystemClipboard().clear());
        // C with the control flag set (the one after shift) copies the image too.
        run(() -> chart.getStackPaneChart().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.C, false, true, false, false)));
        assertTrue(fx(() -> Clipboard.getSystemClipboard().hasImage()));
    }

    @Test
    void selectingAModelHidesTheGraphsOfTheModelBefore() throws Exception {
        // Selecting another model hides the pane of graphs drawn for the previous one.
        selectModel(program, "Boiling_point");
        assertFalse(program.viewEQ.getSplitPanePerformanceGraph().isVisible());
        selectModel(program, "Aqueous_solubility");
        // Apply model and Calculate graphs run again so the pane becomes visible again.
        run(() -> program.viewEQ.getButtonApplyModel().fire());
        run(() -> program.viewEQ.getButtonCalculateGraphs().fire());
        assertTrue(program.viewEQ.getSplitPanePerformanceGraph().isVisible());
    }
}
