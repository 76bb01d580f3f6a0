package app.layout;

/**
 * The fields of a pivot table filter as its binary record (BrtBeginPFilter, 601) holds them, in
 * the order ChartHeaderRecord writes them: the filtered field (rows), the member property field
 * (columns), the filter type (style), the data field a value filter measures (width), the two
 * hierarchy indexes (height, attributes) and the optional name, description and comment (left,
 * center and right text). BiffSheetReader.readSeriesData reads the same layout back into a
 * RuleEntry.
 */
class HeaderData {

    /** The filter's name, or null. */
    String leftText;

    /** The member property field (RuleEntry.order). */
    int columns;

    /** The first hierarchy index (RuleEntry.start). */
    int height;

    /** The second hierarchy index (RuleEntry.end). */
    int attributes;

    private int rows;

    private int style;

    private int width;

    private String centerText;

    private String rightText;

    /** The record fields of filter. */
    HeaderData(RuleEntry filter) {
        this.rows = filter.fieldIndex;
        this.columns = filter.order;
        this.style = filter.kind;
        this.width = filter.param;
        this.height = filter.start;
        this.attributes = filter.end;
        this.leftText = filter.name;
        this.centerText = filter.description;
        this.rightText = filter.comment;
    }

    /** The field the filter applies to (RuleEntry.fieldIndex). */
    int getRows() {
        return rows;
    }

    /** The filter type (RuleEntry.kind). */
    int getStyle() {
        return style;
    }

    /** The data field a value filter measures (RuleEntry.param). */
    int getWidth() {
        return width;
    }

    /** The filter's description, or null. */
    String getCenterText() {
        return centerText;
    }

    /** The filter's comment, or null. */
    String getRightText() {
        return rightText;
    }
}
