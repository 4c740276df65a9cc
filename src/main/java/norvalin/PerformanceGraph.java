/*
 * Fills one combined chart per graph type from a model's training set and its stored prediction
 * molecules: experimental against estimated, experimental against residual, the Williams plot of
 * leverage against standardized residual, and leverage against estimated. Estimates, leverages and
 * the residual scale are computed once per call and shared by every type. addPoint picks each
 * object's coordinates for the type, createLine builds two-point reference lines, and the bounds
 * helpers give the overlaid scatter and line charts the same axes from finite points and lines.
 */
package norvalin;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

/**
 * Draws the four diagnostic graphs of a model: training set points, prediction points and the
 * reference lines.
 */
public class PerformanceGraph {

    /**
     * Draw the four charts from the model's training set and prediction molecules, each at the
     * position of its graph type.
     * @param combinedCharts charts of the graphs tab
     * @param model selected model
     */
    public void calculateGraphs(ArrayList<CombinedChart> combinedCharts, QSARModel.QSARINSModel model) {
        // Leverage limit drawn as a vertical reference line in the leverage graphs.
        double hStar = model.getInternalValidationHstar();
        // Standardized residual limit, drawn as lines at plus and minus this value in the Williams
        // plot.
        double threshold = Global.STANDARD_RES_THRESHOLD;
        // values computed as the endpoint tables compute them
        double[] trainingExp = model.getTrainingExperimentalEndpointSet();
        double[] trainingPred = Statistic.predictResponseByModelEquation(model.getEquationCoefficients(), model.getTrainingDescriptorSet());
        // Only the diagonal, each training object's leverage, is read below.
        double[][] trainingHAT = Statistic.calculateHAT(model.getTrainingDescriptorSet());
        int m = model.getPredictionObjectsCount();
        Tool.CheckedValue[] predictionExp = model.getAllPredictionExperimentalEndpointSet();
        double[] predictionPred = Statistic.predictResponseByModelEquation(model.getEquationCoefficients(), model.getAllPredictionDescriptorSet());
        // With no prediction molecules an empty array stands in; the loops over m never index it.
        double[][] predictionHAT = (m > 0)
                ? Statistic.calculatePredictionHAT(model.getTrainingDescriptorSet(), model.getAllPredictionDescriptorSet())
                : new double[0][0];
        String endpoint = Tool.removeHtmlTags(model.getEndpointNameWithUnitMeasure());

        for (ViewEQ.GraphType type : ViewEQ.GraphType.values()) {
            // Each type draws into the chart at its own graph index.
            CombinedChart chart = combinedCharts.get(type.getGraphIndex());
            ArrayList<XYChart.Series<Number, Number>> lines = new ArrayList<>();
            String title, xLabel, yLabel;
            // the series are added again once filled, so that the legend shows their symbols
            chart.getScatterChart().getData().clear();
            chart.getSeriesTraining().getData().clear();
            chart.getSeriesPredictionWithExp().getData().clear();
            chart.getSeriesPredictionNoExp().getData().clear();
            for (int i = 0; i < trainingExp.length; i++)
                addPoint(chart.getSeriesTraining(), type, trainingExp[i], trainingPred[i], trainingHAT[i][i], model.getFittingS());
            for (int i = 0; i < m; i++) {
                // A molecule without an experimental value is drawn only in the
                // leverage-against-estimated graph, the one type whose point does not use it.
                if (!predictionExp[i].isMissing)
                    addPoint(chart.getSeriesPredictionWithExp(), type, predictionExp[i].value, predictionPred[i], predictionHAT[i][i], model.getFittingS());
                else if (type == ViewEQ.GraphType.HAT_VS_PRED_MODEL_EQ)
                    addPoint(chart.getSeriesPredictionNoExp(), type, Double.NaN, predictionPred[i], predictionHAT[i][i], model.getFittingS());
            }
            chart.getScatterChart().getData().addAll(List.of(chart.getSeriesTraining(),
                    chart.getSeriesPredictionWithExp(), chart.getSeriesPredictionNoExp()));
            // Taken after the points are added, from finite coordinates only, to size the
            // reference lines.
            double[] bounds = getPointBounds(chart);
            switch (type) {
                case EXP_VS_PRED_MODEL_EQ:
                    title = "Experimental vs estimated";
                    xLabel = "Experimental " + endpoint;
                    yLabel = "Estimated " + endpoint;
                    // The diagonal spans the larger of both ranges: x in [1, 4] and y in [2, 5]
                    // gives a line from (1, 1) to (5, 5).
                    double low = Math.min(bounds[0], bounds[2]), high = Math.max(bounds[1], bounds[3]);
                    lines.add(createLine("y = x", low, low, high, high));
                    break;
                case EXP_VS_RESID_MODEL_EQ:
                    title = "Experimental vs residuals";
                    xLabel = "Experimental " + endpoint;
                    yLabel = "Residual";
                    lines.add(createLine("y = 0", bounds[0], 0.0, bounds[1], 0.0));
                    break;
                case HAT_VS_STD_RESID_MODEL_EQ:
                    title = "Williams plot";
                    xLabel = "HAT i/i";
                    yLabel = "Standardized residual";
                    // The h* line reaches at least to plus and minus the threshold, and the
                    // horizontal limits extend to h* when it lies right of every point.
                    double yLow = Math.min(bounds[2], -threshold), yHigh = Math.max(bounds[3], threshold);
                    double xHigh = Math.max(bounds[1], hStar);
                    lines.add(createLine("h* = " + Tool.getFormattedValueTrailingZeroes(hStar), hStar, yLow, hStar, yHigh));
                    lines.add(createLine("y = " + threshold, bounds[0], threshold, xHigh, threshold));
                    lines.add(createLine("y = -" + threshold, bounds[0], -threshold, xHigh, -threshold));
                    break;
                default:
                    title = "HAT vs estimated";
                    xLabel = "HAT i/i";
                    yLabel = "Estimated " + endpoint;
                    lines.add(createLine("h* = " + Tool.getFormattedValueTrailingZeroes(hStar), hStar, bounds[2], hStar, bounds[3]));
                    break;
            }
            // Reference lines go on the overlaid line chart, keeping the scatter chart's legend to
            // the three point series.
            chart.getLineChart().getData().setAll(lines);
            for (XYChart<Number, Number> xyChart : new XYChart[]{chart.getScatterChart(), chart.getLineChart()}) {
                xyChart.setTitle(title);
                xyChart.getXAxis().setLabel(xLabel);
                xyChart.getYAxis().setLabel(yLabel);
            }
            // Runs after the lines exist, so the axes cover them too.
            setAxisBounds(chart, lines);
        }
    }

