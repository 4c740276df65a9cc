/*
 * Holds application-wide constants: user-facing message strings, a numeric limit, display enums
 * for selection states, menu entries and dataset item kinds, and a per-element lookup table.
 * ElemTable is filled once by its static initializer when the class is first used. After that it
 * is only read, through static methods keyed by element symbol. isElement is the only lookup that
 * accepts an unknown symbol without failing, so callers check a symbol with it before calling the
 * other getters.
 */
package norvalin;

import java.util.HashMap;

import javafx.scene.paint.Color;

/**
 * All members are static and the class is used without instances. String constants built only from
 * literals are inlined into calling classes at compile time, so changing one means recompiling
 * every class that uses it. The two built with System.lineSeparator() are instead evaluated when
 * the class loads.
 */
public class Global {
    
    public static final String DESCRIPTOR_COL_COUNT = "No.";
    public static final String DESCRIPTOR_COL_NAME = "Name";
    
    /**
     * Only declared here; the comparison that uses it lives in callers. The wording of
     * RESIDUAL_OUT_OF_THRESHOLD treats a value equal to this limit as already out, so a check that
     * shows that message matches its text only if the test is inclusive.
     */
    public static final double STANDARD_RES_THRESHOLD = 2.5;
    public static final String RESIDUAL_OUT_OF_THRESHOLD = "Residual equal or out of threshold";
    public static final String INVALID_RESULT = "Invalid result, please check input data";
    public static final String MIN_NEEDED_EXTERNAL_DATASET = "At least 2 external dataset elements (prediction descriptors) are needed";
    public static final String FULL_DB_EXPANDED = "FULL DATABASE";
    public static final String FULL_DB_COMPACT = "FULL DATABASE (compact view)";
    public static final String PROMPT_TEXT = "Type in here";
    public static final String QUERY_LABEL = "Query";
    /**
     * Built with System.lineSeparator(), so the breaks are \r\n on Windows and \n elsewhere. Code
     * that splits or measures this text should not assume a single newline character.
     */
    public static final String MULTIPLE_SELECTION_HINT = "For multiple selection click on a row,"
            + System.lineSeparator() + "keep shift or ctrl key pressed, then" + System.lineSeparator()
            + "click on the following next row/s";
    public static final String DESCRIPTOR_RANGE_WARNING = "Descriptor out of training range";
    public static final String ENDPOINT_RANGE_WARNING = "Endpoint out of training range";
    public static final String EXTERNAL_DATA_WARNING = "Problems with external data detected";
    /**
     * Uses the same platform-dependent separator as MULTIPLE_SELECTION_HINT.
     */
    public static final String ROW_DATA_WARNING = "Problems found, please check row values" + System.lineSeparator()
            + "reported in red";
    public static final String NO_NAME_STR = "Type name here";
    public static final String NO_NUMBER_STR = "Type value here";
    public static final String NO_ENDPOINT_STR = "Optional";
    public static final String EMPTY_ROW_STR = "Empty row";
    
    /**
     * Three states for a dataset entry, each carrying a display label. The label differs from
     * name() in case, for example TRAINING versus "Training", so code matching displayed text must
     * compare against getSelectionString().
     */
    public static enum SelectionStatus {
        TRAINING("Training"),
        PREDICTION("Prediction"),
        EXCLUDED("Excluded");
        
        private final String selectionString;
        
        private SelectionStatus (String selectionString) {
            this.selectionString = selectionString;
        }
        
        /**
         * Returns the label fixed at construction. valueOf expects the upper-case constant name,
         * so valueOf(getSelectionString()) would throw IllegalArgumentException.
         */
        public String getSelectionString() {
            return this.selectionString;
        }
    }
    
    /**
     * Menu entries paired with display text. Labels such as "Clear all..." carry spaces and an
     * ellipsis that the constant names lack, so the label and name() cannot be used
     * interchangeably.
     */
    public static enum MenuItemName {
        COPY("Copy"),
        PASTE("Paste"),
        DELETE("Delete"),
        SELECT_ALL("Select all"),
        CLEAR_ALL("Clear all..."),
        SAVE_AS("Save as...");
        
        private final String itemNameString;
        
        private MenuItemName(String itemNameString) {
            this.itemNameString = itemNameString;
        }
        
        /**
         * Returns the fixed label; for example, SAVE_AS gives "Save as...".
         */
        public String getString() {
            return this.itemNameString;
        }
    }
    
