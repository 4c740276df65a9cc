/*
 * Builds the JavaFX tab pane for a model-equation view once, at construction, and hands out its
 * interactive nodes through getters so other code can fill tables, attach handlers and enable
 * tabs. The constructor runs createModelEquationTab, which assigns every field, so every getter
 * returns a built node once construction finishes. That method lays out seven tabs in a fixed
 * order, with only model selection and info enabled at first. It calls buildHBoxGraphForSplitPane
 * to create one CombinedChart per GraphType and places the first four in a two-by-two grid of
 * split panes. Beyond layout, the view handles a few behaviours itself: tab colouring on
 * selection, paste enabling from the clipboard, and forwarding the focused cell of the user
 * descriptors table to ModelEQ.
 */
package norvalin;

import java.io.IOException;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.ScatterChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Only stage and viewTab are final, but every other field is also assigned exactly once, during
 * construction, and is never reassigned in this class.
 */
public class ViewEQ {
   /**
    * Kept only so it can be handed to each CombinedChart built for the graphs tab.
    */
   private final Stage stage;
    /**
     * Root pane returned by getTabModelEquation; it already holds all seven tabs before any caller
     * can reach the view.
     */
    private final TabPane viewTab;
    // Model selection tab (first tab)
    private GridPane gridPaneQSARModel;
    /**
     * Nothing in this class adds items, so the list is empty until items are added through
     * getComboBoxQSARModel.
     */
    private ComboBox<String> comboBoxQSARModel;
    /**
     * Placed in row 1 of the model selection grid, where it grows to fill the tab; no page is
     * loaded into it here.
     */
    private WebView webViewQSARModel;
    // Training dataset tab
    private TableView<ObservableList<Object>> tableViewTrainingDataset;
    private GridPane gridPaneTrainingDataset;
    /**
     * Its three items sit at fixed positions: copy at index 0, separator at 1 and select all at 2,
     * the same layout as the two endpoint menus.
     */
    private ContextMenu contextMenuTrainingDataset;
    // Training endpoint tab
    private TableView<ObservableList<Tool.StyledValue>> tableViewTrainingEndpoint;
    private GridPane gridPaneTrainingEndpoint;
    /**
     * Kept as a field, unlike the other training endpoint columns, so this HAT column at display
     * position 4 stays reachable after construction.
     */
    private TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> styledTrainingTableColumnTrainingHAT;
    /**
     * Although the name mentions training, this column is added to tableViewPredictionEndpoint as
     * its fifth column, not to the training table.
     */
    private TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> styledPredictionTableColumnTrainingHAT;
    private ContextMenu contextMenuTrainingEndpoint;
    /**
     * Both training tabs start disabled and cannot be selected until enabled through their
     * getters.
     */
    private Tab tabTrainingDataset;
    private Tab tabTrainingEndpoint;
    // Prediction dataset tab
    private Tab tabPredictionDataset;
    /**
     * An editable table with multiple cell selection; each change of its focused cell is pushed to
     * ModelEQ.
     */
    private TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset;
    private GridPane gridPanePredictionDataset;
    /**
     * Holds six items whose positions matter, because the showing handler toggles item 1 as paste.
     */
    private ContextMenu contextMenuPredictionDataset;
    // Prediction endpoint tab
    private Tab tabPredictionEndpoint;
    private TableView<ObservableList<Tool.StyledValue>> tableViewPredictionEndpoint;
    private GridPane gridPanePredictionEndpoint;
    private ContextMenu contextMenuPredictionEndpoint;
    
