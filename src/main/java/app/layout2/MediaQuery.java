package app.layout2;

/**
 * The media query list of a CSS @media or @import rule, reduced to whether it applies to the
 * screen rendering: an empty list, "all" or "screen" matches.
 */
final class MediaQuery {
    private final boolean matched;

    MediaQuery(boolean matched) {
        this.matched = matched;
    }

    /** True when the rules under this query apply. */
    final boolean matches() {
        return this.matched;
    }
}
