package app.layout;

import java.util.LinkedHashSet;

/**
 * The words and separators of a locale that formulas and generated texts are written with: for
 * formulas in symbolic (localized) form the list, array-row and array-column separators, the
 * structured-reference item names ("[#All]", "[#Headers]" ...) and the boolean names; for pivot
 * tables the labels of their generated cells (grand total, blank item, error, caption, corner and
 * column labels). The formula printer also records here which function names, defined names and
 * error values it wrote in symbolic form (trackRef, trackName, record). The defaults are the ones
 * formulas are stored with and PivotLayout starts from.
 */
final class KeyValue {
    private char listSeparator = ',';
    private char pairSeparator = ';';
    private char pointSeparator = ',';
    private String allName = "All";
    private String headersName = "Headers";
    private String dataName = "Data";
    private String totalsName = "Totals";
    private String trueName = "TRUE";
    private String falseName = "FALSE";
    private String grandTotalLabel = "Grand Total";
    private String blankLabel = "(blank)";
    private String errorLabel = "";
    private String caption = "";
    private String corner = "";
    private String columnLabel = "";
    private String columnLabel2 = "";

    private final LinkedHashSet<String> functionNames = new LinkedHashSet<>();
    private final LinkedHashSet<String> definedNames = new LinkedHashSet<>();
    private final LinkedHashSet<String> errorNames = new LinkedHashSet<>();

    /** Separates function arguments and union operands. */
    char getListSeparator() {
        return this.listSeparator;
    }

    /** Separates the rows of an array constant. */
    char getPairSeparator() {
        return this.pairSeparator;
    }

    /** Separates the items of a row of an array constant. */
    char getPointSeparator() {
        return this.pointSeparator;
    }

    /** The structured-reference item for the whole table (written after "#"). */
    String getAllName() {
        return this.allName;
    }

    /** The structured-reference item for the header row. */
    String getHeadersName() {
        return this.headersName;
    }

    /** The structured-reference item for the data rows. */
    String getDataName() {
        return this.dataName;
    }

    /** The structured-reference item for the totals row. */
    String getTotalsName() {
        return this.totalsName;
    }

    String getBoolName(boolean value) {
        return value ? this.trueName : this.falseName;
    }

    /** Records a function name the formula calls. */
    void trackRef(String name) {
        this.functionNames.add(name);
    }

    /** Records a defined name the formula refers to. */
    void trackName(String name) {
        this.definedNames.add(name);
    }

    /** Records an error value the formula contains. */
    void record(String error) {
        this.errorNames.add(error);
    }

    /** The label of a pivot table's grand total row and column. */
    String getGrandTotalLabel() {
        return this.grandTotalLabel;
    }

    /** The label of a pivot item with no value. */
    String getBlankLabel() {
        return this.blankLabel;
    }

    /** The text shown for a pivot value that is an error ("" keeps the error's own text). */
    String getErrorLabel() {
        return this.errorLabel;
    }

    /** The caption of the pivot table's data area. */
    String getCaption() {
        return this.caption;
    }

    /** The text of the pivot table's top-left corner cell. */
    String getCorner() {
        return this.corner;
    }

    /** The caption of the column field area. */
    String getColumnLabel() {
        return this.columnLabel;
    }

    /** The caption of the column field area when the data fields are on rows. */
    String getColumnLabel2() {
        return this.columnLabel2;
    }
}