    private Button buttonImportAndCalcDescr;
    private Button buttonApplyModel;
    private PerformanceGraph performanceGraph;
    /**
     * Holds one CombinedChart per GraphType constant, in creation order; positions 0 to 3 fill the
     * top-left, top-right, bottom-left and bottom-right cells of the graphs grid.
     */
    private ArrayList<CombinedChart> combinedScatterChart;
    private Tab tabModelPerformanceGraph;
    /**
     * Outer vertical split of the graphs tab; it starts hidden, so the tab shows only the
     * Calculate graphs button until this pane is made visible.
     */
    private SplitPane splitPanePerformanceGraph;
    private Button buttonCalculateGraphs;
    /**
     * Starts disabled, so the QMRF link cannot be clicked until it is enabled through its getter.
     */
    private Hyperlink hyperlinkQMRF;
    private Hyperlink hyperlinkAbout;
    private Hyperlink hyperlinkIntro;
    private Hyperlink hyperlinkQuickStart;
    private Hyperlink hyperlinkHowTo;
     /**
      * ordinal() and getGraphIndex() differ for every constant: EXP_VS_PRED_MODEL_EQ has ordinal 0
      * but index 1, and HAT_VS_PRED_MODEL_EQ has ordinal 3 but index 0, so the indices 0 to 3 are
      * each used exactly once.
      */
     public enum GraphType {
        EXP_VS_PRED_MODEL_EQ(1), EXP_VS_RESID_MODEL_EQ(2), HAT_VS_STD_RESID_MODEL_EQ(3),HAT_VS_PRED_MODEL_EQ(0);

        private final int graphIndex;

        GraphType(int graphIndex) {
            this.graphIndex = graphIndex;
        }

        public int getGraphIndex() {
            return graphIndex;
        }
    }
     
     /**
      * Builds the whole view immediately. Because a WebView is created inside, construction must
      * run on the JavaFX application thread.
      */
     ViewEQ(Stage stage) throws IOException {
        this.stage = stage;
        viewTab = createModelEquationTab();
    }

    public final TabPane getTabModelEquation() {
        return viewTab;
    }

    // Model selection tab (first tab)
    public final GridPane getGridPaneQSARModel() {
        return gridPaneQSARModel;
    }

    public final ComboBox<String> getComboBoxQSARModel() {
        return comboBoxQSARModel;
    }

    public final WebView getWebViewQSARModel() {
        return webViewQSARModel;
    }

