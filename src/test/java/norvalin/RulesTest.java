/*
 * Exercises static helpers without starting JavaFX: least squares, leave-one-out, leverages, Q2
 * and RMSE on a noise-free fit; Tool's number formatting while the default locale uses a decimal
 * comma; and element table lookups. The locale change is undone in finally.
 */
package norvalin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The rules the program rests on: least squares, leverages, number formats, element table.
 */
class RulesTest {

    @Test
    void leastSquaresOfAnExactFitGiveTheCoefficientsLeverageAndLOO() {
        // y = 1 + 2 a - 3 b, no error
        double[][] x = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {2, 1}, {1, 3}};
        // y is built from the exact equation, so every residual is zero.
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++)
            y[i] = 1 + 2 * x[i][0] - 3 * x[i][1];
        assertArrayEquals(new double[]{1, 2, -3}, Statistic.calculateOLSCoefficients(x, y), 1e-9);
        // With no error, leaving out one row does not change the fit, so each LOO prediction
        // equals its own y.
        assertArrayEquals(y, Statistic.calculateLOOPredictions(x, y), 1e-9);
        // The intercept comes first: 1 + 2·0 − 3·1 = −2.
        assertArrayEquals(new double[]{-2}, Statistic.predictResponseByModelEquation(new double[]{1, 2, -3}, new double[][]{{0, 1}}), 1e-12);
        // leverages add up to k + 1; at the descriptors' mean a prediction's leverage is 1 / n
        double[][] hat = Statistic.calculateHAT(x);
        double trace = 0;
        for (int i = 0; i < x.length; i++)
            trace += hat[i][i];
        // Two descriptors plus the intercept give a trace of 3.
        assertEquals(3.0, trace, 1e-9);
        // The mean of a is (0+1+0+1+2+1)/6 = 5/6, and the mean of b is (0+0+1+1+1+3)/6 = 1.
        assertEquals(1.0 / 6, Statistic.calculatePredictionHAT(x, new double[][]{{5.0 / 6, 1}})[0][0], 1e-9);
        // Q2F1 against the training mean, RMSE
        assertEquals(1 - 2.0 / 8, Statistic.calculateQ2(new double[]{0, 4}, new double[]{1, 3}, 2), 1e-12);
        // sqrt(2 / 2) = 1.
        assertEquals(1.0, Statistic.calculateRMSE(new double[]{0, 4}, new double[]{1, 3}), 1e-12);
    }

    @Test
    void numberFormatsUseAPointWhateverTheLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a point in the output shows the
        // format ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Trailing-zero form keeps three decimals and rounds, so −1.2346 becomes −1.235.
            assertEquals("0.800", Tool.getFormattedValueTrailingZeroes(0.8));
            assertEquals("-1.235", Tool.getFormattedValueTrailingZeroes(-1.2346));
            // This form drops trailing zeros and keeps 78.1121 whole.
            assertEquals("2", Tool.getFormattedValueNoTrailingZeroes(2.0));
            assertEquals("1.5", Tool.getFormattedValueNoTrailingZeroes(1.50));
            assertEquals("78.1121", Tool.getFormattedValueNoTrailingZeroes(78.1121));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void elementTableLooksUpExactSymbols() {
        assertTrue(Global.ElemTable.isElement("Cl"));
        // Lookup is case-sensitive.
        assertFalse(Global.ElemTable.isElement("CL"));
        assertEquals(175.0, Global.ElemTable.getVanderWaalsElementRadius("Cl"));
        // Fe yields −1.0 instead of a radius.
        assertEquals(-1.0, Global.ElemTable.getVanderWaalsElementRadius("Fe"));
    }
}
