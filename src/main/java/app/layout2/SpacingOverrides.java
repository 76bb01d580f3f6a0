package app.layout2;

/**
 * Per-level line spacing overrides a paragraph gives the levels of its list: one set read at
 * revision 1 (primary) and one at revision 0 (secondary); either may be absent (null).
 */
final class SpacingOverrides {
    private Levels primary;
    private Levels secondary;

    /**
     * The overrides used at revision 1, or null.
     */
    Levels getPrimary() {
        return this.primary;
    }

    /**
     * The overrides used at revision 0, or null.
     */
    Levels getSecondary() {
        return this.secondary;
    }

    /**
     * The spacing values of one set, indexed by list level.
     */
    static final class Levels {
        private final int[] values;

        Levels(int[] values) {
            this.values = values;
        }

        /**
         * The spacing of the level, or -1 (no valid spacing) for a level the set does not cover.
         */
        int getValue(int level) {
            return level >= 0 && level < this.values.length ? this.values[level] : -1;
        }
    }
}
