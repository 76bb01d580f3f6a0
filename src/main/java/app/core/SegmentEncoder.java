package app.core;

/**
 * A drawing record whose figure is built as one path packet: Arc (45) and ArcTo (55). The packet
 * starts at the current position passed in as the command point; relative (the "To" forms)
 * records connect to it and move the current position to their end.
 */
abstract class SegmentEncoder extends PolylineRecord {

    /** The reader the record's fields are read from (the record context). */
    protected final DataReader3 getInput() {
        return getContext();
    }

    /** Whether the record draws nothing. */
    public abstract boolean isFinished();

    /** Whether the figure starts at the current position and moves it to the figure's end. */
    public abstract boolean isRelative();

    /** The figure, given the current position as the command point. */
    protected abstract Path2 buildPacket(long command);

    @Override
    public final boolean isEmpty() {
        return isFinished();
    }

    @Override
    public final Path2 toSegment(long position) {
        return buildPacket(position);
    }

    @Override
    public final boolean updatesPosition() {
        return isRelative();
    }
}
