package norvalin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.paint.Color;
import javafx.util.Pair;

/**
 * Model.
 * Loads QSAR models and fills the training and prediction table views.
 */
public class ModelEQ {

    private final QSARModel qsarModel;
    private ViewEQ viewEQ;
    private ObservableList<String> modelListItems;
    /**
     * One entry per prediction dataset column, in column order.
     */
    private ArrayList<Pair<String,Global.DatasetItemType>> predictionDatasetTableListItemType;
    private Map<String,String> canIdMap;
    private Map<String,String> smilesMap;//SMILES of training objects of the loaded model, key is the row number
    
    /**
     * Static, so shared by every ModelEQ instance; -1 means no cell has been recorded.
     */
    private static int selectedPredDatasetRow=-1, selectedPredDatasetCol=-1;
    private static boolean isPredDatasetFocusLocked = false;
    
    /**
     * Constructor.
     */
    ModelEQ() {
        qsarModel = new QSARModel();
        viewEQ = null;
    }
    
    /**
     * Point to instance of view.
     * @param viewEQ instance of viewEQ
     */
    public void setViewEQReference(ViewEQ viewEQ){
        this.viewEQ=viewEQ;
    }

    /**
     * @return values of predictionDatasetTableListItemType.
     */
    public ArrayList<Pair<String,Global.DatasetItemType>> getPredictionDatasetTableListItemType() {
        return predictionDatasetTableListItemType;
    }
    
    /**
     * Fill dataset combo boxes items.
     * @param comboBox combo box to fill with sorted model names
     */
    public void prepareDatasetComboBoxItems(ComboBox<String> comboBox) {
        ArrayList<String> modelNames = new ArrayList<>();
        for (String modelname : qsarModel.getAllModelsName())
            modelNames.add(modelname);
        // Case-insensitive, so "abc" and "ABC" sort together.
        modelNames.sort((s1, s2) -> s1.compareToIgnoreCase(s2));

        modelListItems = FXCollections.observableArrayList(modelNames);
        // The combo box gets a separate list, so modelListItems keeps the full sorted list.
        comboBox.setItems(FXCollections.observableArrayList(modelListItems));
        comboBox.setPromptText("Click here to select a model");
        }
    
    public ObservableList<String> getItemsForModelComboBox(){
        return modelListItems;
    }
    
    /**
     * The instance of QSARINSModel.
     * @param name name of the model.
     * @return instance of QSARINSModel.
     */
    public QSARModel.QSARINSModel getQSARModel(String name){
        return qsarModel.getModel(name);
    }
    
