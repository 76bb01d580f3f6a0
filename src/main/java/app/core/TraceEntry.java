package app.core;

/**
 * One InkML channel property (inkml:channelProperty): the channel it applies to, the name of the
 * property, its value and its unit. The channel, name and unit are kept as their indexes in
 * ConfigTables.
 */
public final class TraceEntry {
    private final int channel;
    private final int property;
    private final double value;
    private final int unit;

    public TraceEntry(int channel, int property, double value, int unit) {
        this.channel = channel;
        this.property = property;
        this.value = value;
        this.unit = unit;
    }

    /** The index of the channel the property applies to. */
    public final int getId() {
        return this.channel;
    }

    /** The index of the property name (for example the resolution of the channel). */
    public final int getKind() {
        return this.property;
    }

    /** The value; NaN when the markup gave none. */
    public final double getValue() {
        return this.value;
    }

    /** The index of the unit the value is given in. */
    public final int getUnit() {
        return this.unit;
    }
}