    // the point of one object in the graph of this type
    private static void addPoint(XYChart.Series<Number, Number> series, ViewEQ.GraphType type,
            double experimental, double predicted, double hat, double s) {
        // Predicted minus experimental, so positive residuals mean overestimation.
        double residual = predicted - experimental;
        switch (type) {
            case EXP_VS_PRED_MODEL_EQ:
                series.getData().add(new XYChart.Data<>(experimental, predicted));
                break;
            case EXP_VS_RESID_MODEL_EQ:
                series.getData().add(new XYChart.Data<>(experimental, residual));
                break;
            case HAT_VS_STD_RESID_MODEL_EQ:
                // Example: residual 0.3, s 0.2, leverage 0.19 gives 0.3 / (0.2 × 0.9) ≈ 1.67; a
                // leverage of 1 or more gives an infinite or NaN value, which the bounds then
                // ignore.
                series.getData().add(new XYChart.Data<>(hat, residual / (s * StrictMath.sqrt(1.0 - hat))));
                break;
            default:
                series.getData().add(new XYChart.Data<>(hat, predicted));
                break;
        }
    }

    private static XYChart.Series<Number, Number> createLine(String name, double x1, double y1, double x2, double y2) {
        XYChart.Series<Number, Number> line = new XYChart.Series<>();
        line.setName(name);
        line.getData().add(new XYChart.Data<>(x1, y1));
        line.getData().add(new XYChart.Data<>(x2, y2));
        return line;
    }

    // x min, x max, y min, y max of the scatter chart's points
    private static double[] getPointBounds(CombinedChart chart) {
        // Starts at the infinities so the first finite point sets all four bounds; with no finite
        // point they stay infinite.
        double[] bounds = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (XYChart.Series<Number, Number> series : chart.getScatterChart().getData())
            updateBounds(bounds, series);
        return bounds;
    }

    private static void updateBounds(double[] bounds, XYChart.Series<Number, Number> series) {
        for (XYChart.Data<Number, Number> point : series.getData()) {
            double x = point.getXValue().doubleValue(), y = point.getYValue().doubleValue();
            // Points with a NaN or infinite coordinate are left out of the bounds.
            if (Double.isFinite(x) && Double.isFinite(y)) {
                bounds[0] = Math.min(bounds[0], x);
                bounds[1] = Math.max(bounds[1], x);
                bounds[2] = Math.min(bounds[2], y);
                bounds[3] = Math.max(bounds[3], y);
            }
        }
    }

    // same bounds on both charts, covering points and lines, stored for Reset
    private static void setAxisBounds(CombinedChart chart, ArrayList<XYChart.Series<Number, Number>> lines) {
        double[] bounds = getPointBounds(chart);
        for (XYChart.Series<Number, Number> line : lines)
            updateBounds(bounds, line);
        // A 5% margin with a floor of 0.01, so a single point still gets a nonzero span: x from 2
        // to 4 gives a margin of 0.1 and an axis from 1.9 to 4.1.
        double xMargin = Math.max((bounds[1] - bounds[0]) * 0.05, 0.01);
        double yMargin = Math.max((bounds[3] - bounds[2]) * 0.05, 0.01);
        // Stored so the chart can restore these ranges later.
        chart.storeXAxisRange(bounds[0] - xMargin, bounds[1] + xMargin);
        chart.storeYAxisRange(bounds[2] - yMargin, bounds[3] + yMargin);
        for (XYChart<Number, Number> xyChart : new XYChart[]{chart.getScatterChart(), chart.getLineChart()}) {
            setBounds((NumberAxis) xyChart.getXAxis(), chart.getStoredxAxisMin(), chart.getStoredxAxisMax());
            setBounds((NumberAxis) xyChart.getYAxis(), chart.getStoredyAxisMin(), chart.getStoredyAxisMax());
        }
    }

    private static void setBounds(NumberAxis axis, double min, double max) {
        axis.setLowerBound(min);
        axis.setUpperBound(max);
        // Ten tick intervals; 1.9 to 4.1 gives ticks every 0.22.
        axis.setTickUnit((max - min) / 10.0);
    }
}
