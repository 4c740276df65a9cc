package norvalin;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Ordinary least squares fit of MLR models, leverages and validation statistics.
 */
public class Statistic {

    // descriptors with a leading column of ones
    private static RealMatrix createDesignMatrix(double[][] descriptors) {
        double[][] x = new double[descriptors.length][];
        for (int i = 0; i < descriptors.length; i++) {
            x[i] = new double[descriptors[i].length + 1];
            x[i][0] = 1.0;
            System.arraycopy(descriptors[i], 0, x[i], 1, descriptors[i].length);
        }
        return MatrixUtils.createRealMatrix(x);
    }

    // (X'X)^-1 of the training descriptors
    private static RealMatrix createInverseInformationMatrix(RealMatrix x) {
        return MatrixUtils.inverse(x.transpose().multiply(x));
    }

    /**
     * Ordinary least squares coefficients.
     * @param descriptors n x k descriptor values
     * @param endpoint n endpoint values
     * @return k+1 coefficients, intercept first
     */
    public static double[] calculateOLSCoefficients(double[][] descriptors, double[] endpoint) {
        RealMatrix x = createDesignMatrix(descriptors);
        return createInverseInformationMatrix(x).multiply(x.transpose()).operate(endpoint);
    }

    /**
     * @param coefficients intercept, then one coefficient per descriptor
     * @param descriptors one row of descriptor values per object
     * @return intercept plus the sum of coefficient x descriptor, one value per row
     */
    public static double[] predictResponseByModelEquation(double[] coefficients, double[][] descriptors) {
        double[] response = new double[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            response[i] = coefficients[0];
            for (int j = 0; j < descriptors[i].length; j++)
                response[i] += coefficients[j + 1] * descriptors[i][j];
        }
        return response;
    }

    /**
     * @param training n x k training descriptors
     * @return the n x n hat matrix X (X'X)^-1 X'
     */
    public static double[][] calculateHAT(double[][] training) {
        return calculatePredictionHAT(training, training);
    }

    /**
     * @param training n x k training descriptors
     * @param prediction m x k prediction descriptors
     * @return the m x m matrix Xp (X'X)^-1 Xp', its diagonal being the leverages
     */
    public static double[][] calculatePredictionHAT(double[][] training, double[][] prediction) {
        RealMatrix xp = createDesignMatrix(prediction);
        return xp.multiply(createInverseInformationMatrix(createDesignMatrix(training))).multiply(xp.transpose()).getData();
    }

    /**
     * @param descriptors n x k descriptor values
     * @param endpoint n endpoint values
     * @return each object predicted by the model refitted without it
     */
    public static double[] calculateLOOPredictions(double[][] descriptors, double[] endpoint) {
        int n = descriptors.length;
        double[] predicted = new double[n];
        for (int i = 0; i < n; i++) {
            double[][] x = new double[n - 1][];
            double[] y = new double[n - 1];
            for (int j = 0, row = 0; j < n; j++) {
                if (j != i) {
                    x[row] = descriptors[j];
                    y[row++] = endpoint[j];
                }
            }
            predicted[i] = predictResponseByModelEquation(calculateOLSCoefficients(x, y), new double[][]{descriptors[i]})[0];
        }
        return predicted;
    }

    /**
     * @return the residual sum of squares
     */
    public static double calculateRSS(double[] experimental, double[] predicted) {
        double rss = 0.0;
        for (int i = 0; i < experimental.length; i++)
            rss += (predicted[i] - experimental[i]) * (predicted[i] - experimental[i]);
        return rss;
    }

    /**
     * @return the mean of the values
     */
    public static double calculateMean(double[] values) {
        double sum = 0.0;
        for (double value : values)
            sum += value;
        return sum / values.length;
    }

    /**
     * 1 - RSS / sum of (experimental - mean)^2: R2 with the mean of the experimental values and
     * fitted values, Q2LOO with LOO predictions, Q2F1 with the training mean.
     * @param experimental experimental values
     * @param predicted predicted values
     * @param mean reference mean
     * @return the determination coefficient
     */
    public static double calculateQ2(double[] experimental, double[] predicted, double mean) {
        double tss = 0.0;
        for (double value : experimental)
            tss += (value - mean) * (value - mean);
        return 1.0 - calculateRSS(experimental, predicted) / tss;
    }

    /**
     * @return sqrt(RSS / n)
     */
    public static double calculateRMSE(double[] experimental, double[] predicted) {
        return StrictMath.sqrt(calculateRSS(experimental, predicted) / experimental.length);
    }
}