    /**
     * Load SMILES of the model's training objects from the model's csv file.
     * @param qSARModelName name of the model
     */
    public void loadSMILES(String qSARModelName) {
        // A fresh map is made on every call, so a failed load keeps only the lines read before the
        // failure. Keys are 1-based data line numbers as strings, matched by irow+1 in the
        // training tables, so the n-th data line must belong to the n-th training object.
        smilesMap = new HashMap<>();
        // The file is <models dir>/<model name>.csv.
        String fileFullPathName = Configuration.getModelsDir() + File.separator + qSARModelName+".csv";
        int i;
        // ISO-8859-1 maps every byte to one character, so decoding itself never fails.
        try (Scanner scanner = new Scanner(
                            new BufferedReader(new InputStreamReader(
                                                    new FileInputStream(fileFullPathName),
                                                    StandardCharsets.ISO_8859_1)))){

            // On an empty file this throws NoSuchElementException, which is reported as malformed
            // below.
            scanner.nextLine();// skip header line
            i=1;
            // hasNext skips whitespace, so trailing blank lines end the loop.
            while (scanner.hasNext()) {
                //read data line
                Scanner dataLineScanner = new Scanner(scanner.nextLine());
                dataLineScanner.useDelimiter(",");
                // Column 1 is the number and column 2 the object name. A line with fewer than two
                // columns throws NoSuchElementException; with exactly two, the SMILES is empty.
                dataLineScanner.next();//skip first comma separated columns (no.)
                dataLineScanner.next();//skip object name
                //fill smilesMap
                smilesMap.put(String.valueOf(i), extractFullItemIfCsvString(dataLineScanner));
                i++;
            }// end while (scanner.hasNext())
        }catch (NoSuchElementException ex) {// malformed line
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR,ex,"Parsing error: malformed "+fileFullPathName,ex.toString());
        }catch (IOException ex) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR,ex,"I/O Error: cannot load "+fileFullPathName,ex.toString());
        }catch (Exception ex) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR,ex,"Cannot load "+fileFullPathName,ex.toString());
        }
        
    }

    //next csv item, joining the tokens of a quoted item that contains commas
    private String extractFullItemIfCsvString(Scanner dataLineScanner) {
        StringBuffer sb=new StringBuffer();
        // With no token left the result is an empty string.
        if (dataLineScanner.hasNext()){
            String nextToken=dataLineScanner.next();
            // For an opening quote, the text after the first quote is kept. A token that also
            // holds the closing quote is the whole item, "CCO" giving CCO. Otherwise each following
            // token is added with its comma restored until a token containing a quote, of which
            // only the part before the quote is kept. The tokens "a, b and c" give a,b,c. Without
            // a closing token the rest of the line is joined.
            if (nextToken.contains("\"")){
                String item = nextToken.substring(nextToken.indexOf("\"")+1);// not including "
                if (item.contains("\""))// quoted item without comma
                    return item.substring(0,item.indexOf("\""));
                sb.append(item);
                while (dataLineScanner.hasNext()){
                    nextToken=dataLineScanner.next();
                    if (nextToken.contains("\"")){
                        sb.append(",");
                        sb.append(nextToken.substring(0,nextToken.indexOf("\"")));
                        break;
                    }
                    sb.append(",");
                    sb.append(nextToken);
                }
            }else {
                // An unquoted item is a single token and is returned unchanged.
                return nextToken;
            }
            return sb.toString();
        }
        return sb.toString();
    }
    
    /**
     * 
     * @param tableViewTrainingDataset table view of training dataset: SMILES and descriptors
     * @param name name of model
     */
    public void loadTrainingDatasetTableView(TableView<ObservableList<Object>> tableViewTrainingDataset, String name) {
        tableViewTrainingDataset.getColumns().clear();
        tableViewTrainingDataset.getItems().clear();
        QSARModel.QSARINSModel selectedQSARModel = qsarModel.getModel(name);
        // The coefficient array has one entry more than there are descriptors, so 4 coefficients
        // give 3 descriptor columns.
        int descriptorCount = selectedQSARModel.getEquationCoefficients().length-1;
        //preapare list of column names
        for (int ii=0; ii<2+descriptorCount; ii++) {
            TableColumn<ObservableList<Object>,Object> column;
            if (ii<2) {
                if (ii==0) {
                    column = new TableColumn(Global.DESCRIPTOR_COL_COUNT);
                    column.setPrefWidth(45.0); // width contains at least 4 digits
                }else {
                    column = new TableColumn("SMILES");
                    column.setPrefWidth(100.0);
                }
            }else {
                column = new TableColumn(selectedQSARModel.getDescriptorName(ii-2));
                column.setPrefWidth(100.0);
                column.setCellFactory(Tool.createFormattedNoTrailingZeroCallback());
            }
            // Each lambda needs its own effectively final copy; the loop variable ii itself cannot
            // be captured.
            final int j = ii;// you need the final! (:
            column.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().get(j)));
            tableViewTrainingDataset.getColumns().add(column);
        }

        //fill tableViewTrainingDataset
        double[][] descriptorValues = selectedQSARModel.getTrainingDescriptorSet();//descriptors values from training set of a model
        int objectsCount = selectedQSARModel.getTrainingObjectsCount();
        for (int irow=0; irow<objectsCount; irow++) {
            ObservableList item = FXCollections.observableArrayList();
            // Row values must follow the column order: No., SMILES, then descriptor j-2.
            for (int j=0; j<2+descriptorCount; j++) {
                if (j<2) {
                    switch (j) {
                        case 0:// No.
                            item.add(irow+1);
                            break;
                        default:// SMILES
                            item.add(smilesMap.get(String.valueOf(irow+1)));
                            break;
                    }
                }else {//descriptor values
                    item.add(descriptorValues[irow][j-2]);
                }
            }
            tableViewTrainingDataset.getItems().add(item);
        }

    }

    /**
     * The name prompt Global.NO_NAME_STR is compared in areAllDescriptorsTyped, in the row
     * completion check and in addAllPredictionDataToModel.
     */
    public void addDefaultStringItem(ObservableList<Tool.StyledValue> item) {
        item.add(new Tool.StyledValue(Global.NO_NAME_STR,IsNumeric.NO, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY,null,null));
    }

    public void addStringItem(ObservableList<Tool.StyledValue> item, String labelValue) {
        item.add(new Tool.StyledValue((labelValue!=null)?labelValue:"", IsNumeric.NO, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
    }

    public void addNumericStringItem(ObservableList<Tool.StyledValue> item, String labelValue) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
    }

    public void addIntegerItem(ObservableList<Tool.StyledValue> item, Integer labelValue) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
    }

    public void addDoubleItem(ObservableList<Tool.StyledValue> item, Double labelValue) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
    }

    public void addWarningDoubleItem(ObservableList<Tool.StyledValue> item, Double labelValue, String tooltip) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,tooltip));
    }

    public void addDefaultDescriptorItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, int index) {
        // The prompt Global.NO_NUMBER_STR is compared in the completion checks and is the default
        // descriptor text in the paste; it does not parse as a number.
        item.add(new Tool.StyledValue(Global.NO_NUMBER_STR, IsNumeric.YES, selectedQSARModel.getDescriptorMinValueTrainingSet(index),
                selectedQSARModel.getDescriptorMaxValueTrainingSet(index), Color.GREY,Global.DESCRIPTOR_RANGE_WARNING,null));
    }

    public void addNaNWarningDescriptorItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, int index) {
        item.add(new Tool.StyledValue(Double.NaN,IsNumeric.YES, selectedQSARModel.getDescriptorMinValueTrainingSet(index),
                selectedQSARModel.getDescriptorMaxValueTrainingSet(index), Color.RED,Global.DESCRIPTOR_RANGE_WARNING,"Not a number"));
    }

    public void addOKDescriptorItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, Double labelValue, int index) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, selectedQSARModel.getDescriptorMinValueTrainingSet(index),
                selectedQSARModel.getDescriptorMaxValueTrainingSet(index), Color.BLACK,Global.DESCRIPTOR_RANGE_WARNING,null));
    }

    public void addWarningDescriptorItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, Double labelValue, int index) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, selectedQSARModel.getDescriptorMinValueTrainingSet(index),
                selectedQSARModel.getDescriptorMaxValueTrainingSet(index), Color.RED,Global.DESCRIPTOR_RANGE_WARNING,
                Global.DESCRIPTOR_RANGE_WARNING + System.lineSeparator() +
                        "("+ Tool.getFormattedValueNoTrailingZeroes(selectedQSARModel.getDescriptorMinValueTrainingSet(index)) +
                        " \u00f7 "+Tool.getFormattedValueNoTrailingZeroes(selectedQSARModel.getDescriptorMaxValueTrainingSet(index))+")"));
    }

    public void addDefaultEndpointItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel) {
        // "Optional" is not a Double, so validity checks skip it and addAllPredictionDataToModel
        // stores the endpoint as NaN.
        item.add(new Tool.StyledValue(Global.NO_ENDPOINT_STR, IsNumeric.YES, selectedQSARModel.getEndpointMinValueTrainingSet(),
                selectedQSARModel.getEndpointMaxValueTrainingSet(), Color.GREY,Global.ENDPOINT_RANGE_WARNING,null));
    }

    public void addWarningEndpointItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, Double labelValue) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, selectedQSARModel.getEndpointMinValueTrainingSet(),
                selectedQSARModel.getEndpointMaxValueTrainingSet(), Color.RED,Global.ENDPOINT_RANGE_WARNING,
                Global.ENDPOINT_RANGE_WARNING + System.lineSeparator() +
                        "("+ Tool.getFormattedValueNoTrailingZeroes(selectedQSARModel.getEndpointMinValueTrainingSet()) +
                        " \u00f7 "+Tool.getFormattedValueNoTrailingZeroes(selectedQSARModel.getEndpointMaxValueTrainingSet())+")"));
    }

    public void addOKEndpointItem(ObservableList<Tool.StyledValue> item, QSARModel.QSARINSModel selectedQSARModel, Double labelValue) {
        item.add(new Tool.StyledValue(labelValue, IsNumeric.YES, selectedQSARModel.getEndpointMinValueTrainingSet(),
                selectedQSARModel.getEndpointMaxValueTrainingSet(), Color.BLACK,Global.ENDPOINT_RANGE_WARNING,null));
    }

    public void addDefaultStatusItem(ObservableList<Tool.StyledValue> item) {
        item.add(new Tool.StyledValue(Global.EMPTY_ROW_STR, IsNumeric.NO, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY,Global.EXTERNAL_DATA_WARNING,null));
    }

    public void addStatusItem(ObservableList<Tool.StyledValue> item, boolean hasWarning) {
        if (hasWarning) {
            item.add(new Tool.StyledValue("Warning", false, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,Global.ROW_DATA_WARNING));
        } else {
            item.add(new Tool.StyledValue("OK", false, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
        }
    }

    public void updateStatusItem(ObservableList<Tool.StyledValue> item, boolean hasWarning) {
        if (hasWarning) {
            // The status is always the last cell of a row.
            item.set(item.size()-1,new Tool.StyledValue("Warning", false, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,Global.ROW_DATA_WARNING));
        } else {
            item.set(item.size()-1,new Tool.StyledValue("OK", false, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
        }
    }

    /**
     * Fill training endpoint table view: experimental, predicted, HAT and residual values.
     * @param tableViewTrainingEndpoint table view training endpoint, show all things related to training endpoint.
     * @param styledTableColumnTrainingHAT column model HAT.
     * @param name name of QSAR
     */
    public void loadTrainingEndpointTableView(TableView<ObservableList<Tool.StyledValue>> tableViewTrainingEndpoint,
                                              TableColumn<ObservableList<Tool.StyledValue>,Tool.StyledValue> styledTableColumnTrainingHAT,
                                              String name){
        tableViewTrainingEndpoint.getItems().clear();
        ObservableList<Tool.StyledValue> styledItem;

        QSARModel.QSARINSModel qsarInsModel=qsarModel.getModel(name);
        double[] expEndpoint=qsarInsModel.getTrainingExperimentalEndpointSet();//exp endpoint
        double[] predEndpoint=Statistic.predictResponseByModelEquation(
                qsarInsModel.getEquationCoefficients(),
                qsarInsModel.getTrainingDescriptorSet());//pred endpoint
        double[] predLOO=qsarInsModel.getPredictedEndpointSetByLOOEq();//loo pred endpoint
        double[][] hat = Statistic.calculateHAT(qsarInsModel.getTrainingDescriptorSet());
        styledTableColumnTrainingHAT.setText("HAT i/i (h* = " + 
                                Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar())+")");
        
        int objectsCount = qsarInsModel.getTrainingObjectsCount();
        
        // Row cells in order: No., SMILES, experimental, predicted, HAT, residual, standardized
        // residual, LOO predicted, LOO residual, LOO standardized residual.
        for (int irow=0; irow<objectsCount; irow++){
            styledItem = FXCollections.observableArrayList();
            addIntegerItem(styledItem, irow+1);
            // loadSMILES must have run for this model first; until then smilesMap is null. A row
            // number with no SMILES line gives an empty cell.
            addStringItem(styledItem,smilesMap.get(String.valueOf(irow+1)));
            addDoubleItem(styledItem,expEndpoint[irow]);
            addDoubleItem(styledItem,predEndpoint[irow]);
            // The diagonal entry for this object is the value compared with h*.
            Double cellValue = hat[irow][irow];
            // The h* test comes first, so +Infinity is shown red with the h* tooltip. NaN fails
            // every comparison and reaches the invalid-result branch.
            if (cellValue > qsarInsModel.getInternalValidationHstar())
                styledItem.add(new Tool.StyledValue(cellValue,IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,"HAT value is bigger than h* ("+
                            Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar())+")"));
            else if (cellValue.isInfinite() || cellValue.isNaN()) 
                addWarningDoubleItem(styledItem,cellValue,Global.INVALID_RESULT);
                else addDoubleItem(styledItem,cellValue);
            addDoubleItem(styledItem,predEndpoint[irow] - expEndpoint[irow]);
            // Standardized residual = residual / (s * sqrt(1 - h)). For example, residual 0.6, s
            // 0.2 and h 0.19 give 0.6 / (0.2 * 0.9) ≈ 3.33, which is at or above 2.5 and shown red. h =
            // 1 divides by zero and gives an infinite value, or NaN when the residual is also 0.
            cellValue = (predEndpoint[irow] - expEndpoint[irow]) / 
                                (qsarInsModel.getFittingS() * StrictMath.sqrt(1.0 - hat[irow][irow]));
            // abs(Infinity) exceeds 2.5, so only NaN reaches the invalid-result branch.
            if (StrictMath.abs(cellValue) >= Global.STANDARD_RES_THRESHOLD)
                styledItem.add(new Tool.StyledValue(cellValue,IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,
                    Global.RESIDUAL_OUT_OF_THRESHOLD+System.lineSeparator()+
                            "Value"+Tool.getFormattedValueTrailingZeroes(cellValue)+", threshold "+Global.STANDARD_RES_THRESHOLD));
            else if (cellValue.isInfinite() || cellValue.isNaN()) 
                addWarningDoubleItem(styledItem,cellValue,Global.INVALID_RESULT);
                else addDoubleItem(styledItem,cellValue);
            addDoubleItem(styledItem,predLOO[irow]);
            addDoubleItem(styledItem,predLOO[irow] - expEndpoint[irow]);
            // Same standardization for the leave-one-out prediction, using the s and h of the full
            // fit.
            cellValue = (predLOO[irow] - expEndpoint[irow]) / 
                                (qsarInsModel.getFittingS() * StrictMath.sqrt(1.0 - hat[irow][irow]));
            if (StrictMath.abs(cellValue) >= Global.STANDARD_RES_THRESHOLD)
                styledItem.add(new Tool.StyledValue(cellValue,IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,
                    Global.RESIDUAL_OUT_OF_THRESHOLD+System.lineSeparator()+
                            "Value"+Tool.getFormattedValueTrailingZeroes(cellValue)+", threshold "+Global.STANDARD_RES_THRESHOLD));
            else if (cellValue.isInfinite() || cellValue.isNaN()) 
                addWarningDoubleItem(styledItem,cellValue,Global.INVALID_RESULT);
                else addDoubleItem(styledItem,cellValue);
            tableViewTrainingEndpoint.getItems().add(styledItem);
        }
        tableViewTrainingEndpoint.refresh();
        
    }
    
    
    /**
     * Prediction tab for user to fill values of descriptors.
     * @param tableViewPredictionDataset table view prediction dataset, prediction tab set and predict values of descriptors to predict y value
     * @param selectedModelName name of QSAR model
     */
    public void loadPredictionDatasetTableView(TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset, String selectedModelName) {
        tableViewPredictionDataset.getColumns().clear();
        tableViewPredictionDataset.getItems().clear();
        
        QSARModel.QSARINSModel selectedQSARModel = qsarModel.getModel(selectedModelName);
        int descriptorCount = selectedQSARModel.getEquationCoefficients().length-1;
        // Rebuilt together with the columns. Entry k describes column k and drives how
        // addAllPredictionDataToModel reads cells, so both orders must stay equal.
        predictionDatasetTableListItemType = new ArrayList<Pair<String,Global.DatasetItemType>>();
        //prepare list of column names
        for (int ii=0; ii<2+descriptorCount+1+1; ii++) {//two string columns plus descriptorsCount values columns plus endpoint columns plus status columns
            TableColumn<ObservableList<Tool.StyledValue>,Tool.StyledValue> column;
            if (ii<2) {
                if (ii==0) {//no.
                    column = new TableColumn(Global.DESCRIPTOR_COL_COUNT);
                    column.setPrefWidth(45.0);
                    column.setEditable(false);//cannot be edited by user
                    column.setComparator(new Tool.StyledValueIntegerComparator());
                    predictionDatasetTableListItemType.add(new Pair<>(Global.DESCRIPTOR_COL_COUNT,Global.DatasetItemType.INFO));
                }else {//name
                    column = new TableColumn(Global.DESCRIPTOR_COL_NAME);
                    column.setPrefWidth(100.0);
                    column.setComparator(new Tool.StyledValueStringComparator());//compare just strings
                    predictionDatasetTableListItemType.add(new Pair<>(Global.DESCRIPTOR_COL_NAME,Global.DatasetItemType.NAME));
                    // Platform.runLater defers the row check to a later FX event, after this
                    // commit handler has returned.
                    column.setOnEditCommit(e -> {
                        Platform.runLater(() 
                                -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableViewPredictionDataset,selectedQSARModel,2,descriptorCount));
                    }
                    );
                }
            }else {//descriptors, endpoint and status
                if (ii < descriptorCount+2) {//descriptor
                    column = new TableColumn(selectedQSARModel.getDescriptorName(ii-2));
                    column.setPrefWidth(100.0);
                    column.setComparator(new Tool.StyledValueDoubleComparator());//compare just doubles
                    predictionDatasetTableListItemType.add(new Pair<>(selectedQSARModel.getDescriptorName(ii-2),Global.DatasetItemType.DESCRIPTOR));
                    column.setOnEditCommit(e -> {
                        Platform.runLater(() 
                                -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableViewPredictionDataset,selectedQSARModel,2,descriptorCount));
                    });
                }else {//Endpoint and status
                    if (ii < descriptorCount+2 + 1) {
                        // The header shows the endpoint name with its unit, stripped of HTML tags;
                        // the item type keeps the plain endpoint name.
                        column = new TableColumn(Tool.removeHtmlTags(selectedQSARModel.getEndpointNameWithUnitMeasure()));
                        column.setPrefWidth(100.0);
                        column.setComparator(new Tool.StyledValueDoubleComparator());//compare just doubles
                        predictionDatasetTableListItemType.add(new Pair<>(selectedQSARModel.getEndpointName(),Global.DatasetItemType.ENDPOINT));
                        column.setOnEditCommit(e -> {
                            Platform.runLater(() 
                                    -> addEmptyTableViewRowAndAcceptCurrentIfComplete(tableViewPredictionDataset,selectedQSARModel,2,descriptorCount));
                        });
                    } else {//status
                        column = new TableColumn("Status");
                        column.setPrefWidth(100.0);
                        column.setComparator(new Tool.StyledValueStringComparator());//compare just strings
                        column.setEditable(false);//cannot be edited by user
                        predictionDatasetTableListItemType.add(new Pair<>("Status",Global.DatasetItemType.INFO));
                    }
                }
            }
            column.setCellFactory(Tool.createStyledCellCallback(Tool.NumberFormat.NO_TRAILING_ZEROES));
            final int j = ii;// you need the final! (:
            // The cell shows the StyledValue at index j of the row list, so every row must hold
            // one value per column, in this order.
            column.setCellValueFactory(param -> new ReadOnlyObjectWrapper(param.getValue().get(j)));
            tableViewPredictionDataset.getColumns().add(column);
        }

        ObservableList<Tool.StyledValue> styledItem;

        //fill tableViewPredictionDataset
        double[][] descriptorValues = selectedQSARModel.getAllPredictionDescriptorSet();//descriptors values from prediction set of a model
        Tool.CheckedValue[] endpointValues = selectedQSARModel.getAllPredictionExperimentalEndpointSet();//experimental endpoint from prediction set of a model
        String[] objectNames = selectedQSARModel.getAllPredictionSetObjectName();// objects names
        int objectsCount = selectedQSARModel.getPredictionObjectsCount();
        boolean hasWarning;

        for (int irow=0; irow<objectsCount; irow++) {
            styledItem = FXCollections.observableArrayList();
            hasWarning = false;
            for (int j=0; j<2+descriptorCount+1+1; j++) {
                if (j<2) {// no. and name
                    switch (j) {
                        case 0:// No.
                            addIntegerItem(styledItem,irow+1);//no.
                            break;
                        default:// object name
                            addStringItem(styledItem,objectNames[irow]);// name
                            break;
                    }
                }else if (j<2+descriptorCount) {//descriptor values
                    // Out-of-range descriptors are red and mark the row Warning; the bounds are
                    // inclusive.
                    if ((descriptorValues[irow][j-2]<selectedQSARModel.getDescriptorMinValueTrainingSet(j-2))
                            || (descriptorValues[irow][j-2]>selectedQSARModel.getDescriptorMaxValueTrainingSet(j-2))) {
                        addWarningDescriptorItem(styledItem,selectedQSARModel,descriptorValues[irow][j-2],j-2);
                        hasWarning = true;
                    }else {
                        addOKDescriptorItem(styledItem,selectedQSARModel,descriptorValues[irow][j-2],j-2);
                    }
                }else if (j<2+descriptorCount+1) {//endpoint values
                    // A missing endpoint shows the grey "Optional" cell and raises no warning.
                    if (endpointValues[irow].isMissing) {
                        addDefaultEndpointItem(styledItem,selectedQSARModel);
                    }else {
                        if ((endpointValues[irow].value<selectedQSARModel.getEndpointMinValueTrainingSet())
                                || (endpointValues[irow].value>selectedQSARModel.getEndpointMaxValueTrainingSet())) {
                            addWarningEndpointItem(styledItem,selectedQSARModel,endpointValues[irow].value);
                            hasWarning = true;
                        }else {
                            addOKEndpointItem(styledItem,selectedQSARModel,endpointValues[irow].value);
                        }
                    }
                }else {//status
                    addStatusItem(styledItem, hasWarning);
                }
            }
            tableViewPredictionDataset.getItems().add(styledItem);
        }

        // Adds the trailing default entry row when the table is empty or nothing is selected;
        // otherwise the selected row decides.
        addEmptyTableViewRowAndAcceptCurrentIfComplete(tableViewPredictionDataset,selectedQSARModel,2,descriptorCount);
    }

    //update status of the selected row and add a new default row when the selected and the last rows are filled
    private void addEmptyTableViewRowAndAcceptCurrentIfComplete(TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset,
                                                                QSARModel.QSARINSModel selectedQSARModel,
                                                                int leadingColumnCount,
                                                                int descriptorCount) {
        // leadingColumnCount, the number of leading non-value columns (No. and Name), is 2 at every
        // call; it is only passed on to addEmptyPredictionDatasetTableViewRow.
        int itemsCount;
        if (tableViewPredictionDataset.getItems().size() > 0) {
            itemsCount = tableViewPredictionDataset.getItems().size();
            ObservableList<Tool.StyledValue> item = tableViewPredictionDataset.getSelectionModel().getSelectedItem();
            // With no selected row a default row is appended without checking any row.
            if (item == null) {
                addEmptyPredictionDatasetTableViewRow(tableViewPredictionDataset, selectedQSARModel, leadingColumnCount, descriptorCount);
                return;
            }
            // The row ends with the endpoint and status cells, so size minus 3 is the last
            // descriptor column. With 3 descriptors a row has 7 cells (No., name, 3 descriptors,
            // endpoint, status) and lastColumn is 4.
            int lastColumn = item.size()-3;//last descriptor column
            // The scan below stops at the first name or descriptor cell still holding its grey
            // prompt text. If no prompt is left, jj ends at lastColumn + 1.
            int jj;

            //find the first cell still holding the default prompt
            for (jj = 1; jj <= lastColumn; jj++) {
                Object value = item.get(jj).value;
                if ((value instanceof String) && value.equals((jj == 1) ? Global.NO_NAME_STR : Global.NO_NUMBER_STR))
                    break;
            }

            // Status is refreshed even for an unfinished row, so a typed value outside the
            // training range turns the row to Warning at once.
            updateStatusItem(item,!areTableRowAllValidValues(item, selectedQSARModel));
            tableViewPredictionDataset.refresh();
            
            // A prompt before the last descriptor means the row is still being filled, so no row
            // is added. A prompt in the last descriptor alone falls through and is caught by
            // areAllDescriptorsTyped below.
            if (jj<lastColumn) {//while it has not received numerical value for descriptor
                return;
            }
            
            //ADD NEW EMPTY ROW IF PROVIDED ROW IS FILLED AND LAST ROW IS FILLED
            ObservableList<Tool.StyledValue> lastItem = tableViewPredictionDataset.getItems().get(itemsCount-1);
            // A default row is appended only when both the edited row and the current last row
            // have no prompts left. Editing an earlier row while the trailing default row is
            // untouched adds nothing.
            if((areAllDescriptorsTyped(item)) && (areAllDescriptorsTyped(lastItem)))
                addEmptyPredictionDatasetTableViewRow(tableViewPredictionDataset, selectedQSARModel, leadingColumnCount, descriptorCount);
            return;
        }else {
            addEmptyPredictionDatasetTableViewRow(tableViewPredictionDataset, selectedQSARModel, leadingColumnCount, descriptorCount);
        }
    }

    private boolean areAllDescriptorsTyped(ObservableList<Tool.StyledValue> item) {
        //name and descriptor columns must not hold the default prompt
        int lastColumn = item.size()-2;
        // lastColumn here is the endpoint index (size minus 2), so the loop checks the name and
        // every descriptor but not the endpoint. With 7 cells it checks 1 to 4 and returns true
        // only if jj reaches 5. Non-String values, a NaN Double included, count as typed.
        int jj;
        for (jj = 1; jj < lastColumn; jj++) {
            //if is String
            if (item.get (jj).value instanceof String) {
                //is the default prompt
                if (jj == 1) {
                    if (item.get(jj).value.equals(Global.NO_NAME_STR))
                        break;
                } else 
                    if (item.get(jj).value.equals(Global.NO_NUMBER_STR))
                        break;
            }

        }
        //OK if not exited prematurally
        return (jj == lastColumn);
    }

    /**
     * Checks cells 2 up to size minus 2, that is every descriptor and the endpoint, and skips
     * status. Cells that do not hold a Double, such as prompts or the "Optional" endpoint, are
     * skipped and do not make the row invalid. A Double that is NaN, infinite or outside the
     * training minimum and maximum does.
     */
    private boolean areTableRowAllValidValues(ObservableList<Tool.StyledValue> item,
                                              QSARModel.QSARINSModel selectedQSARModel) {
        //ALL DATA PARSABLE TO DOUBLE? ALL DATA IN RANGE TRAINING MAXIMUM AND MINIMUM
        
        for (int j=2; j < item.size()-1; j++) {
            // Size minus 2 is the endpoint index, so lower indices are descriptors and j-2 is the
            // descriptor's position in the model.
            if (j < item.size() - 2){//descriptor column
                if (item.get(j).value instanceof Double) {
                    Double value = (Double)item.get(j).value;
                    //INVALID DOUBLE NUMBER
                    if (value.isNaN() || value.isInfinite())
                        return false;
                    //out of training set range (TRAINING SET)
                    if (value < (selectedQSARModel.getDescriptorMinValueTrainingSet(j - 2)) 
                            || value > (selectedQSARModel.getDescriptorMaxValueTrainingSet(j - 2))) 
                        return false;
                }
            }else {//endpoint column
                if (item.get(j).value instanceof Double) {
                    Double value = (Double) item.get(j).value;
                    //INVALID DOUBLE NUMBER
                    if (value.isNaN() || value.isInfinite()) 
                        return false;
                    //out of training set range in case of endpoint value
                    if ((value < (selectedQSARModel.getEndpointMinValueTrainingSet())) 
                            || (value > (selectedQSARModel.getEndpointMaxValueTrainingSet())))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * 
     * @param tableViewPredictionDataset the tableview for prediction the endpoint value
     * @param selectedQSARModel the model selected for operation
     * @return true for success
     */
    public boolean addAllPredictionDataToModel(TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset, QSARModel.QSARINSModel selectedQSARModel) {
        int itemsCount = tableViewPredictionDataset.getItems().size();
        // All stored prediction molecules are dropped before the table is read back, so the model
        // ends up holding exactly the accepted rows. A false return leaves the rows before the
        // failing one stored, stores none after it, and skips the view refresh.
        selectedQSARModel.deleteAllPredictionMolecules();
        // The last table row is the default entry row and is never stored; a table with only that
        // row stores nothing.
        for (int irow=0; irow<itemsCount-1; irow++) {//skip last row, it is not filled dummy row
            // Only the row count comes from the parameter; cells are read from viewEQ's prediction
            // table, so both must be the same table.
            ObservableList item = viewEQ.getTableViewPredictionDataset().getItems().get(irow);
            String datasetName = "no name";
            ArrayList<Double> descriptorSet = new ArrayList<>();
            Double endpoint = 0.0;
            // Cells are interpreted through predictionDatasetTableListItemType, whose order
            // matches the columns built in loadPredictionDatasetTableView. Descriptors are
            // appended in column order.
            for (int j=0; j<predictionDatasetTableListItemType.size(); j++) {
                Tool.StyledValue styledValue = (Tool.StyledValue)item.get(j);
                switch (predictionDatasetTableListItemType.get(j).getValue()){
                    case NAME:
                        datasetName = (String)styledValue.value;
                        // A row whose name is still the prompt aborts the whole transfer.
                        if (datasetName.equals(Global.NO_NAME_STR)) {
                            return false;
                        }
                        break;
                    case DESCRIPTOR:
                        // A NaN, infinite or non-numeric descriptor, prompt text included, aborts
                        // the whole transfer.
                        if (checkIfDoubleAndValidOne(styledValue)) {
                            descriptorSet.add((Double)styledValue.value);
                        }else {
                            return false;
                        }
                        break;
                    case ENDPOINT:
                        if (checkIfDoubleAndValidOne(styledValue)) {
                            endpoint = (Double)styledValue.value;
                        }else {//absent endpoint is stored as NaN
                            endpoint= Double.NaN;
                        }
                        break;
                    default://INFO items are not stored
                        break;
                }
            }//end for (int j=0; j<predictionDatasetTableListItemType.size(); j++)
            selectedQSARModel.addPredictionMolecule(datasetName, descriptorSet , endpoint);
        }
        if (viewEQ != null) {
            viewEQ.getWebViewQSARModel().getEngine().loadContent(
                    new QSARModelDisplay(getQSARModel(selectedQSARModel.getName())).getHTMLqsarEquationAndStatistics());
            loadPredictionEndpointTableView(viewEQ.getTableViewPredictionEndpoint(), viewEQ.getStyledPredictionTableColumnTrainingHAT(), 
                                  selectedQSARModel.getName());
            }
        return true;
    }

    /**
     * True only for a finite Double; prompt strings and other values give false.
     */
    private boolean checkIfDoubleAndValidOne(Tool.StyledValue styledValue) {
        return ((styledValue.value instanceof Double) && (!((Double)styledValue.value).isNaN()) && (!((Double)styledValue.value).isInfinite()));
    }

    private void addEmptyPredictionDatasetTableViewRow(TableView<ObservableList<Tool.StyledValue>> tableViewPredictionDataset, QSARModel.QSARINSModel selectedQSARModel, int leadingColumnCount, int descriptorCount) {
        //add new default row
        ObservableList<Tool.StyledValue> item = FXCollections.observableArrayList();
        // Same layout as the loaded rows: No., name, descriptors, endpoint, status.
        for (int j=0; j<leadingColumnCount+descriptorCount+1+1; j++) {//row No. + name + descriptors + endpoint + status
            if (j<leadingColumnCount) {
                switch (j) {
                    case 0:// row number
                        // The new row is numbered one after the current row count.
                        addIntegerItem(item, tableViewPredictionDataset.getItems().size()+1);
                        break;
                    default:// name of row
                        addDefaultStringItem(item);
                        break;
                }
            }else if (j<leadingColumnCount+descriptorCount) {//descriptor values
                addDefaultDescriptorItem(item, selectedQSARModel, j - leadingColumnCount);
            } else if (j<leadingColumnCount+descriptorCount+1) {//endpoint values
                addDefaultEndpointItem(item, selectedQSARModel);
            }else {//status values
                addDefaultStatusItem(item);
            }
        }
        tableViewPredictionDataset.getItems().add(item);
    }

    /**
     * 
     * @param modelName model name
     */
    public void renumberPredictionDatasetTableViewRows(String modelName) {
        int rowCount=viewEQ.getTableViewPredictionDataset().getItems().size();
        for (int i=0; i<rowCount; i++) {
            Tool.StyledValue styledValue = viewEQ.getTableViewPredictionDataset().getItems().get(i).get(0);
            // The No. cell's StyledValue is changed in place to the 1-based position in the
            // current item order.
            styledValue.value = i+1;//row number
        }
        // With no rows left, the model's prediction molecules are dropped and the table is
        // rebuilt, which brings back the default entry row.
        if (rowCount<1) {//last row deleted, load it once again to put the default items
            getQSARModel(modelName).deleteAllPredictionMolecules();
            loadPredictionDatasetTableView(viewEQ.getTableViewPredictionDataset(), modelName);
        }
    }

    /**
     * Copy to clipboard function.
     * @param tableView table view to be copied
     */
    public void copyNotStyledTableViewToClipboard(TableView<ObservableList<Object>> tableView){
        StringBuffer sb = new StringBuffer();
        //table header with column titles
        for (int j=0; j<tableView.getColumns().size(); j++) {
            // Line separators in titles are replaced so the header stays on one text line.
            sb.append(tableView.getColumns().get(j).getText().replace(System.lineSeparator(),"  "));
            if (j<tableView.getColumns().size()-1) sb.append("\t");//not put tab sign after last value
            else sb.append(System.lineSeparator());//go to new line after the last token of line
        }

        //ONLY SELECTED ROW
        int rowCount = tableView.getSelectionModel().getSelectedItems().size();
        // Only selected rows are copied, in selection order.
        for (int i=0; i<rowCount; i++) {
            ObservableList row = tableView.getSelectionModel().getSelectedItems().get(i);
            for (int j=0; j<row.size(); j++) {
                // Values of other types, and null cells, become empty fields, so the columns stay
                // aligned.
                if ((row.get(j) instanceof Integer)||(row.get(j) instanceof Double))
                    sb.append(String.valueOf(row.get(j)));
                if (row.get(j) instanceof String)
                    sb.append(((String)row.get(j)));
                // Tab or newline is chosen by column count, so each row must hold one value per
                // column.
                if (j<tableView.getColumns().size()-1) sb.append("\t");//not put tab sign after last value
                else sb.append(System.lineSeparator());//go to new line after the last token of line
            }
        }
        final ClipboardContent content = new ClipboardContent();
        content.putString(sb.toString());
        Clipboard.getSystemClipboard().setContent(content);
    }
    
    public void copyStyledTableViewToClipboard(TableView<ObservableList<Tool.StyledValue>> tableView){
        StringBuffer sb = new StringBuffer();
        //table header with column titles
        for (int j=0; j<tableView.getColumns().size(); j++) {
            sb.append(tableView.getColumns().get(j).getText().replace(System.lineSeparator(),"  "));
            if (j<tableView.getColumns().size()-1) sb.append("\t");//not put tab sign after last value
            else sb.append(System.lineSeparator());//go to new line after the last token of line
        }

        //ONLY SELECTED ROW
        int rowCount = tableView.getSelectionModel().getSelectedItems().size();
        for (int i=0; i<rowCount; i++) {
            ObservableList<Tool.StyledValue> row = tableView.getSelectionModel().getSelectedItems().get(i);
            for (int j=0; j<row.size(); j++) {
                Tool.StyledValue styledValue = row.get(j);
                // Only the value is copied; colour and tooltip are dropped.
                if ((styledValue.value instanceof Integer)||(styledValue.value instanceof Double))
                    sb.append(String.valueOf(styledValue.value));
                if (styledValue.value instanceof String)
                    sb.append((String)styledValue.value);
                if (j<tableView.getColumns().size()-1) sb.append("\t");//not put tab sign after last value
                else sb.append(System.lineSeparator());//go to new line after the last token of line
            }
        }
        
        final ClipboardContent content = new ClipboardContent();
        content.putString(sb.toString());
        Clipboard.getSystemClipboard().setContent(content);
    }
    
    /**
     * Remember the focused cell of prediction dataset table, unless it is locked.
     * @param selectedRow int value of selected row.
     * @param selectedCol int value of selected column.
     */
    public static void setPredictionDatasetFocusCoord(int selectedRow, int selectedCol){
        // Updates are dropped while a paste holds the lock.
        if (!isPredDatasetFocusLocked) {
            selectedPredDatasetRow=selectedRow;//int value of row
            selectedPredDatasetCol=selectedCol;//int value of column
        }
    }
    
    public static void lockPredDatasetFocusCoord() {
        isPredDatasetFocusLocked = true;
    }
    
    private void unlockPredDatasetFocusCoord() {
        isPredDatasetFocusLocked = false;
    }

    /**
     * Paste data from clipboard.
     * @param selectedQSARModelName name of current QSAR model
     */
    public void copyPredictionDatasetFromClipboard(String selectedQSARModelName) {
        // While locked, setPredictionDatasetFocusCoord ignores updates, so the anchor row and
        // column used here and by getItemFromScanner stay fixed for the whole paste. Every exit
        // path below unlocks again. A coordinate of -1 means no cell has been recorded yet, and
        // nothing is pasted.
        lockPredDatasetFocusCoord();

        //not invalid selected table coordinates value
        if ((selectedPredDatasetRow<0)||(selectedPredDatasetCol<0)) {
            unlockPredDatasetFocusCoord();
            return;
        }

        TableView<ObservableList<Tool.StyledValue>> table = viewEQ.getTableViewPredictionDataset();

        //clipboard contains valid not null value, paste to item list
        String pastedText = Clipboard.getSystemClipboard().getString();
        if (pastedText==null) {
            unlockPredDatasetFocusCoord();
            return;
        }
        QSARModel.QSARINSModel qSARModel=qsarModel.getModel(selectedQSARModelName);
        int descriptorCount=qSARModel.getEquationCoefficients().length-1;

        ObservableList<Tool.StyledValue> item;
        //keep the default "type here..." row aside, it is put back after the pasted rows
        ObservableList<Tool.StyledValue> defaultItem = table.getItems().get(table.getItems().size()-1);
        table.getItems().remove(table.getItems().size()-1);
        
        //paste from desired cell to the last of clipboard content
        try (Scanner line = new Scanner(pastedText)){
            // Clipboard line k is written to table row selectedPredDatasetRow + k.
            int clipboardRow = selectedPredDatasetRow;

            while (line.hasNext()) {
                Scanner scanner = new Scanner(line.nextLine());
                // Cells within a line are tab-separated, the same format
                // copyStyledTableViewToClipboard writes.
                scanner.useDelimiter("\t");

                item = FXCollections.observableArrayList();

                // count works only as a flag. -1 marks a row past the end of the table, which is
                // appended. 1 marks an existing row, which is replaced and whose old values fill
                // the columns the clipboard does not cover.
                int count;
                //existing row is replaced, otherwise a new row is added
                if ((table.getItems().size() <= 0) || (table.getItems().size() < clipboardRow+1))
                    count = -1;
                else 
                    count = 1;
                ObservableList<Tool.StyledValue> currentItem = null;
                if (count != - 1) 
                    currentItem = table.getItems().get(clipboardRow);
                Double pasteValue;

                boolean hasWarning = false;
                // A whole new row is built first; the target row is replaced only after all its
                // cells exist.
                for (int i=0; i<2+descriptorCount+1+1; i++) {
                    if (i<2) {
                        if (i==0) {// No. column
                            addIntegerItem(item,clipboardRow+1);
                        }else {// name
                            // For a new row with no clipboard value the name becomes the name
                            // prompt text, but as ordinary black text. areAllDescriptorsTyped and
                            // addAllPredictionDataToModel still treat it as the prompt.
                            addStringItem(item,getItemFromScanner(i,scanner,Global.NO_NAME_STR,currentItem));
                        }
                    }else if (i<2+descriptorCount) {//descriptor value
                        String cellText = getItemFromScanner (i, scanner, Global.NO_NUMBER_STR, currentItem);
                        boolean isPaste = true;
                        try {
                            // Double.valueOf also accepts "NaN" and "Infinity", hence the separate
                            // check below. Text that does not parse, the descriptor prompt
                            // included, becomes a red NaN cell. So a new row that gets no
                            // clipboard value in a descriptor column shows NaN with a warning.
                            pasteValue = Double.valueOf(cellText);
                        }catch (Exception ex) {
                            isPaste = false;
                            pasteValue = 0.0;
                        }
                        if (pasteValue.isNaN() || pasteValue.isInfinite()) {
                            isPaste = false;
                        }
                        if (isPaste){
                            if ((pasteValue<qSARModel.getDescriptorMinValueTrainingSet(i-2))
                                    || (pasteValue>qSARModel.getDescriptorMaxValueTrainingSet(i-2))) {
                                addWarningDescriptorItem(item,qSARModel,pasteValue,i-2);
                                hasWarning = true;
                            }else {
                                addOKDescriptorItem(item,qSARModel,pasteValue,i-2);
                            }
                         }else {
                            addNaNWarningDescriptorItem(item,qSARModel,i-2);
                            hasWarning = true;
                        }
                    }else if (i<2+descriptorCount+1) {// endpoint value
                        String cellText = getItemFromScanner (i, scanner, Global.NO_NUMBER_STR, currentItem);
                        boolean isPaste = true;
                        try {
                            pasteValue = Double.valueOf(cellText);
                        }catch (Exception ex) {
                            isPaste = false;
                            pasteValue = 0.0;
                        }
                        if (pasteValue.isNaN() || pasteValue.isInfinite()) {
                            isPaste = false;
                        }
                        if (isPaste){
                            if ((pasteValue<qSARModel.getEndpointMinValueTrainingSet())
                                    || (pasteValue>qSARModel.getEndpointMaxValueTrainingSet())) {
                                addWarningEndpointItem(item,qSARModel,pasteValue);
                                hasWarning = true;
                            }else {
                                addOKEndpointItem(item,qSARModel,pasteValue);
                            }
                         }else {
                            // An unparsable or non-finite endpoint falls back to the grey
                            // "Optional" cell and does not set the row warning.
                            addDefaultEndpointItem(item,qSARModel);
                        }
                    }else {//status
                        addStatusItem(item, hasWarning);
                    }
                }
                //replace current row with prepared one
                if (count >= 0){
                    table.getItems().set(clipboardRow, item);
                }else {//new row, put prepared item
                    table.getItems().add(item);
                }
                clipboardRow++;
            }
        }catch (Exception ex) {
            // A failure stops the paste. Rows already replaced or appended stay, and the default
            // row is still put back below.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR,ex,"Cannot paste data from clipboard","Malformed input, please check your data.");
        }
        //renumber the default row and put it back as the last one
        defaultItem.set(0, new Tool.StyledValue(table.getItems().size() + 1, false, Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK, null, null));
        // The default row goes back last, its No. set to one more than the rows before it, for
        // example 6 after 5 rows.
        table.getItems().add(defaultItem);

        unlockPredDatasetFocusCoord();
    }

    //value from clipboard for columns from the touched one on, otherwise the previous value of current row or the default
    private String getItemFromScanner(int i, Scanner scanner, String defaultText, ObservableList<Tool.StyledValue> currentItem) {
        String itemText = defaultText;
        boolean isNew = false;
        // Clipboard tokens are consumed only from the anchor column rightwards, so the first token
        // of a line lands in selectedPredDatasetCol. With the anchor at column 3, the line
        // "0.5\t1.2" fills columns 3 and 4 and leaves the others as they were.
        if (i >= selectedPredDatasetCol) {//column is from the touched column
            if (scanner.hasNext()) {//there is new column from clipboard
                itemText = scanner.next();
                isNew = true;
            }
        }
        // For an existing row without a new token the old String or Double is kept as text. A
        // stored NaN becomes "NaN" and is parsed back into a NaN warning cell. An Integer value
        // leaves defaultText.
        if (currentItem != null) {
            if (!isNew){//not new added put previous one
                Object value = currentItem.get(i).value;
                if (value instanceof String)
                    itemText = (String)value;
                if (value instanceof Double)
                    itemText = String.valueOf(value);
            }
        }
        return itemText;
    }

    /**
     * Prediction endpoint.
     * @param tableViewPredictionEndpoint table view of new records from dataset
     * @param styledTableColumnTrainingHAT HAT of model
     * @param name name of QSAR model
     */
    public void loadPredictionEndpointTableView(TableView<ObservableList<Tool.StyledValue>> tableViewPredictionEndpoint,
                                           TableColumn<ObservableList<Tool.StyledValue>,Tool.StyledValue> styledTableColumnTrainingHAT,
                                           String name){
        ObservableList<Tool.StyledValue> styledItem;
        tableViewPredictionEndpoint.getItems().clear();
        QSARModel.QSARINSModel qsarInsModel=qsarModel.getModel(name);
        // With no prediction objects the table is left empty.
        if (qsarInsModel.getPredictionObjectsCount()<1) return;
        
        Tool.CheckedValue[] expEndpoint=qsarInsModel.getAllPredictionExperimentalEndpointSet();//exp endpoint
        double[] predEndpoint=Statistic.predictResponseByModelEquation(
                qsarInsModel.getEquationCoefficients(),
                qsarInsModel.getAllPredictionDescriptorSet());//pred endpoint
        double[][] hat = Statistic.calculatePredictionHAT(qsarInsModel.getTrainingDescriptorSet(),
                                                          qsarInsModel.getAllPredictionDescriptorSet());
        styledTableColumnTrainingHAT.setText("HAT i/i (h* = " + 
                                Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar())+")");
        
        String[] objectNames = qsarInsModel.getAllPredictionSetObjectName();// objects names
        double[][] descriptorValues = qsarInsModel.getAllPredictionDescriptorSet();// descriptors values
        int descriptorCount = qsarInsModel.getEquationCoefficients().length - 1;
        double[] descriptorMin = new double[descriptorCount];
        double[] descriptorMax = new double[descriptorCount];
        for (int j=0; j<descriptorCount; j++){
            descriptorMin[j]=qsarInsModel.getDescriptorMinValueTrainingSet(j);
            descriptorMax[j]=qsarInsModel.getDescriptorMaxValueTrainingSet(j);
        }
        double min = qsarInsModel.getEndpointMinValueTrainingSet();
        double max =qsarInsModel.getEndpointMaxValueTrainingSet();
        String[] descriptorNames = qsarInsModel.getDescriptorName();
        int objectsCount = qsarInsModel.getPredictionObjectsCount();
        // Row cells in order: No., name, experimental (or "Not provided"), predicted, HAT,
        // residual, standardized residual, status.
        for (int irow=0; irow<objectsCount; irow++){
            styledItem = FXCollections.observableArrayList();
            boolean hasWarning = false;
            addIntegerItem(styledItem,irow+1);
            addStringItem(styledItem,objectNames[irow]);
            //experimental endpoint
            if (!expEndpoint[irow].isMissing) {
                if ((expEndpoint[irow].value<min)
                        || (expEndpoint[irow].value>max)) {
                    String tooltip = "Experimental endpoint out of training range"+System.lineSeparator()+
                            qsarInsModel.getEndpointName() + " = " + 
                            Tool.getFormattedValueNoTrailingZeroes(expEndpoint[irow].value)+
                            " (range "+Tool.getFormattedValueNoTrailingZeroes(min)+
                            " \u00f7 "+Tool.getFormattedValueNoTrailingZeroes(max)+")";
                    styledItem.add(new Tool.StyledValue(expEndpoint[irow].value,IsNumeric.YES,Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,
                            tooltip));
                }else {
                    styledItem.add(new Tool.StyledValue(expEndpoint[irow].value,IsNumeric.YES,Double.MIN_VALUE, Double.MAX_VALUE, Color.BLACK,null,null));
                }
            }else {//not provided
                styledItem.add(new Tool.StyledValue("Not provided",IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.GREY,null,null));
            }
            StringBuffer sbWarningMessages = new StringBuffer ();
            for (int j=0; j<descriptorCount; j++) {//checking value vs training range of descriptors
                // Bounds are inclusive: a value equal to the training minimum or maximum passes.
                if ((descriptorValues[irow][j]<descriptorMin[j])
                        || (descriptorValues[irow][j]>descriptorMax[j])) {
                    sbWarningMessages.append(descriptorNames[j]+" = "+
                            Tool.getFormattedValueNoTrailingZeroes(descriptorValues[irow][j])+
                            " (range "+Tool.getFormattedValueNoTrailingZeroes(descriptorMin[j])+
                            " \u00f7 "+Tool.getFormattedValueNoTrailingZeroes(descriptorMax[j])+")");
                }
            }
            // With any descriptor out of range the prediction is red with the list of offending
            // descriptors, and the NaN/infinity check is not made.
            if (sbWarningMessages.length()>0){
                sbWarningMessages.insert(0,Global.DESCRIPTOR_RANGE_WARNING+System.lineSeparator());
                //add predicted value with warning
                addWarningDoubleItem(styledItem,predEndpoint[irow],sbWarningMessages.toString());
                hasWarning = true;
            }else {//add predicted value normal without warning
                Double predicted = predEndpoint[irow];
                if (predicted.isInfinite() || predicted.isNaN()) {
                    addWarningDoubleItem(styledItem,predicted,Global.INVALID_RESULT);
                    hasWarning = true;
                }else {
                    addDoubleItem(styledItem,predicted);
                }
            }
            //HAT
            Double h = hat[irow][irow];
            // As in the training table, +Infinity is caught by the h* test and NaN falls to the
            // invalid-result branch.
            if (h > qsarInsModel.getInternalValidationHstar()){
                styledItem.add(new Tool.StyledValue(h,IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,
                        "HAT value is bigger than h* ("+
                                Tool.getFormattedValueTrailingZeroes(qsarInsModel.getInternalValidationHstar())+")"));
                hasWarning = true;
            }else if (h.isInfinite() || h.isNaN()) {
                addWarningDoubleItem(styledItem,h,Global.INVALID_RESULT);
            }else {
                addDoubleItem(styledItem,h);
            }
            //add residual if model endpoint was provided
            if (!expEndpoint[irow].isMissing){
                Double res = predEndpoint[irow] - expEndpoint[irow].value;
                if (res.isInfinite() || res.isNaN()) {
                    addWarningDoubleItem(styledItem,res,Global.INVALID_RESULT);
                    hasWarning = true;
                }else {
                    addDoubleItem(styledItem,res);
                }
            }else {//not provided
                addNumericStringItem(styledItem,"Need experimental endpoint");
            }
            //standardized residual if endpoint is provided
            if (!expEndpoint[irow].isMissing){
                Double standardizedResidual =
                        (predEndpoint[irow] - expEndpoint[irow].value) / 
                            (qsarInsModel.getFittingS() * StrictMath.sqrt(1.0 - hat[irow][irow]));
                // abs(Infinity) exceeds 2.5, so an infinite value counts as over the threshold.
                if (StrictMath.abs(standardizedResidual) >= Global.STANDARD_RES_THRESHOLD){
                    styledItem.add(new Tool.StyledValue(standardizedResidual,IsNumeric.YES, Double.MIN_VALUE, Double.MAX_VALUE, Color.RED,null,
                            Global.RESIDUAL_OUT_OF_THRESHOLD+System.lineSeparator()+
                                    "Value"+Tool.getFormattedValueTrailingZeroes(standardizedResidual)+
                                    ", threshold "+Global.STANDARD_RES_THRESHOLD));
                    hasWarning = true;
                }else if (standardizedResidual.isInfinite() || standardizedResidual.isNaN()) {
                    addWarningDoubleItem(styledItem,standardizedResidual,Global.INVALID_RESULT);
                }else {
                    addDoubleItem(styledItem,standardizedResidual);
                }
            }else {
                addNumericStringItem(styledItem,"Need experimental endpoint");
            }
            // The row shows Warning for any of these: a descriptor out of range, a non-finite
            // prediction, HAT above h*, a non-finite residual, or a standardized residual at or
            // above 2.5. An out-of-range experimental value, a non-finite HAT and a NaN standardized
            // residual are red but do not set it.
            addStatusItem(styledItem,hasWarning);
            tableViewPredictionEndpoint.getItems().add(styledItem);
        }//rows for
        tableViewPredictionEndpoint.refresh();
    }

    /**
     * Named values for the boolean flag of StyledValue; calls passing false directly mean the same
     * as NO.
     */
    private static class IsNumeric {
        public static boolean YES = true;
        public static boolean NO = false;
    }
}
