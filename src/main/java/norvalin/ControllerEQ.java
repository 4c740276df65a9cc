/*
 * Connects the model-equation window's controls to model operations. Choosing a model in the combo
 * box loads its tables and equation page. Context menus copy, select, paste, delete and clear
 * table rows, and buttons apply the model, draw the graphs or import a SMILES file through an
 * external PaDEL-Descriptor process. Handlers that act on a model read its name from the combo box
 * when they fire. The user descriptors table keeps a trailing entry row: deletion skips it,
 * imported rows go before it, and the model renumbers the rows after each change.
 */
package norvalin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.stage.FileChooser;

/**
 * Controller.
 * Installs the handlers of the view's controls and calls the model.
 */
public class ControllerEQ {

    private final ModelEQ modelEQ;
    private final ViewEQ viewEQ;
    /**
     * Receives the absolute URI string of a document that exists; openDocument is its only caller
     * here.
     */
    private final Consumer<String> documentViewer;

    /**
     * Installs the handlers.
     * @param modelEQ model
     * @param viewEQ view
     * @param documentViewer opens a document given by its URI (HostServices.showDocument)
     */
    ControllerEQ(ModelEQ modelEQ, ViewEQ viewEQ, Consumer<String> documentViewer) {
        this.modelEQ = modelEQ;
        this.viewEQ = viewEQ;
        this.documentViewer = documentViewer;

        // Fires on each selection change; selectModel returns early when the selected item is
        // null.
        viewEQ.getComboBoxQSARModel().setOnAction(event -> selectModel(getSelectedModelName()));

        // context menus
        TableView<ObservableList<Object>> trainingDataset = viewEQ.getTableViewTrainingDataset();
        // The training dataset table holds plain Object rows, so it uses the not-styled copy,
        // unlike the three styled tables handled by installCopyAndSelectAll.
        getMenuItem(viewEQ.getContextMenuTrainingDataset(), Global.MenuItemName.COPY)
                .setOnAction(event -> modelEQ.copyNotStyledTableViewToClipboard(trainingDataset));
        getMenuItem(viewEQ.getContextMenuTrainingDataset(), Global.MenuItemName.SELECT_ALL)
                .setOnAction(event -> trainingDataset.getSelectionModel().selectAll());
        installCopyAndSelectAll(viewEQ.getContextMenuTrainingEndpoint(), viewEQ.getTableViewTrainingEndpoint());
        installCopyAndSelectAll(viewEQ.getContextMenuPredictionEndpoint(), viewEQ.getTableViewPredictionEndpoint());
        installCopyAndSelectAll(viewEQ.getContextMenuPredictionDataset(), viewEQ.getTableViewPredictionDataset());
        // Paste passes the selected model's name so the model fills the prediction table for that
        // model.
        getMenuItem(viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.PASTE)
                .setOnAction(event -> modelEQ.copyPredictionDatasetFromClipboard(getSelectedModelName()));
        getMenuItem(viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.DELETE)
                .setOnAction(event -> deleteSelectedPredictionRows());
        getMenuItem(viewEQ.getContextMenuPredictionDataset(), Global.MenuItemName.CLEAR_ALL)
                .setOnAction(event -> clearAllPredictionRows());

        // buttons
        viewEQ.getButtonApplyModel().setOnAction(event -> applyModel());
        viewEQ.getButtonCalculateGraphs().setOnAction(event -> {
            // Draws from the selected model's stored training and prediction data; the split pane
            // stays hidden until a draw, and selectModel hides it again.
            viewEQ.getPerformanceGraph().calculateGraphs(viewEQ.getListCombinedScatterChart(),
                    modelEQ.getQSARModel(getSelectedModelName()));
            viewEQ.getSplitPanePerformanceGraph().setVisible(true);
        });
        viewEQ.getButtonImportAndCalculateDescriptors().setOnAction(event -> {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Import SMILES file");
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("SMILES", "*.smi"));
            // The dialog is owned by the main window, so it is modal over it.
            File file = fileChooser.showOpenDialog(viewEQ.getTabModelEquation().getScene().getWindow());
            // null when the user cancels
            if (file != null)
                importAndCalculateDescriptors(file);
        });