    /**
     * Kinds of dataset item with no attached label, so only name() and ordinal() identify them.
     * ordinal() follows declaration order, INFO=0 through ENDPOINT=3, and reordering the constants
     * would change those values.
     */
    public static enum DatasetItemType {
        INFO, NAME, DESCRIPTOR, ENDPOINT
    }
    
    /**
     * Private holder for one element's values. ElemTable reads its private fields directly, which
     * Java allows because both classes are nested in Global. The three radii are final and are set
     * only by this constructor.
     */
    private static class ElementTableRow {
        
        private Color color;
        private final double radiusEmpirical, radiusCalculated, radiusVanderWaals;
        
        ElementTableRow(Color color, double radiusEmpirical, double radiusCalculated, double radiusVanderWaals) 
        {
            this.color = color;
            this.radiusEmpirical = radiusEmpirical;
            this.radiusCalculated = radiusCalculated;
            this.radiusVanderWaals = radiusVanderWaals;
        }
    }
    
    /* Element symbols table without numeric indices;
    each element has a display color and its empirical, calculated
    and van der Waals radii; -1.0 marks a missing value */
    
    public final static class ElemTable {

        /**
         * Keyed by case-sensitive symbol, so "Cl" is found but "CL" is not. Only the static block
         * below writes to it, once, when ElemTable is first used. A second put with an existing
         * symbol would silently replace the earlier row.
         */
        private static final HashMap<String, ElementTableRow> table = new HashMap<>();
        
