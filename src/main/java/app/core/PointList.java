package app.core;

/**
 * Entries of three packed points each: channel 0 the start (also read as the previous point of a
 * vertex), channel 1 the control point (the vertex itself), channel 2 the end (the next point).
 * A quadratic Bezier chain keeps one segment an entry; a rounded outline keeps one corner an
 * entry.
 */
public final class PointList extends SampleBuffer {

    public PointList() {
        super(3);
    }

    /** The number of entries. */
    public final int size() {
        return length();
    }

    /** Same as {@link #size()}. */
    public final int count() {
        return length();
    }

    // ---- channel 0

    public final long startPoint(int index) {
        return getValue(index, 0);
    }

    /** Same as {@link #startPoint(int)}. */
    public final long getStartPoint(int index) {
        return startPoint(index);
    }

    /** Same as {@link #startPoint(int)}. */
    public final long getStart(int index) {
        return startPoint(index);
    }

    /** Same as {@link #startPoint(int)}. */
    public final long prevPoint(int index) {
        return startPoint(index);
    }

    public final void setX(int index, long point) {
        setValue(index, 0, point);
    }

    /** Same as {@link #setX(int, long)}. */
    public final void setPrev(int index, long point) {
        setX(index, point);
    }

    // ---- channel 1

    public final long controlPoint(int index) {
        return getValue(index, 1);
    }

    /** Same as {@link #controlPoint(int)}. */
    public final long getControlPoint(int index) {
        return controlPoint(index);
    }

    /** Same as {@link #controlPoint(int)}. */
    public final long getControl(int index) {
        return controlPoint(index);
    }

    /** Same as {@link #controlPoint(int)}. */
    public final long pointAt(int index) {
        return controlPoint(index);
    }

    /** Same as {@link #controlPoint(int)}. */
    public final long get(int index) {
        return controlPoint(index);
    }

    public final void setPoint(int index, long point) {
        setValue(index, 1, point);
    }

    // ---- channel 2

    public final long endPoint(int index) {
        return getValue(index, 2);
    }

    /** Same as {@link #endPoint(int)}. */
    public final long getEndPoint(int index) {
        return endPoint(index);
    }

    /** Same as {@link #endPoint(int)}. */
    public final long getEnd(int index) {
        return endPoint(index);
    }

    /** Same as {@link #endPoint(int)}. */
    public final long nextPoint(int index) {
        return endPoint(index);
    }

    public final void setW(int index, long point) {
        setValue(index, 2, point);
    }

    /** Same as {@link #setW(int, long)}. */
    public final void setEndPoint(int index, long point) {
        setW(index, point);
    }

    /** Same as {@link #setW(int, long)}. */
    public final void setNext(int index, long point) {
        setW(index, point);
    }

    // ---- whole entries

    /** Appends an entry. */
    public final void add(long start, long control, long end) {
        append(start);
        append(control);
        append(end);
    }

    /** Sets entry index, or appends it when index is the size. */
    public final void putSegment(int index, long start, long control, long end) {
        if (index == length()) {
            add(start, control, end);
            return;
        }
        setX(index, start);
        setPoint(index, control);
        setW(index, end);
    }

    /** Appends a copy of entry index of other. */
    public final void append(PointList other, int index) {
        add(other.startPoint(index), other.controlPoint(index), other.endPoint(index));
    }

    /** Same as {@link #append(PointList, int)}. */
    public final void addFrom(PointList other, int index) {
        append(other, index);
    }

    /**
     * How far an end of this path may move when it is clipped: the straight distance from the
     * first start point to the last end point (0 for an empty list).
     */
    public final float tolerance() {
        return size() == 0 ? 0f : FixedMath.distance(startPoint(0), endPoint(size() - 1));
    }
}