    public final TableView<ObservableList<Object>> getTableViewTrainingDataset() {
        return tableViewTrainingDataset;
    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewTrainingEndpoint() {
        return tableViewTrainingEndpoint;
    }
    
    public final TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> getStyledTrainingTableColumnTrainingHAT() {
        return styledTrainingTableColumnTrainingHAT;
    }
    
    public final TableColumn<ObservableList<Tool.StyledValue>, Tool.StyledValue> getStyledPredictionTableColumnTrainingHAT() {
        return styledPredictionTableColumnTrainingHAT;
    }  

    public final Tab getTabPredictionDataset() {
        return tabPredictionDataset;
    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewPredictionDataset() {
        return tableViewPredictionDataset;
    }

    public final ContextMenu getContextMenuTrainingDataset() {
        return contextMenuTrainingDataset;
    }

    public final ContextMenu getContextMenuTrainingEndpoint() {
        return contextMenuTrainingEndpoint;
    }

    public final ContextMenu getContextMenuPredictionDataset() {
        return contextMenuPredictionDataset;
    }

    public final ContextMenu getContextMenuPredictionEndpoint() {
        return contextMenuPredictionEndpoint;
    }

    public final Tab getTabTrainingDataset() {
        return tabTrainingDataset;
    }

    public final Tab getTabTrainingEndpoint() {
        return tabTrainingEndpoint;
    }
    
    public final Tab getTabPredictionEndpoint() {
        return tabPredictionEndpoint;
    }

    public final TableView<ObservableList<Tool.StyledValue>> getTableViewPredictionEndpoint() {
        return tableViewPredictionEndpoint;
    }
   
    

    public final Button getButtonImportAndCalculateDescriptors() {
        return buttonImportAndCalcDescr;
    }

    public final Button getButtonApplyModel() {
        return buttonApplyModel;
    }

    public final PerformanceGraph getPerformanceGraph() {
        return performanceGraph;
    }
    
    public final ArrayList<CombinedChart> getListCombinedScatterChart() {
        return combinedScatterChart;
    }

    public final Tab getTabModelPerformanceGraph() {
        return tabModelPerformanceGraph;
    }

    public final SplitPane getSplitPanePerformanceGraph() {
        return splitPanePerformanceGraph;
    }

    public final Button getButtonCalculateGraphs() {
        return buttonCalculateGraphs;
    }
   
    
    public final Hyperlink getHyperlinkQMRF() {
        return hyperlinkQMRF;
    }

    public final Hyperlink getHyperlinkAbout() {
        return hyperlinkAbout;
    }

    public final Hyperlink getHyperlinkIntro() {
        return hyperlinkIntro;
    }

    public final Hyperlink getHyperlinkQuickStart() {
        return hyperlinkQuickStart;
    }

    public final Hyperlink getHyperlinkHowTo() {
        return hyperlinkHowTo;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    // =========================================================================
    // HELPER METHODS                                                         ||
    // =========================================================================
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * Creates the tab pane for the model equation view with its model
     * selection, dataset, endpoint, graphs and info tabs.
     *
     * @return the tab pane holding all sub tabs
     */
    private TabPane createModelEquationTab() {
        // Instatiate model selection tab (first tab)
        gridPaneQSARModel = new GridPane();
        // Only a vertical gap is needed because the grid has one column: the selection controls in
        // row 0 and the web view in row 1.
        gridPaneQSARModel.setPadding(new Insets(5.0));
        gridPaneQSARModel.setVgap(5.0);
        comboBoxQSARModel = new ComboBox<>();
        comboBoxQSARModel.setPrefWidth(300.0);
        hyperlinkQMRF = new Hyperlink("Click here for the QSAR model reporting format (QMRF).");
        hyperlinkQMRF.setStyle("-fx-font-size: 11px");
        hyperlinkQMRF.setDisable(true);
        // The link gets its own HBox so it sits to the right of the combo box inside
        // hboxModelSelection, 10 px apart and vertically centred.
        HBox hboxQMRF = new HBox(hyperlinkQMRF);
        HBox hboxModelSelection = new HBox(comboBoxQSARModel, hboxQMRF);
        hboxModelSelection.setAlignment(Pos.CENTER_LEFT);
        hboxModelSelection.setSpacing(10.0);
        gridPaneQSARModel.add(hboxModelSelection, 0, 0);
        webViewQSARModel = new WebView();
        HBox hboxWebView = new HBox(webViewQSARModel);
        // The web view is wrapped in an HBox so the stylesheet class hbox-border can draw a frame
        // around it. The HBox and GridPane grow flags together let it fill both the width and the
        // height of the tab.
        hboxWebView.getStyleClass().add("hbox-border");
        HBox.setHgrow(webViewQSARModel, Priority.ALWAYS);
        GridPane.setHgrow(hboxWebView, Priority.ALWAYS);
        GridPane.setVgrow(hboxWebView, Priority.ALWAYS);
        gridPaneQSARModel.add(hboxWebView, 0, 1);
        // Instatiate tab
        final Tab tabModelSelection = new Tab("Model selection", gridPaneQSARModel);
        tabModelSelection.setClosable(false);
        // The unselected gradient is set up front so the tab looks right before its first
        // selection event. The handler then switches to a lighter gradient on selection and
        // restores this one when another tab is chosen.
        tabModelSelection.setStyle("-fx-background-color: linear-gradient(#007000, #00a000);");
        tabModelSelection.setOnSelectionChanged((Event t) -> {
            if (tabModelSelection.isSelected()) {
                tabModelSelection.setStyle("-fx-background-color: linear-gradient(#009700, #00c700);"); // Selected
            } else {
                tabModelSelection.setStyle("-fx-background-color: linear-gradient(#007000, #00a000);"); // Original
            }
        });
        
        // Instatiate training dataset tab (second tab)
        tableViewTrainingDataset = new TableView<>();
        // The table menu button lets the user show or hide individual columns, and multiple
        // selection lets copy work on several rows.
        tableViewTrainingDataset.setTableMenuButtonVisible(true);
        tableViewTrainingDataset.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        gridPaneTrainingDataset = new GridPane();
        GridPane.setHgrow(tableViewTrainingDataset, Priority.ALWAYS);
        GridPane.setVgrow(tableViewTrainingDataset, Priority.ALWAYS);
        // The table sits alone in cell (0,0), and the grow flags set just above make it fill the
        // grid.
        gridPaneTrainingDataset.add(tableViewTrainingDataset, 0, 0);
        // Instatiate context menu
        contextMenuTrainingDataset = new ContextMenu(
                new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));
        tableViewTrainingDataset.setContextMenu(contextMenuTrainingDataset);
        // Instatiate tab
        tabTrainingDataset = new Tab("Training descriptors", gridPaneTrainingDataset);
        tabTrainingDataset.setClosable(false);
        // Uses the same selected/unselected swap as the model selection tab; both training tabs
        // share these exact purple gradients.
        tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");
        tabTrainingDataset.setOnSelectionChanged((Event t) -> {
            if (tabTrainingDataset.isSelected()) {
                tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#b390fb, #c3a0fb);"); // Selected
            } else {
                tabTrainingDataset.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);"); // Original
            }
        });
        // A disabled tab cannot be selected, so this tab stays inert until
        // getTabTrainingDataset().setDisable(false) is called.
        tabTrainingDataset.setDisable(true);
        
         // Instatiate training endpoint tab (third tab)
        tableViewTrainingEndpoint = new TableView<>();
        tableViewTrainingEndpoint.setTableMenuButtonVisible(true);
        tableViewTrainingEndpoint.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Each column factory receives a distinct integer, from 0 to 9 in the order of the add
        // calls. This one gets 4 and, although created first, is added fifth, after Estimated
        // endpoint, since display order follows the add calls.
        styledTrainingTableColumnTrainingHAT = Tool.createStyledFormattedTableColumnDouble("HAT i/i ", 4, 180, Tool.NumberFormat.TRAILING_ZEROES);
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledColumnWithIntegerComparator("No.", 0, 45));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledTableColumn("SMILES", 1, 100));
        // The experimental column uses a separate factory with NO_TRAILING_ZEROES, while the
        // computed columns after it all use TRAILING_ZEROES.
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedNoTrailingTableColumnDouble("Experimental endpoint", 2, 180, Tool.NumberFormat.NO_TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint", 3, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(styledTrainingTableColumnTrainingHAT);
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual", 5, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual", 6, 180, Tool.NumberFormat.TRAILING_ZEROES));
        // Columns 7 to 9 repeat the estimate and residuals under a (CV) header; the predictions
        // table has no such columns.
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint (CV)", 7, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual (CV)", 8, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewTrainingEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual (CV)", 9, 180, Tool.NumberFormat.TRAILING_ZEROES));
        gridPaneTrainingEndpoint = new GridPane();
        GridPane.setHgrow(tableViewTrainingEndpoint, Priority.ALWAYS);
        GridPane.setVgrow(tableViewTrainingEndpoint, Priority.ALWAYS);
        gridPaneTrainingEndpoint.add(tableViewTrainingEndpoint, 0, 0);
        // Instatiate context menu
        contextMenuTrainingEndpoint = new ContextMenu(
                new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));
        // Attaching the menu to the table makes it appear on right-click anywhere in the table;
        // its item actions are not set here.
        tableViewTrainingEndpoint.setContextMenu(contextMenuTrainingEndpoint);
        // Instatiate tab
        tabTrainingEndpoint = new Tab("Training endpoint", gridPaneTrainingEndpoint);
        tabTrainingEndpoint.setClosable(false);
        tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);");
        tabTrainingEndpoint.setOnSelectionChanged((Event t) -> {
            if (tabTrainingEndpoint.isSelected()) {
                tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#b390fb, #c3a0fb);"); // Selected
            } else {
                tabTrainingEndpoint.setStyle("-fx-background-color: linear-gradient(#9370db, #a380eb);"); // Original
            }
        });
        // Starts disabled, like every data tab after the first.
        tabTrainingEndpoint.setDisable(true);

        // Instatiate prediction dataset tab (fourth tab)
        tableViewPredictionDataset = new TableView<>();
        tableViewPredictionDataset.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // With cell selection on top of MULTIPLE mode, several individual cells can be selected at
        // once instead of only whole rows.
        tableViewPredictionDataset.getSelectionModel().setCellSelectionEnabled(true);
        // Editing is enabled for the table as a whole; a cell edits only if its column is editable
        // too, and this table receives no columns here.
        tableViewPredictionDataset.setEditable(true);
        // Every focus move, by mouse or keyboard, calls the static
        // ModelEQ.setPredictionDatasetFocusCoord with the new position, so the state there follows
        // the last focused cell of this table.
        tableViewPredictionDataset.getFocusModel().focusedCellProperty().addListener(new ChangeListener<TablePosition>() {
            @Override
            public void changed(ObservableValue<? extends TablePosition> tp, TablePosition tablePositionOld, TablePosition tablePositionNew) {
                // The old position is ignored; only the new row and column indices are passed on.
                ModelEQ.setPredictionDatasetFocusCoord(tablePositionNew.getRow(), tablePositionNew.getColumn());
            }
        });
        gridPanePredictionDataset = new GridPane();
        GridPane.setHgrow(tableViewPredictionDataset, Priority.ALWAYS);
        GridPane.setVgrow(tableViewPredictionDataset, Priority.ALWAYS);
        gridPanePredictionDataset.add(tableViewPredictionDataset, 0, 0);
        // Instatiate context menu
        contextMenuPredictionDataset = new ContextMenu(
                new MenuItem(Global.MenuItemName.COPY.getString()),
                new MenuItem(Global.MenuItemName.PASTE.getString()),
                new MenuItem(Global.MenuItemName.DELETE.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()),
                new MenuItem(Global.MenuItemName.CLEAR_ALL.getString()));
        // Unlike the other menus, this one has paste, delete and clear all, matching the editable
        // table.
        tableViewPredictionDataset.setContextMenu(contextMenuPredictionDataset);
        // Paste is only enabled when the clipboard holds text
        contextMenuPredictionDataset.getItems().get(1).setDisable(true);
        // The check runs again on every showing because the system clipboard can change while the
        // menu is closed; getString returns null when the clipboard holds no text. Item 1 is found
        // by position, so reordering the items would toggle the wrong entry.
        contextMenuPredictionDataset.setOnShowing((WindowEvent event) -> {
            if (Clipboard.getSystemClipboard().getString() == null) {
                contextMenuPredictionDataset.getItems().get(1).setDisable(true);
            } else {
                contextMenuPredictionDataset.getItems().get(1).setDisable(false);
            }
        });
        // No actions are set on these buttons here; other code reaches them through
        // getButtonImportAndCalculateDescriptors and getButtonApplyModel.
        buttonImportAndCalcDescr = new Button("Import and calculate descriptors...");
        buttonApplyModel = new Button("Apply model");
        HBox hboxButtons = new HBox(buttonImportAndCalcDescr, buttonApplyModel);
        hboxButtons.setPadding(new Insets(5.0));
        hboxButtons.setSpacing(30.0);
        hboxButtons.setAlignment(Pos.CENTER);
        // The buttons sit above the table, and only the grid gets Vgrow, so the table takes all
        // the extra height.
        VBox boxPredictionDataset = new VBox(hboxButtons, gridPanePredictionDataset);
        boxPredictionDataset.setAlignment(Pos.CENTER);
        VBox.setVgrow(gridPanePredictionDataset, Priority.ALWAYS);
        // This tab and the two after it get no inline gradient and no selection handler, so they
        // keep the stylesheet's look.
        tabPredictionDataset = new Tab("User descriptors", boxPredictionDataset);
        tabPredictionDataset.setClosable(false);
        tabPredictionDataset.setDisable(true);
        
         // Instatiate prediction endpoint tab (fifth tab)
        tableViewPredictionEndpoint = new TableView<>();
        tableViewPredictionEndpoint.setTableMenuButtonVisible(true);
        tableViewPredictionEndpoint.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // This is the HAT column from the styledPrediction field, added at position 4 just as in
        // the training endpoint table.
        styledPredictionTableColumnTrainingHAT = Tool.createStyledFormattedTableColumnDouble("HAT i/i ", 4, 180, Tool.NumberFormat.TRAILING_ZEROES);
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithIntegerComparator("No.", 0, 45));
        // Name replaces the SMILES column at position 1 and is built with a string comparator
        // factory.
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithStringComparator("Name", 1, 100));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedNoTrailingTableColumnDouble("Experimental endpoint", 2, 180, Tool.NumberFormat.NO_TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Estimated endpoint", 3, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(styledPredictionTableColumnTrainingHAT);
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Residual", 5, 180, Tool.NumberFormat.TRAILING_ZEROES));
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledFormattedTableColumnDouble("Standardized residual", 6, 180, Tool.NumberFormat.TRAILING_ZEROES));
        // Status at position 7 is a text column, giving this table eight columns against ten in
        // the training endpoint table.
        tableViewPredictionEndpoint.getColumns().add(Tool.createStyledColumnWithStringComparator("Status", 7, 100));
        
        gridPanePredictionEndpoint = new GridPane();
        GridPane.setHgrow(tableViewPredictionEndpoint, Priority.ALWAYS);
        GridPane.setVgrow(tableViewPredictionEndpoint, Priority.ALWAYS);
        gridPanePredictionEndpoint.add(tableViewPredictionEndpoint, 0, 0);
        // Instatiate context menu
        contextMenuPredictionEndpoint = new ContextMenu(
                new MenuItem(Global.MenuItemName.COPY.getString()),
                new SeparatorMenuItem(),
                new MenuItem(Global.MenuItemName.SELECT_ALL.getString()));
        tableViewPredictionEndpoint.setContextMenu(contextMenuPredictionEndpoint);
        // Instatiate tab
        tabPredictionEndpoint = new Tab("Predictions", gridPanePredictionEndpoint);
        tabPredictionEndpoint.setClosable(false);
        tabPredictionEndpoint.setDisable(true);
        
        // Instatiate performance graph tab        
        performanceGraph = new PerformanceGraph();        
        // Filled by buildHBoxGraphForSplitPane; the same list object stays in the field and is
        // returned by getListCombinedScatterChart.
        combinedScatterChart = new ArrayList<>();
        // Returns one HBox per chart. The code below reads indices 0 to 3, so there must be at
        // least four GraphType constants, and any chart beyond the fourth would not be placed in
        // the layout.
        ArrayList<HBox> hboxLineAndScatterChartForSplitPane = buildHBoxGraphForSplitPane(combinedScatterChart);
        // Grow flags are set before each HBox goes into its own single-cell grid, so each chart
        // fills its quarter of the tab.
        for (int i = 0; i < hboxLineAndScatterChartForSplitPane.size(); i++) {
            GridPane.setHgrow(hboxLineAndScatterChartForSplitPane.get(i), Priority.ALWAYS);
            GridPane.setVgrow(hboxLineAndScatterChartForSplitPane.get(i), Priority.ALWAYS);
        }
        GridPane gridPaneGraph1 = new GridPane();
        gridPaneGraph1.add(hboxLineAndScatterChartForSplitPane.get(0), 0, 0);
        GridPane gridPaneGraph2 = new GridPane();
        gridPaneGraph2.add(hboxLineAndScatterChartForSplitPane.get(1), 0, 0);
        GridPane gridPaneGraph3 = new GridPane();
        gridPaneGraph3.add(hboxLineAndScatterChartForSplitPane.get(2), 0, 0);
        GridPane gridPaneGraph4 = new GridPane();
        gridPaneGraph4.add(hboxLineAndScatterChartForSplitPane.get(3), 0, 0);
        
        // Graphs 1 and 2 form the top row and graphs 3 and 4 the bottom row, each split at the
        // middle.
        SplitPane splitPaneTop = new SplitPane(gridPaneGraph1, gridPaneGraph2);
        splitPaneTop.setOrientation(Orientation.HORIZONTAL);
        splitPaneTop.setDividerPosition(0, 0.5);
        SplitPane splitPaneBottom = new SplitPane(gridPaneGraph3, gridPaneGraph4);
        splitPaneBottom.setOrientation(Orientation.HORIZONTAL);
        splitPaneBottom.setDividerPosition(0, 0.5);
        // The divider list is not empty because each split pane already holds two items. Binding
        // the two dividers both ways keeps the columns aligned: dragging the top divider to 0.3
        // also moves the bottom one to 0.3, and the reverse.
        splitPaneTop.getDividers().get(0).positionProperty().bindBidirectional(splitPaneBottom.getDividers().get(0).positionProperty());
        splitPanePerformanceGraph = new SplitPane(splitPaneTop, splitPaneBottom);
        splitPanePerformanceGraph.setOrientation(Orientation.VERTICAL);
        // Gives the top and bottom rows equal height at the start.
        splitPanePerformanceGraph.setDividerPosition(0, 0.5);
        // An invisible node still takes part in layout, so the VBox keeps its grow space reserved
        // while the charts are hidden.
        splitPanePerformanceGraph.setVisible(false);        
        buttonCalculateGraphs = new Button("Calculate graphs");
        HBox hboxCalculateGraphs = new HBox(buttonCalculateGraphs);
        hboxCalculateGraphs.setPadding(new Insets(5.0));
        hboxCalculateGraphs.setAlignment(Pos.CENTER);
        VBox boxPerformanceGraph = new VBox(hboxCalculateGraphs, splitPanePerformanceGraph);
        boxPerformanceGraph.setAlignment(Pos.CENTER);
        VBox.setVgrow(splitPanePerformanceGraph, Priority.ALWAYS);
        tabModelPerformanceGraph = new Tab("Graphs", boxPerformanceGraph);
        tabModelPerformanceGraph.setClosable(false);
        // Starts disabled like the other data tabs.
        tabModelPerformanceGraph.setDisable(true);
        // ///////////////////////////////////////
        // Add content of information tab - Begin
        hyperlinkAbout = new Hyperlink("About QSARINS-Chem ECO.44 beta version");
        // All four info links share one bold 16 px style, and none of them gets an action here.
        hyperlinkAbout.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkIntro = new Hyperlink("Introduction");
        hyperlinkIntro.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkQuickStart = new Hyperlink("Quick start");
        hyperlinkQuickStart.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        hyperlinkHowTo = new Hyperlink("How to");
        hyperlinkHowTo.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;");
        Label label = new Label(" Agreeded licence");
        label.setStyle("-fx-font-size: 16px;-fx-font-weight: bold;-fx-text-fill: #008000;");
        GridPane paneInfo = new GridPane();
        paneInfo.setPadding(new Insets(10.0));
        paneInfo.add(hyperlinkAbout, 0, 0);
        paneInfo.add(hyperlinkIntro, 0, 1);
        paneInfo.add(hyperlinkQuickStart, 0, 2);
        paneInfo.add(hyperlinkHowTo, 0, 3);
        // An empty label in row 4 serves as a spacer between the links and the licence heading in
        // row 5.
        paneInfo.add(new Label(""), 0, 4);
        paneInfo.add(label, 0, 5);
        // The licence text fills row 6, directly under its heading.
        paneInfo.add(Info.getLicenceScrollText(640.0, 5.0), 0, 6);
        // ///////////////////////////////////////
        // Add content of information tab - End
        // Instatiate custom info tab
        final Tab tabInfo = new Tab("Info", paneInfo);
        tabInfo.setClosable(false);
        // The info tab uses the same selected/unselected gradient swap as the model selection and
        // training tabs, with its own colours.
        tabInfo.setStyle("-fx-background-color: linear-gradient(#a0963c, #b0a64c);");
        tabInfo.setOnSelectionChanged((Event t) -> {
            if (tabInfo.isSelected()) {
                tabInfo.setStyle("-fx-background-color: linear-gradient(#c0b65c, #d0c66c);"); // Selected
            } else {
                tabInfo.setStyle("-fx-background-color: linear-gradient(#a0963c, #b0a64c);"); // Original
            }
        });
        // Instatiate main tab page
        TabPane tabPane = new TabPane(tabModelSelection, tabTrainingDataset, tabTrainingEndpoint, tabPredictionDataset,
                tabPredictionEndpoint, tabModelPerformanceGraph, tabInfo);
        // Tabs appear in the order given to the TabPane constructor: model selection, training
        // descriptors, training endpoint, user descriptors, predictions, graphs and info. The
        // sub-tab-pane class hooks this nested pane into the stylesheet.
        tabPane.getStyleClass().add("sub-tab-pane");
        return tabPane;
    }
    
