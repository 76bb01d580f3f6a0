package app.layout2;

import java.util.ArrayList;

/**
 * The named styles of one kind an OpenDocument export collects while it writes the shapes (stroke
 * dashes, gradients), in the order they were added; StylesWriter2 writes them into office:styles.
 */
final class OdfStyleRegistry<T extends RuleEntry> {
    private final ArrayList<T> styles = new ArrayList<T>();
    /** The last number nextIndex gave out. */
    private int lastIndex;

    /** The styles, in the order they were added. */
    final ArrayList<T> getStyles() {
        return this.styles;
    }

    /**
     * The style of that name other than except, or null. With ignoreCase the names are compared
     * without case; with byDisplayName the display names are compared instead of the names.
     */
    final T findStyle(String name, T except, boolean ignoreCase, boolean byDisplayName) {
        for (T style : this.styles) {
            if (style == except) {
                continue;
            }
            String candidate = byDisplayName ? style.getDisplayName() : style.getName();
            if (candidate == null ? name == null
                    : (ignoreCase ? candidate.equalsIgnoreCase(name) : candidate.equals(name))) {
                return style;
            }
        }
        return null;
    }

    /**
     * Adds the style; with replace, a style of the same name is replaced in its place; with atFront,
     * the style goes first.
     */
    final void addStyle(T style, boolean replace, boolean atFront) {
        if (replace) {
            T existing = findStyle(style.getName(), null, false, false);
            if (existing != null) {
                this.styles.set(this.styles.indexOf(existing), style);
                return;
            }
        }
        if (atFront) {
            this.styles.add(0, style);
        } else {
            this.styles.add(style);
        }
    }

    /** The next number of the registry's own count (1 for the first call). */
    final int nextIndex() {
        return ++this.lastIndex;
    }
}
