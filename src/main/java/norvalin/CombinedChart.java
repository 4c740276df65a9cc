package norvalin;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * Stack Pane containing a scatter chart and a line chart
 *
 */
public final class CombinedChart {

    /**
     * Owner window for the right-click menu and for the save dialog.
     */
    private final Stage stage;

    private final StackPane stackPaneChart;

    // chart showing training set
    private final ScatterChart<Number, Number> scatterChart;

    // chart showing line
    private final LineChart<Number, Number> lineChart;

    /**
     * Set by createContextMenu and returned by getContextMenu. Its items get no actions there; the
     * menu shown on right-click is a separate one built in createVBoxOption.
     */
    private ContextMenu contextMenu = null;

    private final Label labelEmptyChartWarning;
    
    private ScrollPane scrollPaneOptions = null;  
    
    // stored range of axis bounds
    private double xAxisMin = 0.0;
    /**
     * These defaults match the 0 to 1 bounds the axes are built with, so Reset before any store
     * brings back the starting view.
     */
    private double xAxisMax = 1.0;
    private double yAxisMin = 0.0;
    private double yAxisMax = 1.0;

    // text box on form to edit range
    private TextField textFieldXMin = null;
    private TextField textFieldXMax = null;
    private TextField textFieldYMin = null;
    private TextField textFieldYMax = null;
    
    // series used to represent training set and prediction
    private XYChart.Series<Number, Number> seriesTraining = null;
    private XYChart.Series<Number, Number> seriesPredictionWithExp = null;
    private XYChart.Series<Number, Number> seriesPredictionNoExp = null;
    
    //
    // getters
    //
    public StackPane getStackPaneChart() {
        return stackPaneChart;
    }

    public ScatterChart<Number, Number> getScatterChart() {
        return scatterChart;
    }
    
    public LineChart<Number, Number> getLineChart() {
        return lineChart;
    }
    
    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    public Label getLabelEmptyChartWarning() {
        return labelEmptyChartWarning;
    }

    public void setLabelEmptyChartWarning(String text) {
        labelEmptyChartWarning.setText(text);
    }

    public ScrollPane getScrollPaneOptions() {
        return scrollPaneOptions;
    }
    
    /**
     * Store axis intervals displayed by chart
     * @param xAxisMin
     * @param xAxisMax
     */
    public void storeXAxisRange(double xAxisMin, double xAxisMax) {
        // Only stored here, with no check that min is below max; the axes change only when Reset
        // reads these values back.
        this.xAxisMin = xAxisMin;
        this.xAxisMax = xAxisMax;
    }
    
    public void storeYAxisRange(double yAxisMin, double yAxisMax) {
        this.yAxisMin = yAxisMin;
        this.yAxisMax = yAxisMax;
    }
 
    /**
     * Read access to stored axis data
     * @return 
     */
    public double getStoredxAxisMin() {
        return xAxisMin;
    }
    
    /**
     * Read access to stored axis data
     * @return 
     */
    public double getStoredxAxisMax() {
        return xAxisMax;
    }
    
    /**
     * Read access to stored axis data
     * @return 
     */
    public double getStoredyAxisMin() {
        return yAxisMin;
    }
    
    /**
     * Read access to stored axis data
     * @return 
     */
    public double getStoredyAxisMax() {
        return yAxisMax;
    }
    
    public TextField getTextFieldXMin() {
        return textFieldXMin;
    }
    
    public TextField getTextFieldXMax() {
        return textFieldXMax;
    }
    
    public TextField getTextFieldYMin() {
        return textFieldYMin;
    }
    
    public TextField getTextFieldYMax() {
        return textFieldYMax;
    }
    
    public XYChart.Series<Number, Number> getSeriesTraining() {
        return seriesTraining;
    }

    public XYChart.Series<Number, Number> getSeriesPredictionWithExp() {
        return seriesPredictionWithExp;
    }
    
    public XYChart.Series<Number, Number>  getSeriesPredictionNoExp() {
        return seriesPredictionNoExp;
    }

    
    /**
     * Copies a snapshot of the chart pane to the system clipboard
     */
    private void copyGraphToClipboard() {
        SnapshotParameters parameters = new SnapshotParameters();
        // A null image makes JavaFX allocate one the size of the pane. Everything layered in the
        // stack pane is captured together.
        WritableImage image = getStackPaneChart().snapshot(parameters, null);

        ClipboardContent content = new ClipboardContent();
        content.putImage(image);
        Clipboard.getSystemClipboard().setContent(content);
    }
    