        static {
            /*
                                    COLOR, RAGGIO EMPIRICO, RAGGIO CALCOLATO, RAGGIO VANDER WAALS
            */
            table.put("H",  new ElementTableRow(Color.web("909090"), 25.0, 53.0, 110.0));

            // Example of the placeholder: this row has no empirical radius, so
            // getEmpiricalElementRadius("He") returns -1.0 rather than failing.
            table.put("He", new ElementTableRow(Color.web("00ffff"), -1.0, 31.0, 140.0));

            table.put("Li", new ElementTableRow(Color.web("b000b0"), 145.0, 167.0, 181.0));

            table.put("Be", new ElementTableRow(Color.web("006000"), 105.0, 112.0, 153.0));

            table.put("B",  new ElementTableRow(Color.web("ff8080"), 85.0, 87.0, 192.0));

            table.put("C",  new ElementTableRow(Color.web("404040"), 70.0, 67.0, 170.0));

            table.put("N",  new ElementTableRow(Color.web("0000ff"), 65.0, 56.0, 155.0));

            table.put("O",  new ElementTableRow(Color.web("ff0000"), 60.0, 48.0, 152.0));

            table.put("F",  new ElementTableRow(Color.web("006000"), 50.0, 42.0, 147.0));

            table.put("Ne", new ElementTableRow(Color.web("00ffff"), -1.0, 38.0, 154.0));

            table.put("Na", new ElementTableRow(Color.web("b000b0"), 180.0, 190.0, 227.0));

            table.put("Mg", new ElementTableRow(Color.web("006000"), 150.0, 145.0, 173.0));

            table.put("Al", new ElementTableRow(Color.web("ff40ff"), 125.0, 118.0, 184.0));

            table.put("Si", new ElementTableRow(Color.web("ff40ff"), 110.0, 111.0, 210.0));

            table.put("P",  new ElementTableRow(Color.web("ff8000"), 100.0, 98.0, 180.0));

            table.put("S",  new ElementTableRow(Color.web("ffff00"), 100.0, 88.0, 180.0));

            table.put("Cl", new ElementTableRow(Color.web("40ff40"), 100.0, 79.0, 175.0));

            table.put("Ar", new ElementTableRow(Color.web("00ffff"), -1.0, 71.0, 188.0));

            table.put("K",  new ElementTableRow(Color.web("b000b0"), 220.0, 243.0, 275.0));

            table.put("Ca", new ElementTableRow(Color.web("006000"), 180.0, 194.0, 231.0));

            table.put("Sc", new ElementTableRow(Color.web("ff40ff"), 160.0, 184.0, -1.0));

            table.put("Ti", new ElementTableRow(Color.web("909090"), 140.0, 176.0, -1.0));

            table.put("V",  new ElementTableRow(Color.web("ff40ff"), 135.0, 171.0, -1.0));

            table.put("Cr", new ElementTableRow(Color.web("ff40ff"), 140.0, 166.0, -1.0));

            table.put("Mn", new ElementTableRow(Color.web("ff40ff"), 140.0, 161.0, -1.0));

            table.put("Fe", new ElementTableRow(Color.web("0060C0"), 140.0, 156.0, -1.0));

            table.put("Co", new ElementTableRow(Color.web("ff40ff"), 135.0, 152.0, -1.0));

            table.put("Ni", new ElementTableRow(Color.web("ff40ff"), 135.0, 149.0, -1.0));

            table.put("Cu", new ElementTableRow(Color.web("ff40ff"), 135.0, 145.0, -1.0));

            table.put("Zn", new ElementTableRow(Color.web("ff40ff"), 135.0, 142.0, -1.0));

            table.put("Ga", new ElementTableRow(Color.web("ff40ff"), 130.0, 136.0, 187.0));

            table.put("Ge", new ElementTableRow(Color.web("ff40ff"), 125.0, 125.0, 211.0));

            table.put("As", new ElementTableRow(Color.web("ff40ff"), 115.0, 114.0, 185.0));

            table.put("Se", new ElementTableRow(Color.web("ff40ff"), 115.0, 103.0, 190.0));

            table.put("Br", new ElementTableRow(Color.web("800000"), 115.0, 94.0, 183.0));

            table.put("Kr", new ElementTableRow(Color.web("00ffff"), -1.0, 88.0, 202.0));

            table.put("Rb", new ElementTableRow(Color.web("b000b0"), 235.0, 265.0, 303.0));

            table.put("Sr", new ElementTableRow(Color.web("006000"), 200.0, 219.0, 249.0));

            table.put("Y",  new ElementTableRow(Color.web("ff40ff"), 180.0, 212.0, -1.0));

            table.put("Zr", new ElementTableRow(Color.web("ff40ff"), 155.0, 206.0, -1.0));

            table.put("Nb", new ElementTableRow(Color.web("ff40ff"), 145.0, 198.0, -1.0));

            table.put("Mo", new ElementTableRow(Color.web("ff40ff"), 145.0, 190.0, -1.0));

            table.put("Tc", new ElementTableRow(Color.web("ff40ff"), 135.0, 183.0, -1.0));

            table.put("Ru", new ElementTableRow(Color.web("ff40ff"), 130.0, 178.0, -1.0));

            table.put("Rh", new ElementTableRow(Color.web("ff40ff"), 135.0, 173.0, -1.0));

            table.put("Pd", new ElementTableRow(Color.web("ff40ff"), 140.0, 169.0, 163.0));

            table.put("Ag", new ElementTableRow(Color.web("ff40ff"), 160.0, 165.0, 172.0));

            table.put("Cd", new ElementTableRow(Color.web("ff40ff"), 155.0, 161.0, 158.0));

            table.put("In", new ElementTableRow(Color.web("ff40ff"), 155.0, 156.0, 193.0));

            table.put("Sn", new ElementTableRow(Color.web("ff40ff"), 145.0, 145.0, 217.0));

            table.put("Sb", new ElementTableRow(Color.web("ff40ff"), 145.0, 133.0, 206.0));

            table.put("Te", new ElementTableRow(Color.web("ff40ff"), 140.0, 123.0, 206.0));

            table.put("I",  new ElementTableRow(Color.web("800080"), 140.0, 115.0, 198.0));

            table.put("Xe", new ElementTableRow(Color.web("00ffff"), -1.0, 108.0, 216.0));

            table.put("Cs", new ElementTableRow(Color.web("b000b0"), 260.0, 298.0, 343.0));

            table.put("Ba", new ElementTableRow(Color.web("006000"), 215.0, 253.0, 268.0));

            table.put("La", new ElementTableRow(Color.web("ff40ff"), 195.0, -1.0, -1.0));

            table.put("Ce", new ElementTableRow(Color.web("ff40ff"), 185.0, -1.0, -1.0));

            table.put("Pr", new ElementTableRow(Color.web("ff40ff"), 185.0, 247.0, -1.0));

            table.put("Nd", new ElementTableRow(Color.web("ff40ff"), 185.0, 206.0, -1.0));

            table.put("Pm", new ElementTableRow(Color.web("ff40ff"), 185.0, 205.0, -1.0));

            table.put("Sm", new ElementTableRow(Color.web("ff40ff"), 185.0, 238.0, -1.0));

            table.put("Eu", new ElementTableRow(Color.web("ff40ff"), 185.0, 231.0, -1.0));

            table.put("Gd", new ElementTableRow(Color.web("ff40ff"), 180.0, 233.0, -1.0));

            table.put("Tb", new ElementTableRow(Color.web("ff40ff"), 175.0, 225.0, -1.0));

            table.put("Dy", new ElementTableRow(Color.web("ff40ff"), 175.0, 228.0, -1.0));

            table.put("Ho", new ElementTableRow(Color.web("ff40ff"), 175.0, 226.0, -1.0));

            table.put("Er", new ElementTableRow(Color.web("ff40ff"), 175.0, 226.0, -1.0));

            table.put("Tm", new ElementTableRow(Color.web("ff40ff"), 175.0, 222.0, -1.0));

            table.put("Yb", new ElementTableRow(Color.web("ff40ff"), 175.0, 222.0, -1.0));

            table.put("Lu", new ElementTableRow(Color.web("ff40ff"), 175.0, 217.0, -1.0));

            table.put("Hf", new ElementTableRow(Color.web("ff40ff"), 155.0, 208.0, -1.0));

            table.put("Ta", new ElementTableRow(Color.web("ff40ff"), 145.0, 200.0, -1.0));

            table.put("W",  new ElementTableRow(Color.web("ff40ff"), 135.0, 193.0, -1.0));

            table.put("Re", new ElementTableRow(Color.web("ff40ff"), 135.0, 188.0, -1.0));

            table.put("Os", new ElementTableRow(Color.web("ff40ff"), 130.0, 185.0, -1.0));

            table.put("Ir", new ElementTableRow(Color.web("ff40ff"), 135.0, 180.0, -1.0));

            table.put("Pt", new ElementTableRow(Color.web("ff40ff"), 135.0, 177.0, -1.0));

            table.put("Au", new ElementTableRow(Color.web("ffff00"), 135.0, 174.0, -1.0));

            table.put("Hg", new ElementTableRow(Color.web("ff40ff"), 150.0, 171.0, -1.0));

            table.put("Tl", new ElementTableRow(Color.web("ff40ff"), 190.0, 156.0, 196.0));

            table.put("Pb", new ElementTableRow(Color.web("ff40ff"), 180.0, 154.0, 202.0));

            table.put("Bi", new ElementTableRow(Color.web("ff40ff"), 160.0, 143.0, 207.0));

            table.put("Po", new ElementTableRow(Color.web("ff40ff"), 190.0, 135.0, 197.0));

            table.put("At", new ElementTableRow(Color.web("ff40ff"), -1.0, 127.0, 202.0));

            table.put("Rn", new ElementTableRow(Color.web("ff40ff"), -1.0, 120.0, 220.0));

            table.put("Fr", new ElementTableRow(Color.web("b000b0"), -1.0, -1.0, 348.0));

            table.put("Ra", new ElementTableRow(Color.web("006000"), 215.0, -1.0, 283.0));

            table.put("Ac", new ElementTableRow(Color.web("ff40ff"), 195.0, -1.0, -1.0));

            table.put("Th", new ElementTableRow(Color.web("ff40ff"), 180.0, -1.0, -1.0));

            table.put("Pa", new ElementTableRow(Color.web("ff40ff"), 180.0, -1.0, -1.0));

            // Last row. Any symbol not listed above makes isElement return false and makes the
            // getters throw.
            table.put("U",  new ElementTableRow(Color.web("ff40ff"), 175.0, -1.0, -1.0));
        }
        
