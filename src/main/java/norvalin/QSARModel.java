/*
 * Loads each .csv file in the configured models directory into a map of models kept sorted by
 * name, each keyed by its file name without the extension; a file that fails to load is reported
 * and left out. Each QSARINSModel parses its training set at construction and computes, through
 * Statistic, its coefficients, leave-one-out predictions and standard error once. Training ranges
 * are computed on request. Prediction molecules sit in three parallel lists that
 * addPredictionMolecule and deleteAllPredictionMolecules always change together, so index i refers
 * to the same molecule in each.
 */
package norvalin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.control.Alert;

/**
 * The MLR models of the models directory, one per file "model name".csv.
 */
public class QSARModel {

    /**
     * A TreeMap, so getAllModelsName yields names in sorted order.
     */
    private final Map<String, QSARINSModel> models = new TreeMap<>();

    /**
     * Loads every model in Configuration.getModelsDir(); a file that cannot be loaded is reported
     * and skipped.
     */
    public QSARModel() {
        // listFiles gives null when the directory is missing or unreadable; the map then stays
        // empty.
        File[] files = new File(Configuration.getModelsDir()).listFiles((dir, name) -> name.endsWith(".csv"));
        if (files == null) {
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, new FileNotFoundException(Configuration.getModelsDir()),
                    "Cannot find models directory " + Configuration.getModelsDir(), "No model can be loaded.");
            return;
        }
        for (File file : files) {
            // "logP.csv" becomes the key "logP".
            String name = file.getName().substring(0, file.getName().length() - ".csv".length());
            try {
                models.put(name, new QSARINSModel(name, file));
            } catch (Exception ex) {
                Tool.ShowAlertLog.log(Alert.AlertType.ERROR, ex, "Parsing error: malformed " + file.getPath(), ex.toString());
            }
        }
    }

    /**
     * @return names of the loaded models
     */
    public Iterable<String> getAllModelsName() {
        return models.keySet();
    }

    /**
     * @param name model name
     * @return the model, or null
     */
    public QSARINSModel getModel(String name) {
        return models.get(name);
    }

    /**
     * A training set, its ordinary least squares model and the prediction molecules the user
     * applies it to.
     */
    public static class QSARINSModel {
        private final String name;
        private final String[] descriptorNames;
        private final String endpointNameWithUnitMeasure;
        private final String[] trainingObjectNames;
        private final double[][] trainingDescriptors;
        private final double[] trainingEndpoint;
        private final double[] coefficients;
        private final double[] predictedLOO;
        private final double fittingS;
        private final ArrayList<String> predictionNames = new ArrayList<>();
        private final ArrayList<double[]> predictionDescriptors = new ArrayList<>();
        private final ArrayList<Double> predictionEndpoint = new ArrayList<>();

        // header No.,Name,SMILES,descriptors...,endpoint; numbers read from the end of each line,
        // as the SMILES may hold quoted commas
        QSARINSModel(String name, File file) throws IOException {
            this.name = name;
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
            // The header is split on plain commas, so its names must hold no commas.
            String[] header = lines.get(0).split(",");
            // k excludes No., Name, SMILES and the endpoint: 7 header columns give 3 descriptors,
            // read from indices 3 to 5.
            int k = header.length - 4;
            descriptorNames = new String[k];
            System.arraycopy(header, 3, descriptorNames, 0, k);
            endpointNameWithUnitMeasure = header[header.length - 1];
            ArrayList<String> objectNames = new ArrayList<>();
            ArrayList<double[]> descriptors = new ArrayList<>();
            ArrayList<Double> endpoint = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank())
                    continue;
                String[] items = line.split(",");
                double[] values = new double[k];
                for (int j = 0; j < k; j++)
                    values[j] = Double.parseDouble(items[items.length - 1 - k + j]);
                // Index 1 holds the name, so names must hold no commas.
                objectNames.add(items[1]);
                descriptors.add(values);
                endpoint.add(Double.parseDouble(items[items.length - 1]));
            }
            trainingObjectNames = objectNames.toArray(new String[0]);
            trainingDescriptors = descriptors.toArray(new double[0][]);
            trainingEndpoint = endpoint.stream().mapToDouble(Double::doubleValue).toArray();
            coefficients = Statistic.calculateOLSCoefficients(trainingDescriptors, trainingEndpoint);
            predictedLOO = Statistic.calculateLOOPredictions(trainingDescriptors, trainingEndpoint);
            // s = sqrt(RSS / (n − k − 1)): an RSS of 2.0 with n = 25 and k = 4 gives sqrt(0.1) ≈
            // 0.316.
            fittingS = StrictMath.sqrt(Statistic.calculateRSS(trainingEndpoint,
                    Statistic.predictResponseByModelEquation(coefficients, trainingDescriptors)) / (trainingEndpoint.length - k - 1));
        }

        public String getName() {
            return name;
        }

        public String getDescriptorName(int index) {
            return descriptorNames[index];
        }

        public String[] getDescriptorName() {
            // Returns the model's own array, so changes by a caller alter the model.
            return descriptorNames;
        }

        /**
         * @return the endpoint header, unit in square brackets included
         */
        public String getEndpointNameWithUnitMeasure() {
            return endpointNameWithUnitMeasure;
        }

        /**
         * @return the endpoint header before " ["
         */
        public String getEndpointName() {
            int unit = endpointNameWithUnitMeasure.indexOf(" [");
            // "logP [mol/L]" gives "logP"; a header without " [" is returned whole.
            return (unit < 0) ? endpointNameWithUnitMeasure : endpointNameWithUnitMeasure.substring(0, unit);
        }

        /**
         * @return k+1 coefficients, intercept first
         */
        public double[] getEquationCoefficients() {
            return coefficients;
        }

        public double[][] getTrainingDescriptorSet() {
            return trainingDescriptors;
        }

        public double[] getTrainingExperimentalEndpointSet() {
            return trainingEndpoint;
        }

        public String[] getTrainingSetObjectName() {
            return trainingObjectNames;
        }

        public int getTrainingObjectsCount() {
            return trainingObjectNames.length;
        }

        public double getDescriptorMinValueTrainingSet(int index) {
            // Scans every training row on each call; getAsDouble throws when the training set is
            // empty.
            return Arrays.stream(trainingDescriptors).mapToDouble(row -> row[index]).min().getAsDouble();
        }

        public double getDescriptorMaxValueTrainingSet(int index) {
            return Arrays.stream(trainingDescriptors).mapToDouble(row -> row[index]).max().getAsDouble();
        }

        public double getEndpointMinValueTrainingSet() {
            return Arrays.stream(trainingEndpoint).min().getAsDouble();
        }

        public double getEndpointMaxValueTrainingSet() {
            return Arrays.stream(trainingEndpoint).max().getAsDouble();
        }

        /**
         * @return each training object predicted by the model refitted without it
         */
        public double[] getPredictedEndpointSetByLOOEq() {
            return predictedLOO;
        }

        /**
         * @return standard error of estimate, sqrt(RSS / (n - k - 1))
         */
        public double getFittingS() {
            return fittingS;
        }

        /**
         * @return h* = 3 (k + 1) / n
         */
        public double getInternalValidationHstar() {
            // coefficients holds k + 1 values: with k = 4 and n = 25, h* = 3 × 5 / 25 = 0.6.
            return 3.0 * coefficients.length / trainingObjectNames.length;
        }

        /**
         * Keep a prediction molecule.
         * @param name molecule name
         * @param descriptors descriptor values, in model order
         * @param endpoint experimental endpoint, NaN when not given
         */
        public void addPredictionMolecule(String name, ArrayList<Double> descriptors, Double endpoint) {
            predictionNames.add(name);
            // Unboxed into a new primitive array, so every descriptor must be non-null.
            predictionDescriptors.add(descriptors.stream().mapToDouble(Double::doubleValue).toArray());
            predictionEndpoint.add(endpoint);
        }

        public void deleteAllPredictionMolecules() {
            predictionNames.clear();
            predictionDescriptors.clear();
            predictionEndpoint.clear();
        }

        public int getPredictionObjectsCount() {
            return predictionNames.size();
        }

        public String[] getAllPredictionSetObjectName() {
            return predictionNames.toArray(new String[0]);
        }

        public double[][] getAllPredictionDescriptorSet() {
            // Each call builds a new outer array, but its rows are the stored arrays themselves.
            return predictionDescriptors.toArray(new double[0][]);
        }

        public Tool.CheckedValue[] getAllPredictionExperimentalEndpointSet() {
            Tool.CheckedValue[] values = new Tool.CheckedValue[predictionEndpoint.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = new Tool.CheckedValue(predictionEndpoint.get(i));
            return values;
        }
    }
}
