package app.layout;

/**
 * A filter of a pivot table field (the XLSB BrtBeginPFilter record): the field it filters
 * (fieldIndex), the member property field (order), the filter type (kind: the label, date and
 * value filter types; 14 and 43 the top 10 count and percent filters), the data field a value
 * filter measures (param), the two hierarchy indexes that follow (start, end), its optional name,
 * description and comment, and the AutoFilter criteria that carry its values (criteria).
 */
class RuleEntry {

    /** The sheet the pivot table is on. */
    final Sheet sheet;

    int fieldIndex;

    int order;

    int kind;

    int param;

    int start;

    int end;

    String name;

    String description;

    String comment;

    /** The filter's criteria, as AutoFilter columns (a top 10 column holds the count or percent). */
    final ColorRef criteria = new ColorRef();

    RuleEntry(Sheet sheet) {
        this.sheet = sheet;
    }

    /** The data field a value filter (such as a top 10 filter) measures. */
    int getSpan() {
        return this.param;
    }

    /** The filter's criteria. */
    ColorRef getSpec() {
        return this.criteria;
    }
}
