package app.layout;

/**
 * The result grids FloatPlacement lays windows out over: the cells of a container reference over
 * a bounds range, evaluated once and kept per position key (x, y), bounds and whether the full
 * result was asked for, in the evaluation's placement settings. A kept grid reports isValid while
 * it has not been marked dirty since it was kept; a newly evaluated one is not valid yet.
 */
final class FragmentFactory {
    private FragmentFactory() {
    }

    /**
     * The result grid of container over bounds for the key (x, y): the kept one when there is one,
     * else container evaluated now (and kept).
     */
    static Grid acquire(EvalContext ec, int x, int y, CellRange bounds, Reference container, boolean full) {
        String key = x + ":" + y + ":" + bounds.firstRow + "," + bounds.firstColumn + "," + bounds.lastRow + ","
                + bounds.lastColumn + (full ? ":f" : ":p");
        Fragment kept = (Fragment) ec.settings.fragments.get(key);
        if (kept != null) {
            kept.cached = true;
            return kept;
        }
        Grid evaluated = new RangeValue(64, container).compile(ec, 64);
        Fragment fragment = new Fragment(evaluated);
        ec.settings.fragments.put(key, fragment);
        return fragment;
    }

    /** A kept result grid: the evaluated grid with its own valid and dirty state. */
    private static final class Fragment extends SpanDecorator {
        /** Whether the grid was handed out again from the settings (not evaluated for this request). */
        boolean cached;
        private boolean dirty;

        Fragment(Grid inner) {
            super(inner);
        }

        @Override
        public boolean isValid() {
            return this.cached && !this.dirty;
        }

        @Override
        public boolean isDirty() {
            return this.dirty;
        }

        @Override
        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        @Override
        protected Grid wrap(Grid grid) {
            return new Fragment(grid);
        }
    }
}