    /**
     * Creates scroll pane containing several options 
     */
    private void createVBoxOption()
    {
        // create options for the chart
        CheckBox checkBoxTitle = new CheckBox("Title");
        checkBoxTitle.setSelected(true);
        checkBoxTitle.setOnAction((event) -> {
            if (checkBoxTitle.isSelected()) {
                // Hides the title through a style class, so the title text is kept. The class only
                // takes effect through a stylesheet rule. Remove drops one occurrence, and the
                // checkbox alternates add and remove, so at most one copy is present.
                lineChart.getStyleClass().remove("hide-chart-title");
                scatterChart.getStyleClass().remove("hide-chart-title");
            } else {
                lineChart.getStyleClass().add("hide-chart-title");
                scatterChart.getStyleClass().add("hide-chart-title");
            }
        });

        CheckBox checkBoxLabel = new CheckBox("Labels");
        checkBoxLabel.setSelected(true);
        checkBoxLabel.setOnAction((event) -> {
            if (checkBoxLabel.isSelected()) {
                // Same style-class toggle as the title, for the axis labels of both charts.
                lineChart.getStyleClass().remove("hide-axis-label");
                scatterChart.getStyleClass().remove("hide-axis-label");
            } else {
                lineChart.getStyleClass().add("hide-axis-label");
                scatterChart.getStyleClass().add("hide-axis-label");
            }
        });
        
        CheckBox checkBoxLegend = new CheckBox("Legend");
        checkBoxLegend.setSelected(true);
        checkBoxLegend.setOnAction(event -> {
            if (checkBoxLegend.isSelected()) {
                // Both charts are switched together so the two overlaid charts keep the same
                // layout.
                lineChart.setLegendVisible(true);
                scatterChart.setLegendVisible(true);
            } else {
                lineChart.setLegendVisible(false);
                scatterChart.setLegendVisible(false);
            }
        });

        CheckBox checkBoxGrid = new CheckBox("Grid");
        checkBoxGrid.setSelected(true);
        checkBoxGrid.setOnAction((event) -> {
            if (checkBoxGrid.isSelected()) {
                // Grid lines of both overlaid charts are switched together so neither chart shows
                // a grid on its own.
                scatterChart.setHorizontalGridLinesVisible(true);
                scatterChart.setVerticalGridLinesVisible(true);
                lineChart.setHorizontalGridLinesVisible(true);
                lineChart.setVerticalGridLinesVisible(true);
            } else {
                scatterChart.setHorizontalGridLinesVisible(false);
                scatterChart.setVerticalGridLinesVisible(false);
                lineChart.setHorizontalGridLinesVisible(false);
                lineChart.setVerticalGridLinesVisible(false);
            }
        });

        // The text fields are created only here, so their getters return null until this method
        // has run. The constructor calls it, so they are set after construction.
        textFieldXMin = new TextField();
        HBox hBoxXMin = createEditBox(textFieldXMin, "X min");

        textFieldXMax = new TextField();
        HBox hBoxXMax = createEditBox(textFieldXMax, "X max");

        textFieldYMin = new TextField();
        HBox hBoxYMin = createEditBox(textFieldYMin, "Y min");

        textFieldYMax = new TextField();
        HBox hBoxYMax = createEditBox(textFieldYMax, "Y max");

        // a number entered in a field sets that bound on both charts
        textFieldXMin.setOnAction(event -> setAxisBound(textFieldXMin, true, true));
        textFieldXMax.setOnAction(event -> setAxisBound(textFieldXMax, true, false));
        textFieldYMin.setOnAction(event -> setAxisBound(textFieldYMin, false, true));
        textFieldYMax.setOnAction(event -> setAxisBound(textFieldYMax, false, false));

        // button for reset
        Button buttonReset = new Button("Reset");
        buttonReset.setOnAction((event) -> {
            // Clearing the fields does not move the axes; the bounds below do that.
            textFieldXMin.clear();
            textFieldXMax.clear();
            textFieldYMin.clear();
            textFieldYMax.clear();

            // restore axis range
            ((NumberAxis) scatterChart.getXAxis()).setLowerBound(getStoredxAxisMin());
            ((NumberAxis) scatterChart.getXAxis()).setUpperBound(getStoredxAxisMax());
            ((NumberAxis) scatterChart.getYAxis()).setLowerBound(getStoredyAxisMin());
            ((NumberAxis) scatterChart.getYAxis()).setUpperBound(getStoredyAxisMax());
            ((NumberAxis) lineChart.getXAxis()).setLowerBound(getStoredxAxisMin());
            ((NumberAxis) lineChart.getXAxis()).setUpperBound(getStoredxAxisMax());
            ((NumberAxis) lineChart.getYAxis()).setLowerBound(getStoredyAxisMin());
            ((NumberAxis) lineChart.getYAxis()).setUpperBound(getStoredyAxisMax());
        });

        // build vbox for options
        VBox vBoxOption = new VBox(
                checkBoxTitle,
                checkBoxLabel, 
                checkBoxGrid,
                checkBoxLegend,
                new Label(),
                hBoxXMin,
                hBoxXMax,
                hBoxYMin,
                hBoxYMax,                
                buttonReset);
        // Padding and spacing are in pixels.
        vBoxOption.setPadding(new Insets(5d));
        vBoxOption.setSpacing(5d);
        
        // create scroll pane and place vbox inside
        scrollPaneOptions = new ScrollPane(vBoxOption);
        // Fixed size in pixels. The pane is shifted 45 px down from where its parent places it.
        scrollPaneOptions.setMinWidth(115d);
        scrollPaneOptions.setMaxHeight(245d);
        scrollPaneOptions.setTranslateY(45d);

        // copy menu
        MenuItem mnuItemCopy = new MenuItem(Global.MenuItemName.COPY.getString());
        mnuItemCopy.setOnAction(event -> {
            // copy chart to clipboard
            copyGraphToClipboard();
        });

        // The filter only sees keys when the stack pane has focus. The mouse filter in the
        // constructor gives it that focus.
        stackPaneChart.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.isControlDown() && event.getCode() == KeyCode.C) {
                // copy chart to clipboard
                copyGraphToClipboard();
            }
        });
        
        // save menu
        MenuItem mnuItemSave = new MenuItem(Global.MenuItemName.SAVE_AS.getString());
        mnuItemSave.setOnAction(event -> {
            // Deferred to a later pulse, so the snapshot and the dialog come after the menu action
            // has returned. The snapshot is taken before the dialog opens.
            Platform.runLater(() -> {
                WritableImage img = getStackPaneChart().snapshot(new SnapshotParameters(), null);
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save chart to file");
                String[] ext = new String[]{"*.png", "*.gif"};
                fileChooser.getExtensionFilters().addAll(
                        new FileChooser.ExtensionFilter("PNG", ext[0]),
                        new FileChooser.ExtensionFilter("GIF", ext[1]));
                // Null means the user cancelled, and then nothing is written.
                File file = fileChooser.showSaveDialog(stage);
                if (file != null) {
                    // get extension, PNG where the dialog reports no filter
                    FileChooser.ExtensionFilter filter = fileChooser.getSelectedExtensionFilter();
                    String extension = ((filter != null) ? filter.getExtensions().get(0) : ext[0]).substring(2);
                    try {
                        // ImageIO writes AWT images, so the JavaFX image is converted first.
                        ImageIO.write(SwingFXUtils.fromFXImage(img, null), extension, file);
                    } catch (IOException ex) {
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, 
                                ex, 
                                "I/O Error: cannot save file", 
                                ex.toString());
                    } catch (Exception ex) {
                        // Any other failure during conversion or writing is reported with its own
                        // message.
                        Tool.ShowAlertLog.log(Alert.AlertType.ERROR, 
                                ex, 
                                "Cannot save file", 
                                ex.toString());
                    }
                }
            });
        });
        // create context menu
        ContextMenu contextMenu = new ContextMenu(
            mnuItemCopy,
            new SeparatorMenuItem(),
            mnuItemSave         
        );
        
        // call context menu
        scatterChart.setOnMousePressed(event -> {
            // Only the secondary button opens the local menu built above. Only the scatter chart
            // has this handler.
            if (event.isSecondaryButtonDown()) {
                contextMenu.show(stage, event.getScreenX(), event.getScreenY());
            }            
        });
    }
    
    /**
     * Sets a bound of the axis of both charts to the number in the text field; any other text
     * leaves the axis as it was.
     */
    private void setAxisBound(TextField textField, boolean isXAxis, boolean isLowerBound) {
        double bound;
        try {
            bound = Double.parseDouble(textField.getText().trim());
        } catch (NumberFormatException ex) {
            return;
        }
        // "NaN" and "Infinity" parse, but are no bound
        if (!Double.isFinite(bound))
            return;
        for (XYChart<Number, Number> chart : List.of(scatterChart, lineChart)) {
            NumberAxis axis = (NumberAxis) (isXAxis ? chart.getXAxis() : chart.getYAxis());
            if (isLowerBound)
                axis.setLowerBound(bound);
            else
                axis.setUpperBound(bound);
        }
    }

    /**
     * Builds hbox for edit boxes (axis min-max)
     * @param textField
     * @param strLabel
     * @return 
     */
    private HBox createEditBox(TextField textField, String strLabel) {
        // edit field
        textField.setPrefWidth(45d);
        // The field comes before its label in the row.
        Label label = new Label(strLabel);
        HBox hBox = new HBox(textField, label);
        hBox.setAlignment(Pos.CENTER_LEFT);
        hBox.setSpacing(5d);
        return hBox;
    }

    /**
     * Create context menu
     */
    private void createContextMenu() {
        // copy menu
        MenuItem mnuItemCopy = new MenuItem(Global.MenuItemName.COPY.getString());

        // No action is attached to these items here.
        MenuItem mnuItemSave = new MenuItem(Global.MenuItemName.SAVE_AS.getString());
        // create context menu
        contextMenu = new ContextMenu(
            mnuItemCopy,
            mnuItemSave
        );
    }

    
    /**
     * Constructor
     * @param stage : stage is used as a parent account modal dialog
     */
    CombinedChart(Stage stage) {
        this.stage = stage;
        this.stackPaneChart = new StackPane();
        
        // focus traversable is set to true so that the chart can take focus
        this.stackPaneChart.setFocusTraversable(true);        
        // Any mouse event over the pane takes focus, so the Ctrl+C key filter on the pane receives
        // key presses after a click.
        stackPaneChart.addEventFilter(MouseEvent.ANY, event -> stackPaneChart.requestFocus());

        // axes of each chart are built independently
        NumberAxis xAxisScatterChart = new NumberAxis(0.0, 1.0, 0.1);
        // Giving explicit bounds turns auto-ranging off, so the bounds change only through
        // explicit calls such as Reset. The tick unit is 0.1.
        NumberAxis yAxisScatterChart = new NumberAxis(0.0, 1.0, 0.1);
        
        // create chart with selected axis
        scatterChart = new ScatterChart<>(xAxisScatterChart, yAxisScatterChart);
        // Without animation, data and axis changes are drawn at once.
        scatterChart.setAnimated(false);

        NumberAxis xAxisLineChart = new NumberAxis(0.0, 1.0, 0.1);
        NumberAxis yAxisLineChart = new NumberAxis(0.0, 1.0, 0.1);
        
        lineChart = new LineChart<>(xAxisLineChart, yAxisLineChart);
        lineChart.setAnimated(false);
        // Lines only, without symbols. The style class hides its legend, which lies under the
        // scatter chart's one.
        lineChart.setCreateSymbols(false);
        lineChart.getStyleClass().add("combined-line-chart");
        // The hidden legend keeps the height of the scatter chart's one, so both plot areas have
        // the same size and the lines fall on the points' axes.
        ((Region) lineChart.lookup(".chart-legend")).prefHeightProperty()
                .bind(((Region) scatterChart.lookup(".chart-legend")).heightProperty());

        // the scatter chart shows the training set and the predictions with and without
        // experimental endpoint
        seriesTraining = new XYChart.Series<>();
        seriesTraining.setName("Training set");
        seriesPredictionWithExp = new XYChart.Series<>();
        seriesPredictionWithExp.setName("Prediction set");
        seriesPredictionNoExp = new XYChart.Series<>();
        seriesPredictionNoExp.setName("Prediction set (no experimental endpoint)");
        scatterChart.getData().addAll(seriesTraining, seriesPredictionWithExp, seriesPredictionNoExp);

        // label used to signal empty dataset
        labelEmptyChartWarning = new Label();
        // Hidden until a caller shows it, for example when the dataset is empty.
        labelEmptyChartWarning.setVisible(false);
        
        // This must run after the stage, pane and charts are assigned, because createVBoxOption
        // registers handlers on them and uses the stage as the owner of the menu.
        createContextMenu();
        // create vbox including option for the chart
        createVBoxOption();
    }

}
