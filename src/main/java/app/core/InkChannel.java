package app.core;

/**
 * One channel of an InkML trace format (inkml:channel): the channel it measures (its name as an
 * index in ConfigTables: X 0, Y 1, F 3, ...) and the storage it gives the values of a trace.
 */
public abstract class InkChannel {
    private final int id;

    protected InkChannel(int id) {
        this.id = id;
    }

    /** The channel name as its ConfigTables symbol index. */
    public final int getId() {
        return id;
    }

    /** The storage for count values of this channel in one trace. */
    public abstract FontMarker newElement(int count);
}