        /**
        * isElement
        * The method confirms, for a given string, whether it is present as a chemical element symbol.
        *
        * @param element the symbol to look up
        * @return true if the symbol is in the table
        */
        
        public static boolean isElement(String element) 
        {
            // HashMap allows a null key, so isElement(null) returns false instead of throwing.
            return (table.containsKey(element));
        }
        
        /**
         * HashMap.get returns null for a symbol not in the table, and the field access that
         * follows then throws NullPointerException. Check with isElement first.
         */
        public static Color getColor(String element)
        {
            return table.get(element).color;
        }
        
        /**
         * Same precondition as getColor. A -1.0 result is a placeholder, not a size, and has to be
         * filtered out before averaging or scaling radii.
         */
        public static double getEmpiricalElementRadius(String element)
        {
            return table.get(element).radiusEmpirical;
        }
        
        /**
         * Same precondition and placeholder rule as the empirical radius; several rows hold -1.0
         * here.
         */
        public static double getCalculatedElementRadius(String element)
        {
            return table.get(element).radiusCalculated;
        }
        
        /**
         * Same precondition and placeholder rule; many rows lack this value and return -1.0.
         */
        public static double getVanderWaalsElementRadius(String element)
        {
            return table.get(element).radiusVanderWaals;
        }
    }
}
