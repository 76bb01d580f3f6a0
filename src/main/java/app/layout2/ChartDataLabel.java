package app.layout2;

/**
 * One data label of a series (c:dLbl / cx:dataLabel): its point index and its own label
 * properties, which inherit from the properties of the whole label group.
 */
final class ChartDataLabel {
    private DataLabels properties;

    private ChartContext context;

    private int index;

    /** Set by c:delete: the label of this point is hidden. */
    private boolean deleted;

    /** How the label's leader line meets it; null when the label has no style of its own. */
    private LeaderStyle labelStyle;

    /**
     * parent is the label group's properties and may be null; the new properties then inherit
     * from the defaults.
     */
    ChartDataLabel(DataLabels parent, ChartContext context) {
        this.properties = new DataLabels(parent, (DocumentNode2) null);
        this.context = context;
    }

    final DataLabels getProperties() {
        return properties;
    }

    final int getIndex() {
        return index;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    final void setContext(ChartContext context) {
        this.context = context;
    }

    final ChartContext getContext() {
        return context;
    }

    /** The leader style of the label, or null: the leader then meets the label one font line below its top. */
    final LeaderStyle getLabelStyle() {
        return labelStyle;
    }

    final boolean isDeleted() {
        return deleted;
    }

    /** Whether the label is shown: not hidden by c:delete (as DataLabel.isVisible reads it). */
    final boolean isVisible() {
        return !deleted;
    }

    final void setHidden(boolean hidden) {
        this.deleted = hidden;
    }

    /**
     * A label counts once it is hidden or sets any property of its own.
     */
    final boolean isDefined() {
        return deleted || properties.size2() > 0;
    }

    /** Key 14 of the effective properties. */
    final boolean isOpaque() {
        Object value = properties.getEffective(14);
        return value != null && (Boolean) value;
    }

    final void setOpaque(boolean opaque) {
        properties.set(14, opaque);
    }

    /**
     * A hidden label keeps no properties of its own, so it must be reset instead of restyled.
     */
    final boolean needsReset() {
        return deleted && properties.size2() > 0;
    }

    final void reset() {
        properties.clear();
    }

    /** The format of the leader line (c:leaderLines spPr, key 18), or null when unset. */
    final FormatState2 getStroke() {
        return (FormatState2) properties.getEffective(18);
    }

    /** The text properties the label is drawn in (c:txPr, key 17), or null when unset. */
    final SectionState2 getFont() {
        return (SectionState2) properties.getEffective(17);
    }

    /** The local style block (key 5), or null. */
    final NamedValue getStyleBlock() {
        return (NamedValue) properties.getLocal(5);
    }

    final void removeStyleBlock() {
        properties.set(5, null);
    }

    /** Drops the local values of the given keys, so they inherit again. */
    final void removeProperties(int[] keys) {
        for (int key : keys) {
            if (properties.getLocal(key) != null) {
                properties.set(key, null);
            }
        }
    }

    final ChartDataLabel copy() {
        ChartDataLabel copy = new ChartDataLabel(null, context);
        copy.properties = properties.copyConfig();
        copy.index = index;
        copy.deleted = deleted;
        return copy;
    }
}
