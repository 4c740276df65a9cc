package norvalin;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.util.Callback;

/**
 * Shared helpers: alert and log, styled table cells and their columns, number formats.
 */
public class Tool {

    /**
     * Number formats of table cells: a fixed number of decimals, or no trailing zeros.
     */
    public static enum NumberFormat {
        TRAILING_ZEROES, NO_TRAILING_ZEROES
    }

    /**
     * Shows an alert and appends the same entry to the log file.
     */
    public static class ShowAlertLog {

        /**
         * Append a dated entry to the log file and show an alert on the FX application thread.
         * @param type alert type
         * @param ex exception to log with its stack trace, may be null
         * @param header header of the alert
         * @param content content of the alert
         */
        public static void log(Alert.AlertType type, Exception ex, String header, String content) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(Configuration.getLogFileName(), true))) {
                writer.println(new Date() + " " + type + ": " + header);
                writer.println(content);
                if (ex != null)
                    ex.printStackTrace(writer);
            } catch (IOException logEx) {
                // the alert below is still shown
                logEx.printStackTrace();
            }
            Runnable show = () -> {
                Alert alert = new Alert(type);
                alert.setHeaderText(header);
                alert.setContentText(content);
                alert.show();
            };
            if (Platform.isFxApplicationThread())
                show.run();
            else
                Platform.runLater(show);
        }
    }

    /**
     * A table cell value with its look: colour, tooltip and, for numeric cells, the range that
     * keeps it black.
     */
    public static class StyledValue {
        public Object value;
        private final boolean isNumeric;
        private final double min, max;
        Color color;
        private final String warning;
        String tooltip;

        public StyledValue(Object value, boolean isNumeric, double min, double max, Color color, String warning, String tooltip) {
            this.value = value;
            this.isNumeric = isNumeric;
            this.min = min;
            this.max = max;
            this.color = color;
            this.warning = warning;
            this.tooltip = tooltip;
        }

        // typed text: kept as String, or as a Double checked against the range
        private void setTypedText(String text) {
            color = Color.BLACK;
            tooltip = null;
            if (!isNumeric) {
                value = text;
                return;
            }
            try {
                value = Double.valueOf(text.trim());
            } catch (NumberFormatException ex) {
                value = Double.NaN;
            }
            double typed = (Double) value;
            if (Double.isNaN(typed)) {
                color = Color.RED;
                tooltip = "Not a number";
            } else if (typed < min || typed > max) {
                color = Color.RED;
                tooltip = warning + System.lineSeparator() + "(" + getFormattedValueNoTrailingZeroes(min)
                        + " \u00f7 " + getFormattedValueNoTrailingZeroes(max) + ")";
            }
        }
    }

    /**
     * An endpoint value that may be absent (NaN).
     */
    public static class CheckedValue {
        public boolean isMissing;
        public double value;

        public CheckedValue(double value) {
            this.value = value;
            this.isMissing = Double.isNaN(value);
        }
    }

    /**
     * @param value value to format
     * @return the value with 3 decimals, '.' as decimal point
     */
    public static String getFormattedValueTrailingZeroes(double value) {
        return new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    /**
     * @param value value to format
     * @return the value without trailing zeros, '.' as decimal point
     */
    public static String getFormattedValueNoTrailingZeroes(double value) {
        return new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
    }

    private static String getFormattedValue(Object value, NumberFormat format) {
        if (value instanceof Double)
            return (format == NumberFormat.TRAILING_ZEROES) ? getFormattedValueTrailingZeroes((Double) value)
                    : getFormattedValueNoTrailingZeroes((Double) value);
        return (value == null) ? "" : value.toString();
    }

    /**
     * @param text text that may hold HTML tags
     * @return the text without tags
     */
    public static String removeHtmlTags(String text) {
        return text.replaceAll("<[^>]*>", "");
    }

    /**
     * Cell of a styled value: formatted, coloured, with tooltip; edited with a text field where
     * its column is editable.
     */
    private static class StyledCell extends TableCell<ObservableList<StyledValue>, StyledValue> {
        private final NumberFormat format;
        private TextField textField;

        StyledCell(NumberFormat format) {
            this.format = format;
        }

        @Override
        public void startEdit() {
            super.startEdit();
            if (!isEditing() || getItem() == null)
                return;
            // grey cells hold a prompt, not a value
            textField = new TextField(Color.GREY.equals(getItem().color) ? "" : getFormattedValue(getItem().value, format));
            textField.setOnAction(event -> {
                getItem().setTypedText(textField.getText());
                commitEdit(getItem());
                // the text field has gone, the focus stays in the table
                getTableView().requestFocus();
            });
            textField.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ESCAPE)
                    cancelEdit();
            });
            setText(null);
            setGraphic(textField);
            textField.selectAll();
            textField.requestFocus();
        }

        @Override
        public void cancelEdit() {
            super.cancelEdit();
            updateItem(getItem(), getItem() == null);
        }

        @Override
        protected void updateItem(StyledValue item, boolean empty) {
            super.updateItem(item, empty);
            setGraphic(null);
            if (empty || item == null) {
                setText(null);
                setTooltip(null);
                return;
            }
            setText(getFormattedValue(item.value, format));
            setTextFill(item.color);
            setTooltip((item.tooltip == null) ? null : new Tooltip(item.tooltip));
        }
    }

    /**
     * Cell factory of styled values.
     * @param format number format of Double values
     * @return the cell factory
     */
    public static Callback<TableColumn<ObservableList<StyledValue>, StyledValue>, TableCell<ObservableList<StyledValue>, StyledValue>> createStyledCellCallback(NumberFormat format) {
        return column -> new StyledCell(format);
    }

    /**
     * Cell factory of plain values: Doubles without trailing zeros.
     * @return the cell factory
     */
    public static Callback<TableColumn<ObservableList<Object>, Object>, TableCell<ObservableList<Object>, Object>> createFormattedNoTrailingZeroCallback() {
        return column -> new TableCell<ObservableList<Object>, Object>() {
            @Override
            protected void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                setText((empty || item == null) ? null : getFormattedValue(item, NumberFormat.NO_TRAILING_ZEROES));
            }
        };
    }

    private static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledColumn(String title, int index, int width,
            NumberFormat format, Comparator<StyledValue> comparator) {
        TableColumn<ObservableList<StyledValue>, StyledValue> column = new TableColumn<>(title);
        column.setPrefWidth(width);
        column.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().get(index)));
        column.setCellFactory(createStyledCellCallback(format));
        column.setComparator(comparator);
        return column;
    }

    /**
     * @return a column showing item index of its row
     */
    public static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledTableColumn(String title, int index, int width) {
        return createStyledColumnWithStringComparator(title, index, width);
    }

    /**
     * @return a column showing item index of its row, sorted as integers
     */
    public static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledColumnWithIntegerComparator(String title, int index, int width) {
        return createStyledColumn(title, index, width, NumberFormat.NO_TRAILING_ZEROES, new StyledValueIntegerComparator());
    }

    /**
     * @return a column showing item index of its row, sorted as strings
     */
    public static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledColumnWithStringComparator(String title, int index, int width) {
        return createStyledColumn(title, index, width, NumberFormat.NO_TRAILING_ZEROES, new StyledValueStringComparator());
    }

    /**
     * @return a column showing item index of its row in the given format, sorted as doubles
     */
    public static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledFormattedTableColumnDouble(String title, int index, int width, NumberFormat format) {
        return createStyledColumn(title, index, width, format, new StyledValueDoubleComparator());
    }

    /**
     * @return a column showing item index of its row in the given format, sorted as doubles
     */
    public static TableColumn<ObservableList<StyledValue>, StyledValue> createStyledFormattedNoTrailingTableColumnDouble(String title, int index, int width, NumberFormat format) {
        return createStyledFormattedTableColumnDouble(title, index, width, format);
    }

    // values of the given type compare as such; other values (prompt texts) sort after
    private static <T extends Comparable<T>> int compareValues(Class<T> type, StyledValue a, StyledValue b) {
        boolean isA = type.isInstance(a.value), isB = type.isInstance(b.value);
        if (isA && isB)
            return type.cast(a.value).compareTo(type.cast(b.value));
        return Boolean.compare(!isA, !isB);
    }

    /**
     * Compares Integer values.
     */
    public static class StyledValueIntegerComparator implements Comparator<StyledValue> {
        @Override
        public int compare(StyledValue a, StyledValue b) {
            return compareValues(Integer.class, a, b);
        }
    }

    /**
     * Compares String values.
     */
    public static class StyledValueStringComparator implements Comparator<StyledValue> {
        @Override
        public int compare(StyledValue a, StyledValue b) {
            return compareValues(String.class, a, b);
        }
    }

    /**
     * Compares Double values.
     */
    public static class StyledValueDoubleComparator implements Comparator<StyledValue> {
        @Override
        public int compare(StyledValue a, StyledValue b) {
            return compareValues(Double.class, a, b);
        }
    }
}
