package app.layout2;

/**
 * The display units of a value axis (c:dispUnits): a unit type (0 none, 1 a custom divisor, any
 * other value a built-in unit id from ChartEnumTags), the custom divisor, the units label and the
 * extension list. The axis it belongs to is linked back when the record is stored on it.
 */
final class SimpleRecord implements Titled, Cloneable {
    private int unitType;
    private double customUnit;
    private TextPositions label;
    private app.core.ChildList<DocumentPart> extensions;
    private ChartSeries2 series;
    /** Whether the units label is laid out with its sides swapped (see isInset); false. */
    private boolean inset;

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

    /** Whether a unit is chosen, so that the axis values are divided by getScale. */
    final boolean isDefined() {
        return this.unitType != 0;
    }

    /** The divisor the axis values are shown in (1 without units). */
    final double getScale() {
        return this.series == null ? 1.0 : this.series.getDisplayUnitDivisor();
    }

    /**
     * Whether AlignedLayout places the units label with its width and height exchanged (the
     * minimum width and height it subtracts swap). Nothing sets it, so false.
     */
    final boolean isInset() {
        return this.inset;
    }

    /** Whether the units label has a manual layout of its own. */
    final boolean isFloating() {
        return this.label != null && this.label.getLayout() != null;
    }

    // The units label as a chart title (Titled): shown when a label is set.

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public TextRun8 bindTo(RenderContext context) {
        if (this.label == null) {
            return null;
        }
        return this.label.getText() != null ? this.label.getText() : ChartTextRuns.plain(defaultLabelText());
    }

    /** The text shown for a units label without text of its own: the name of the unit. */
    private String defaultLabelText() {
        switch (this.unitType) {
            case 2: return "Billions";
            case 3: return "Hundred Millions";
            case 4: return "Hundreds";
            case 5: return "Hundred Thousands";
            case 6: return "Millions";
            case 7: return "Ten Millions";
            case 8: return "Ten Thousands";
            case 9: return "Thousands";
            case 10: return "Trillions";
            case 11: return "Percentage";
            default: return "";
        }
    }

    @Override
    public void setTitle(TextPositions title) {
        this.label = title;
    }

    @Override
    public DocumentNode2 getContent() {
        return this.series == null ? null : this.series.getContent();
    }

    @Override
    public TextPositions getTitle() {
        return this.label;
    }

    @Override
    public boolean isVisible() {
        return this.label != null;
    }

    @Override
    public int getIndex() {
        return this.series == null ? 0 : this.series.getIndex();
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
