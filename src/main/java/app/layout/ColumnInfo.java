package app.layout;

import java.util.ArrayList;

/**
 * One field of a pivot cache: its name, its items (the distinct source values, as Stream
 * records) and what kinds of values the source column held, as the cache builder found them while
 * reading the values (numbers, decimals, text, dates, empty cells).
 */
class ColumnInfo {
    AbstractPart owner;
    String name;
    /** Whether the field takes items from the source data (false for the synthetic values field). */
    boolean hasItems;
    /** The items of the field, as Stream records. */
    ArrayList grid;
    /** The names of the first and last part of a split (range) field. */
    String startName;
    String endName;
    /** Set when a value did not fit the field's items and was dropped. */
    boolean overflow;
    /** Set when the field is left out of the cache records. */
    boolean skipped;
    /** The field's grouping (date unit or numeric range, its groups); null when it is not grouped. */
    ChartOptions grouping;
    private boolean number;
    private boolean decimal;
    private boolean text;
    private boolean date;
    private boolean hasEmpty;
    private boolean split;
    private boolean linked;

    ColumnInfo(AbstractPart owner, String name, boolean hasItems) {
        this.owner = owner;
        this.name = name;
        this.hasItems = hasItems;
        if (hasItems) {
            this.grid = new ArrayList();
        }
    }

    /** The field's position among the cache's fields (its owner's items); -1 when not listed. */
    int getIndex() {
        return this.owner == null || this.owner.items == null ? -1 : this.owner.items.indexOf(this);
    }

    /** Whether the source column held numbers. */
    boolean isNumber() {
        return this.number;
    }

    void setNumber(boolean number) {
        this.number = number;
    }

    /** Whether some of the numbers had a fraction. */
    boolean isDecimal() {
        return this.decimal;
    }

    void setDecimal(boolean decimal) {
        this.decimal = decimal;
    }

    boolean isText() {
        return this.text;
    }

    void setText(boolean text) {
        this.text = text;
    }

    boolean isDate() {
        return this.date;
    }

    void setDate(boolean date) {
        this.date = date;
    }

    /** Whether the source column held empty cells. */
    boolean hasEmpty() {
        return this.hasEmpty;
    }

    void setHasEmpty(boolean hasEmpty) {
        this.hasEmpty = hasEmpty;
    }

    /** Whether the field held none of the kinds of values (no items were read into it yet). */
    boolean isBlank() {
        return !this.number && !this.text && !this.date && !this.hasEmpty;
    }

    /** Whether the field's name joins a first and a last part ("A-B", as a grouped range field). */
    boolean isSplit() {
        return this.split;
    }

    void setAddress(boolean split) {
        this.split = split;
    }

    /**
     * The first and last part of the name of a split field, cut at the first '-'; the whole name
     * twice when it has none.
     */
    String[] splitNames() {
        int i = this.name.indexOf('-');
        if (i < 0) {
            return new String[] {this.name, this.name};
        }
        return new String[] {this.name.substring(0, i), this.name.substring(i + 1)};
    }

    /** Whether the field is linked to a grouping of another field. */
    boolean isLinked() {
        return this.linked;
    }

    void setLinked(boolean linked) {
        this.linked = linked;
    }

    /** The number format id of the field's items (carried with the grouping when a field is re-linked). */
    int format;

    /** The formula of a calculated field; null for a field read from the source. */
    String filter;

    /**
     * The fields a calculated field's formula refers to (PointList2 entries whose low half of high
     * is the field's index); null when the field has no formula.
     */
    ArrayList points;

    /** The compiled formula (token bytes) of a calculated field; null for a field read from the source. */
    byte[] body;

    /**
     * The field this field groups (the base field of a group field, whose items the grouping
     * maps); null when the field is not built on another field. Its index among the cache's
     * fields is -1 when it is not listed.
     */
    ColumnInfo key;

    /**
     * The discrete grouping of a group field: for each base item, the index of the group item it
     * falls in (Integer); null or empty for a range (date or number) grouping.
     */
    ArrayList links;
}
