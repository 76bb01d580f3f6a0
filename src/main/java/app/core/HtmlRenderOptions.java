package app.core;

/**
 * How the fixed-layout HTML writer draws what HTML cannot show as markup: where warnings of the
 * drawing go, the drawing settings (whose isLargeText chooses a nested page box over a bitmap for
 * a block drawn in one piece), and whether positioned boxes are written without their size
 * (compact output).
 */
final class HtmlRenderOptions {
    private final ErrorListener document;
    private final RenderSettings settings;
    private final boolean compact;

    HtmlRenderOptions(ErrorListener warnings, RenderSettings settings, boolean compact) {
        this.document = warnings;
        this.settings = settings;
        this.compact = compact;
    }

    /** Where the drawing's warnings go (the listener a DocumentRenderer takes). */
    final ErrorListener getDocument() {
        return document;
    }

    final RenderSettings getSettings() {
        return settings;
    }

    /** Whether positioned boxes leave out their width and height. */
    final boolean isCompact() {
        return compact;
    }
}