        // info links
        viewEQ.getHyperlinkAbout().setOnAction(event -> Info.showAboutDialog());
        // Help files are looked up in the configured help directory; openDocument reports a
        // missing file instead of handing it on.
        viewEQ.getHyperlinkIntro().setOnAction(event -> openDocument(getHelpDocument(Configuration.getIntroFilename())));
        viewEQ.getHyperlinkQuickStart().setOnAction(event -> openDocument(getHelpDocument(Configuration.getQuickStartFilename())));
        viewEQ.getHyperlinkHowTo().setOnAction(event -> openDocument(getHelpDocument(Configuration.getHowToFilename())));
        // The model name is read at click time; selectModel disables this link when the model's
        // PDF is absent.
        viewEQ.getHyperlinkQMRF().setOnAction(event -> openDocument(getQMRFDocument(getSelectedModelName())));
    }

    private String getSelectedModelName() {
        // May be null when nothing is selected; only selectModel checks for that.
        return viewEQ.getComboBoxQSARModel().getSelectionModel().getSelectedItem();
    }

    // the menu item with that text
    private static MenuItem getMenuItem(ContextMenu contextMenu, Global.MenuItemName name) {
        // Matches the visible item text against the enum string; callers chain setOnAction on the
        // result, so each context menu must hold an item with that exact text, or the null return
        // throws.
        for (MenuItem item : contextMenu.getItems()) {
            if (name.getString().equals(item.getText()))
                return item;
        }
        return null;
    }

    private void installCopyAndSelectAll(ContextMenu contextMenu, TableView<ObservableList<Tool.StyledValue>> tableView) {
        // Copy goes through the model's styled-table copy; select all selects every row, the entry
        // row included.
        getMenuItem(contextMenu, Global.MenuItemName.COPY).setOnAction(event -> modelEQ.copyStyledTableViewToClipboard(tableView));
        getMenuItem(contextMenu, Global.MenuItemName.SELECT_ALL).setOnAction(event -> tableView.getSelectionModel().selectAll());
    }

    /**
     * Fill the model page and the training and user descriptors tables of the model.
     * @param name model name
     */
    private void selectModel(String name) {
        // A null selection leaves every tab and table as it was.
        if (name == null)
            return;
        modelEQ.loadSMILES(name);
        modelEQ.loadTrainingDatasetTableView(viewEQ.getTableViewTrainingDataset(), name);
        modelEQ.loadTrainingEndpointTableView(viewEQ.getTableViewTrainingEndpoint(),
                viewEQ.getStyledTrainingTableColumnTrainingHAT(), name);
        modelEQ.loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), name);
        // The equation page is HTML built from the model's equation and statistics, loaded
        // straight into the web view.
        viewEQ.getWebViewQSARModel().getEngine().loadContent(
                new QSARModelDisplay(modelEQ.getQSARModel(name)).getHTMLqsarEquationAndStatistics());
        viewEQ.getTabTrainingDataset().setDisable(false);
        viewEQ.getTabTrainingEndpoint().setDisable(false);
        viewEQ.getTabPredictionDataset().setDisable(false);
        // predictions and graphs of the model shown before are not this model's
        viewEQ.getTabPredictionEndpoint().setDisable(true);
        // Also hidden so the previous model's charts stay out of sight until Calculate is pressed
        // again.
        viewEQ.getTabModelPerformanceGraph().setDisable(true);
        viewEQ.getSplitPanePerformanceGraph().setVisible(false);
        // Enabled only when "<name>.pdf" exists as a regular file in the models directory, the
        // same path the link opens.
        viewEQ.getHyperlinkQMRF().setDisable(!getQMRFDocument(name).isFile());
    }

    private void applyModel() {
        // When the model accepts the table's rows, the prediction endpoint and graph tabs are
        // enabled and the endpoint tab is brought to front; otherwise a non-blocking warning is
        // shown and the tabs keep their state.
        if (modelEQ.addAllPredictionDataToModel(viewEQ.getTableViewPredictionDataset(),
                modelEQ.getQSARModel(getSelectedModelName()))) {
            viewEQ.getTabPredictionEndpoint().setDisable(false);
            viewEQ.getTabModelPerformanceGraph().setDisable(false);
            viewEQ.getTabModelEquation().getSelectionModel().select(viewEQ.getTabPredictionEndpoint());
        } else {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setHeaderText(Global.EXTERNAL_DATA_WARNING);
            alert.setContentText(Global.ROW_DATA_WARNING);
            alert.show();
        }
    }

    // selected rows of the user descriptors table, never the trailing entry row
    private void deleteSelectedPredictionRows() {
        TableView<ObservableList<Tool.StyledValue>> table = viewEQ.getTableViewPredictionDataset();
        // A TreeSet keeps each row once, although several selected cells can share a row, and
        // keeps the rows sorted.
        TreeSet<Integer> rows = new TreeSet<>();
        for (TablePosition<?, ?> position : table.getSelectionModel().getSelectedCells()) {
            // The last item is the entry row; with 5 items, only rows 0 to 3 can be deleted.
            if (position.getRow() < table.getItems().size() - 1)
                rows.add(position.getRow());
        }
        // Cleared first so no cell stays selected at indices that the removals shift.
        table.getSelectionModel().clearSelection();
        // Removing from the highest index down keeps lower indices valid: for rows {1, 3}, row 3
        // goes first, then row 1; ascending order would remove row 1 and then the former row 4.
        for (int row : rows.descendingSet())
            table.getItems().remove(row);
        modelEQ.renumberPredictionDatasetTableViewRows(getSelectedModelName());
    }

    private void clearAllPredictionRows() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "All rows of the user descriptors table will be removed.");
        alert.setHeaderText("Clear all rows?");
        // Closing the dialog without a button yields an empty result, which counts as Cancel; only
        // OK clears the table.
        if (alert.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK) {
            // Removes every item, the entry row included, before renumbering.
            viewEQ.getTableViewPredictionDataset().getItems().clear();
            modelEQ.renumberPredictionDatasetTableViewRows(getSelectedModelName());
        }
    }

    /**
     * Compute with PaDEL-Descriptor the descriptors of the molecules of a SMILES file and add
     * them as rows of the user descriptors table, before the entry row.
     * @param smilesFile file of "SMILES name" lines
     */
    void importAndCalculateDescriptors(File smilesFile) {
        String modelName = getSelectedModelName();
        QSARModel.QSARINSModel model = modelEQ.getQSARModel(modelName);
        try {
            // The descriptor-types file named after the model chooses which descriptors PaDEL
            // computes, so each model needs its own XML file.
            File jar = new File(Configuration.getPaDELDir(), "PaDEL-Descriptor.jar");
            File descriptorTypes = new File(Configuration.getPaDELConfigDescriptorDir(), modelName + ".xml");
            // Checks all three inputs first, so a missing one is reported with its path as
            // FileNotFoundException rather than as a process failure.
            for (File file : new File[]{smilesFile, jar, descriptorTypes}) {
                if (!file.isFile())
                    throw new FileNotFoundException(file.getPath());
            }
            // PaDEL writes its CSV to a temporary file that is deleted when the JVM exits.
            File output = File.createTempFile("norvalin", ".csv");
            output.deleteOnExit();
            // Launches the jar with the java binary of the runtime running this program; -dir
            // takes the SMILES file, -file the output, and -2d limits the work to 2D descriptors.
            Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-jar", jar.getPath(), "-dir", smilesFile.getPath(), "-file", output.getPath(), "-2d",
                    "-descriptortypes", descriptorTypes.getPath()).redirectErrorStream(true).start();
            // Error output is merged into standard output, and all of it is read before waitFor,
            // so the process cannot stall on a full pipe and its messages are at hand for the
            // error.
            String messages = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0)
                throw new IOException("PaDEL-Descriptor failed: " + messages);
            List<String> lines = Files.readAllLines(output.toPath(), StandardCharsets.ISO_8859_1);
            if (lines.isEmpty() || !lines.get(0).startsWith("Name"))
                throw new IOException("Malformed PaDEL-Descriptor output: " + output.getPath());
            // Quotes are stripped from the header so its column names compare equal to the model's
            // descriptor names.
            List<String> columns = Arrays.asList(lines.get(0).replace("\"", "").split(","));
            TableView<ObservableList<Tool.StyledValue>> table = viewEQ.getTableViewPredictionDataset();
            for (String line : lines.subList(1, lines.size())) {
                // the quoted name may hold commas, so the values are read from the line's end
                String[] items = line.split(",", -1);
                // Example with columns Name,A,B and the line "x,y",1,2: the split gives 4 items,
                // so nameEnd = 4-3+1 = 2, values = [y", 1, 2], and values[0] becomes items 0..1
                // rejoined with quotes removed, i.e. x,y; doubled quotes become single ones.
                int nameEnd = items.length - columns.size() + 1;
                String[] values = Arrays.copyOfRange(items, nameEnd - 1, items.length);
                values[0] = String.join(",", Arrays.copyOfRange(items, 0, nameEnd)).replaceAll("^\"|\"$", "").replace("\"\"", "\"");
                // new rows go before the entry row
                table.getItems().add(table.getItems().size() - 1, createPredictionRow(model, columns, values));
            }
            modelEQ.renumberPredictionDatasetTableViewRows(modelName);
        } catch (IOException | InterruptedException ex) {
            // Rows added before an I/O error or interrupt stay in the table; the error is shown
            // and logged.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Cannot calculate descriptors", ex.toString());
        }
    }

    // No., name, model descriptors taken by column name, endpoint "Optional", status
    private ObservableList<Tool.StyledValue> createPredictionRow(QSARModel.QSARINSModel model, List<String> columns, String[] values) {
        ObservableList<Tool.StyledValue> item = FXCollections.observableArrayList();
        boolean hasWarning = false;
        // The number 0 is a placeholder; callers renumber the table after inserting the row.
        modelEQ.addIntegerItem(item, 0);
        modelEQ.addStringItem(item, values[0]);
        for (int j = 0; j < model.getDescriptorName().length; j++) {
            // values lines up with columns, Name at index 0. A descriptor missing from PaDEL's
            // output gives index -1, and the resulting ArrayIndexOutOfBoundsException falls into
            // the catch below, as does unparsable text.
            int column = columns.indexOf(model.getDescriptorName(j));
            double value;
            try {
                value = Double.parseDouble(values[column]);
            } catch (RuntimeException ex) {
                value = Double.NaN;
            }
            // NaN and infinities get the NaN warning, and finite values outside the training range
            // get the range warning: with a training range of 0.2 to 1.5, a value of 1.8 is
            // flagged.
            if (!Double.isFinite(value)) {
                modelEQ.addNaNWarningDescriptorItem(item, model, j);
                hasWarning = true;
            } else if (value < model.getDescriptorMinValueTrainingSet(j) || value > model.getDescriptorMaxValueTrainingSet(j)) {
                modelEQ.addWarningDescriptorItem(item, model, value, j);
                hasWarning = true;
            } else {
                modelEQ.addOKDescriptorItem(item, model, value, j);
            }
        }
        modelEQ.addDefaultEndpointItem(item, model);
        // The status marks the row when any descriptor carried a warning.
        modelEQ.addStatusItem(item, hasWarning);
        return item;
    }

    /**
     * @param filename document name
     * @return the document in the help directory
     */
    File getHelpDocument(String filename) {
        return new File(Configuration.getHelpDir(), filename);
    }

    /**
     * @param modelName model name
     * @return the model's QMRF document in the models directory
     */
    File getQMRFDocument(String modelName) {
        // Same path that selectModel checks to enable the QMRF link.
        return new File(Configuration.getModelsDir(), modelName + ".pdf");
    }

    // hands the document to the desktop's viewer; a missing one is reported
    private void openDocument(File file) {
        if (file.isFile())
            documentViewer.accept(file.getAbsoluteFile().toURI().toString());
        else
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, new FileNotFoundException(file.getPath()),
                    "Cannot open document", "Missing file: " + file.getPath());
    }
}
