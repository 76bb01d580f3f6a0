/*
 * Holds a set of conversion settings (a source field, a mode, an enabled flag and a level) that
 * are passed around as one value and read through getters.
 */
package app.layout2;

final class ConvertOptions {
    /**
     * Shared instance with no source, mode and level 0, and the flag off.
     */
    static ConvertOptions DEFAULT = new ConvertOptions(null, 0, false, 0);

    private FieldBase source;

    private int mode;

    private boolean enabled;

    private int level;

    ConvertOptions(FieldBase dataSource, int behavior, boolean value2, int numT) {
        source = dataSource;
        mode = behavior;
        enabled = value2;
        level = numT;
    }

    final FieldBase getSource() {
        return source;
    }

    final int getLevel() {
        return level;
    }

    final int getMode() {
        return mode;
    }

    final boolean isEnabled() {
        return enabled;
    }
}
