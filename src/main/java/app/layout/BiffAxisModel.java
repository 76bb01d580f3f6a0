package app.layout;

/**
 * A chart axis as the BIFF8 chart records describe it (FlagRecord2 writes its AxcExt record,
 * IconStyleRecord its Tick record; DataSourceOptions names a primary and a secondary one). The
 * fields start at the values an axis has when the file sets nothing: an automatic axis type with
 * automatic scale, outside major ticks, no minor ticks and labels next to the axis.
 */
class BiffAxisModel {

    /** The sheet the chart of the axis lies on. */
    Sheet sheet;

    /** The axis type: 0 automatic, 1 text (category), 2 date. */
    int kind;

    /** Whether the base unit of a date axis is automatic. */
    boolean defaultFormat = true;

    /** The base unit of a date axis: 0 days, 1 months, 2 years. */
    int alignment;

    /** Whether the major unit is automatic. */
    boolean defaultWidth = true;

    /** The time scale of the major unit: 0 days, 1 months, 2 years. */
    int primaryFormat;

    /** The major unit. */
    double width;

    /** Whether the minor unit is automatic. */
    boolean defaultHeight = true;

    /** The time scale of the minor unit: 0 days, 1 months, 2 years. */
    int secondaryFormat;

    /** The minor unit. */
    double height;

    /** The minimum: a Double (a serial) or a CalendarDate; null when automatic. */
    Object firstValue;

    /** The maximum: a Double (a serial) or a CalendarDate; null when automatic. */
    Object secondValue;

    /** How the other axis crosses this one: 3 at the date in extra; any other value automatically. */
    int recordType;

    /** The date (a serial) the other axis crosses at when recordType is 3. */
    double extra;

    /** Set when the crossing point is automatic even though a crossing date is kept. */
    boolean flagged;

    /** The major tick marks: 0 cross, 1 inside, 2 none, 3 outside. */
    int hAlign = 3;

    /** The minor tick marks: 0 cross, 1 inside, 2 none, 3 outside. */
    int vAlign = 2;

    /** The tick label position: 0 high, 1 low, 2 next to the axis, 3 none. */
    int wAlign = 2;

    /** The text properties of the tick labels; null when the file gives none. */
    BiffTickLabels tickLabels;

    Sheet getSheet() {
        return this.sheet;
    }

    int getKind() {
        return this.kind;
    }

    boolean isDefaultFormat() {
        return this.defaultFormat;
    }

    int getAlignment() {
        return this.alignment;
    }

    boolean isDefaultWidth() {
        return this.defaultWidth;
    }

    int getPrimaryFormat() {
        return this.primaryFormat;
    }

    double getWidth() {
        return this.width;
    }

    boolean isDefaultHeight() {
        return this.defaultHeight;
    }

    int getSecondaryFormat() {
        return this.secondaryFormat;
    }

    double getHeight() {
        return this.height;
    }

    boolean isFirstEmpty() {
        return this.firstValue == null;
    }

    Object getFirstValue() {
        return this.firstValue;
    }

    boolean isSecondEmpty() {
        return this.secondValue == null;
    }

    Object getSecondValue() {
        return this.secondValue;
    }

    int getRecordType() {
        return this.recordType;
    }

    double getExtra() {
        return this.extra;
    }

    int getHAlign() {
        return this.hAlign;
    }

    int getVAlign() {
        return this.vAlign;
    }

    int getWAlign() {
        return this.wAlign;
    }

    BiffTickLabels getTickLabels() {
        return this.tickLabels;
    }
}
