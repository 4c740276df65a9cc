/*
 * Builds one HTML string for a model: a heading with its name, the regression equation, a table of
 * training statistics and, when the model holds prediction objects, a table of external
 * statistics. Fitted training values come from Statistic.predictResponseByModelEquation on the
 * stored coefficients. The training experimental mean is the single reference mean for R2, Q2LOO
 * and Q2F1. Every number is formatted through Tool, so the decimal point is always '.'.
 */
package norvalin;

import java.util.ArrayList;

/**
 * The HTML page of a model: equation, training statistics and, once the model holds prediction
 * molecules, external statistics.
 */
public class QSARModelDisplay {

    /**
     * The model is read afresh on every call, so the page shows its state at that moment,
     * including prediction molecules added after construction.
     */
    private final QSARModel.QSARINSModel model;

    public QSARModelDisplay(QSARModel.QSARINSModel model) {
        this.model = model;
    }

    /**
     * @return the HTML page of the model selection tab
     */
    public String getHTMLqsarEquationAndStatistics() {
        double[] coefficients = model.getEquationCoefficients();
        double[] experimental = model.getTrainingExperimentalEndpointSet();
        double[] fitted = Statistic.predictResponseByModelEquation(coefficients, model.getTrainingDescriptorSet());
        int n = model.getTrainingObjectsCount();
        // Coefficient 0 is the intercept, so k is the number of descriptors.
        int k = coefficients.length - 1;
        double mean = Statistic.calculateMean(experimental);
        // calculateQ2 with the fitted values and the training mean gives 1 - RSS/TSS, which here
        // is the R2 of the fit.
        double r2 = Statistic.calculateQ2(experimental, fitted, mean);

        StringBuilder sb = new StringBuilder("<html><body style=\"font-family: sans-serif;\">");
        sb.append("<h2>").append(model.getName()).append("</h2>");
        // equation: endpoint = intercept +/- coefficient x descriptor ...
        sb.append("<h3>Equation</h3><p>").append(model.getEndpointName()).append(" = ")
                .append(Tool.getFormattedValueNoTrailingZeroes(coefficients[0]));
        for (int j = 1; j <= k; j++) {
            // The sign is chosen here and the absolute value printed, so coefficients {1.5, -0.25,
            // 2} give "= 1.5 - 0.25 × D1 + 2 × D2" rather than "+ -0.25"; the intercept keeps its
            // own sign.
            sb.append((coefficients[j] < 0) ? " - " : " + ")
                    .append(Tool.getFormattedValueNoTrailingZeroes(Math.abs(coefficients[j])))
                    .append(" \u00d7 ").append(model.getDescriptorName(j - 1));
        }
        sb.append("</p><h3>Training set</h3><table>");
        addRow(sb, "Objects", String.valueOf(n));
        addRow(sb, "R<sup>2</sup>", r2);
        // With r2 = 0.9, n = 16 and k = 2 this gives 1 - 0.1 × 15 / 13 = 0.885, and the F row
        // below gives 0.45 / (0.1 / 13) = 58.5.
        addRow(sb, "R<sup>2</sup><sub>adj</sub>", 1.0 - (1.0 - r2) * (n - 1) / (n - k - 1));
        addRow(sb, "Q<sup>2</sup><sub>LOO</sub>", Statistic.calculateQ2(experimental, model.getPredictedEndpointSetByLOOEq(), mean));
        addRow(sb, "RMSE", Statistic.calculateRMSE(experimental, fitted));
        // s and h* are shown as stored in the model, not recomputed here.
        addRow(sb, "s", model.getFittingS());
        addRow(sb, "F", (r2 / k) / ((1.0 - r2) / (n - k - 1)));
        addRow(sb, "h*", model.getInternalValidationHstar());
        sb.append("</table>");

        if (model.getPredictionObjectsCount() > 0) {
            sb.append("<h3>Prediction set</h3><table>");
            // This counts every prediction object, including those without an experimental
            // endpoint that the statistics below leave out.
            addRow(sb, "Objects", String.valueOf(model.getPredictionObjectsCount()));
            // only molecules with an experimental endpoint count
            double[][] descriptors = model.getAllPredictionDescriptorSet();
            Tool.CheckedValue[] endpoint = model.getAllPredictionExperimentalEndpointSet();
            // The two parallel lists keep each descriptor row paired with its endpoint by
            // position.
            ArrayList<double[]> withExpDescriptors = new ArrayList<>();
            ArrayList<Double> withExpEndpoint = new ArrayList<>();
            for (int i = 0; i < endpoint.length; i++) {
                if (!endpoint[i].isMissing) {
                    withExpDescriptors.add(descriptors[i]);
                    withExpEndpoint.add(endpoint[i].value);
                }
            }
            // With fewer than two molecules that have experimental values (for example three
            // molecules, two of them NaN), the table is closed and
            // Global.MIN_NEEDED_EXTERNAL_DATASET is shown instead of statistics.
            if (withExpEndpoint.size() >= 2) {
                double[] external = withExpEndpoint.stream().mapToDouble(Double::doubleValue).toArray();
                double[] predicted = Statistic.predictResponseByModelEquation(coefficients, withExpDescriptors.toArray(new double[0][]));
                addRow(sb, "RMSE<sub>ext</sub>", Statistic.calculateRMSE(external, predicted));
                // Q2F1 uses the training mean, not the mean of the external values.
                addRow(sb, "Q<sup>2</sup><sub>F1</sub>", Statistic.calculateQ2(external, predicted, mean));
                sb.append("</table>");
            } else {
                sb.append("</table><p>").append(Global.MIN_NEEDED_EXTERNAL_DATASET).append("</p>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private static void addRow(StringBuilder sb, String label, double value) {
        // Values get three decimals, e.g. 0.88538 becomes "0.885".
        addRow(sb, label, Tool.getFormattedValueTrailingZeroes(value));
    }

    private static void addRow(StringBuilder sb, String label, String value) {
        // Label and value are inserted unescaped, so labels such as R<sup>2</sup> render as
        // markup.
        sb.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>");
    }
}