/**
     * Builds an array of h-boxes with graphs and options for the split pane in the graphs tab.
     *
     * @param combinedScatterChart list that receives one combined chart per graph type
     * @return one h-box per combined chart
     */
private ArrayList<HBox> buildHBoxGraphForSplitPane(ArrayList<CombinedChart> combinedScatterChart) {
        // Each new chart receives the stage. With four GraphType constants this appends four
        // charts after whatever the list already holds.
        for (int i = 0; i < GraphType.values().length; i++) {
            combinedScatterChart.add(new CombinedChart(stage));
        }
        ArrayList<HBox> listHBoxGraph = new ArrayList<>();
        // stackPane mirrors combinedScatterChart by index, so stackPane.get(i) is always the pane
        // just taken from chart i.
        ArrayList<StackPane> stackPane = new ArrayList<>();
        // Children are added to each chart's stack pane in a fixed order that sets the drawing
        // order, because later children draw on top. The line chart sits at the bottom, the
        // scatter chart over it, and the empty-chart warning label on top.
        for (int i = 0; i < combinedScatterChart.size(); i++) {
            stackPane.add(combinedScatterChart.get(i).getStackPaneChart());
            LineChart lineChart = combinedScatterChart.get(i).getLineChart();
            // Both charts are pinned to the top left so they overlap exactly inside the stack,
            // while the warning label alone is centred.
            StackPane.setAlignment(lineChart, Pos.TOP_LEFT);
            stackPane.get(i).getChildren().add(lineChart);
            ScatterChart scatterChart = combinedScatterChart.get(i).getScatterChart();
            StackPane.setAlignment(scatterChart, Pos.TOP_LEFT);
            stackPane.get(i).getChildren().add(scatterChart);
            StackPane.setAlignment(combinedScatterChart.get(i).getLabelEmptyChartWarning(), Pos.CENTER);
            stackPane.get(i).getChildren().add(combinedScatterChart.get(i).getLabelEmptyChartWarning());
            // Each HBox puts the chart stack on the left and the options scroll pane on the right.
            // Only the stack gets Hgrow, so extra width goes to the chart while the options keep
            // their preferred width.
            listHBoxGraph.add(new HBox());
            listHBoxGraph.get(i).getChildren().add(stackPane.get(i));
            listHBoxGraph.get(i).getChildren().add(combinedScatterChart.get(i).getScrollPaneOptions());
            HBox.setHgrow(stackPane.get(i), Priority.ALWAYS);
        }
        // The list is parallel to combinedScatterChart: entry i holds chart i together with its
        // options.
        return listHBoxGraph;
    }  
    
}
