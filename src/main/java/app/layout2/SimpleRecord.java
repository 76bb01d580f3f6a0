package app.layout2;

/**
 * The display units of a value axis (c:dispUnits): a unit type (0 none, 1 a custom divisor, any
 * other value a built-in unit id from ChartEnumTags), the custom divisor, the units label and the
 * extension list. The axis it belongs to is linked back when the record is stored on it.
 */
final class SimpleRecord implements Cloneable {
    private int unitType;
    private double customUnit;
    private TextPositions label;
    private app.core.ChildList<DocumentPart> extensions;
    private ChartSeries2 series;

    /** Whether there is anything to write: a unit, a label or extensions. */
    final boolean isSet() {
        return this.unitType != 0 || this.label != null || this.extensions != null;
    }

    final int getUnitType() {
        return this.unitType;
    }

    /** Selects a built-in unit (hundreds, thousands, ...) by its id. */
    final void setBuiltInUnit(int unit) {
        this.unitType = unit;
    }

    final double getCustomUnit() {
        return this.customUnit;
    }

    /** Sets a custom divisor; the unit type becomes 1 (custom). */
    final void setCustomUnit(double divisor) {
        this.customUnit = divisor;
        this.unitType = 1;
    }

    final TextPositions getLabel() {
        return this.label;
    }

    final void setUnitsLabel(TextPositions label) {
        this.label = label;
    }

    final app.core.ChildList<DocumentPart> getExtensions() {
        return this.extensions;
    }

    final void setExtensions(app.core.ChildList<DocumentPart> extensions) {
        this.extensions = extensions;
    }

    final ChartSeries2 getSeries() {
        return this.series;
    }

    final void setSeries(ChartSeries2 series) {
        this.series = series;
    }

    /** A copy with the same values; label and extensions are shared, the axis link is kept. */
    final SimpleRecord copy() {
        try {
            return (SimpleRecord) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
