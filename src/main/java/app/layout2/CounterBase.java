package app.layout2;

/**
 * The base of a progress counter for one stage of loading (the stage is its feature bit, 1024
 * reading or 262144 processing the loaded nodes, weighted as {@link CacheConfig} gives): it counts
 * the steps done against the steps expected and tells the progress callback of the load options
 * the share done, once for every whole percent and once more when the stage finishes.
 */
abstract class CounterBase extends ListenerBase<Visitor3, ShapeRenderer7> {
    /** The node whose content is counted. */
    protected final ContentNode4 node;
    /** The steps expected; 0 when unknown (each step then counts as the whole stage). */
    protected int count;
    private final int stage;
    private int done;
    private int lastPercent = -1;

    protected CounterBase(ContentNode4 node, Visitor3 listener, int stage, int count) {
        super(node.getDocument(), listener, stage);
        this.node = node;
        this.stage = stage;
        this.count = count;
    }

    /**
     * Whether the counter reports at all: the stage bit is given and a callback is set.
     */
    protected final boolean isActive() {
        return this.isEnabled() && this.hasListener();
    }

    /**
     * Whether the steps expected are still to be counted (none given to the constructor).
     */
    protected final boolean shouldCount() {
        return this.count == 0;
    }

    /**
     * Counts one step, or with finished set the end of the stage, and reports the share done when
     * it has grown by a whole percent. A callback failure cancels the processing.
     */
    final void setActive(boolean finished) {
        if (!this.isActive()) {
            return;
        }

        if (finished) {
            this.done = this.count;
        } else if (this.done < this.count) {
            this.done++;
        }

        int percent = finished || this.count == 0 ? 100 : (int) (100L * this.done / this.count);
        if (percent == this.lastPercent) {
            return;
        }

        this.lastPercent = percent;
        try {
            this.listener.visit(new ShapeRenderer7(new WeightedIndex(this.stage, percent), new CacheConfig()));
        } catch (RuntimeException e) {
            throw new IllegalStateException(new ProcessingCanceledException(e));
        }
    }
}
