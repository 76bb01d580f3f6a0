/*
 * Presents one fixed channel of a wrapped grid as a flat, single-level grid. Cell reads go to
 * inner.valueAt(channel, column), so the row is ignored. Size queries pass straight through to the
 * wrapped grid. Slicing wraps the sliced grid again with the same channel. The pending flag makes
 * the first isEmptyRange call probe position 0 directly; later calls defer to the wrapped grid
 * until reset clears it.
 */
package app.layout;

class ChannelView extends ContourPairing {
    private final int channel;
    /**
     * Set by the first isEmptyRange call and cleared only by reset.
     */
    private boolean pending = false;

    ChannelView(Grid delegate, int channel) {
        super(delegate);
        this.channel = channel;
    }

    @Override
    public int depth() {
        return 1;
    }

    @Override
    public int firstIndex() {
        return this.inner.offset();
    }

    @Override
    public int height() {
        return this.inner.length2();
    }

    @Override
    public int stride() {
        return 0;
    }

    @Override
    public int capacity() {
        return this.inner.limit();
    }

    @Override
    public Grid withBounds(int offset, int length, int limit, int ordinal) {
        // Only offset is used: the result is a ConstantCursor on the channel's value there, sized
        // like the wrapped grid, and length, limit and ordinal are ignored.
        return new ConstantCursor(this.inner.valueAt(this.channel, offset), this.inner.size());
    }

    @Override
    public int lastIndex() {
        return this.inner.width();
    }

    @Override
    public Grid withOffsets(int offset, int length, int limit, int ordinal) {
        // A zero length with a limit equal to length2 covers the whole grid, so the view itself is
        // returned instead of a new one over a slice.
        if (length == 0 && limit == this.inner.length2()) {
            return this;
        } else {
            return new ChannelView(this.inner.slice(offset, length, limit), this.channel);
        }
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int endValue() {
        return 0;
    }

    @Override
    protected Grid wrap(Grid view) {
        return new ChannelView(view, this.channel);
    }

    @Override
    public Grid childAt(int index) {
        // The only level is this view itself, matching depth 1.
        return this;
    }

    @Override
    public Operand values() {
        return this.inner.values();
    }

    @Override
    public Operand valueAt(int row, int column) {
        return this.inner.valueAt(this.channel, column);
    }

    @Override
    public Grid subset(int index) {
        return new ConstantCursor(this.inner.valueAt(this.channel, index), this.inner.size());
    }

    @Override
    public boolean isInside(int row, int column) {
        return this.hasIndex(column);
    }

    @Override
    public boolean hasIndex(int index) {
        // Both the position and the wrapped grid's current stride must match, so the answer
        // depends on the wrapped grid's state as well as the index.
        return this.inner.isInside(this.channel, index) && this.inner.stride() == this.channel;
    }

    @Override
    public void reset() {
        // Clearing pending makes the next isEmptyRange call probe position 0 again.
        this.pending = false;
        this.inner.reset();
    }

    @Override
    public boolean isEmptyRange() {
        if (this.pending) {
            // After the first call this defers to the wrapped grid and still requires its stride
            // to equal the channel.
            return this.inner.isEmptyRange() ? this.inner.stride() == this.channel : false;
        } else {
            this.pending = true;
            return this.inner.isInside(this.channel, 0) && this.inner.stride() == this.channel;
        }
    }
}
