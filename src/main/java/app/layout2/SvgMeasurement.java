package app.layout2;

import app.core.Options;

/**
 * An SVG document drawn at its size (SvgDocument.computeSize): the drawing, its width and height
 * in points (packed as FloatPacker packs them: width in the low, height in the high 32 bits),
 * whether the root element is visible, and the warning sink and font resolver the drawing used.
 */
final class SvgMeasurement {
    private final Options content;
    private final long size;
    private final boolean visible;
    private final EventHandler warnings;
    private final FontResolver fonts;

    SvgMeasurement(Options content, long size, boolean visible, EventHandler warnings, FontResolver fonts) {
        this.content = content;
        this.size = size;
        this.visible = visible;
        this.warnings = warnings;
        this.fonts = fonts;
    }

    /** The drawing of the document's root group. */
    final Options getContent() {
        return this.content;
    }

    /** The packed width and height in points. */
    final long getSize() {
        return this.size;
    }

    /** Whether the root element is drawn at all. */
    final boolean isVisible() {
        return this.visible;
    }

    /** Where the drawing reported its warnings. */
    final EventHandler getWarnings() {
        return this.warnings;
    }

    /** The fonts the drawing's text was resolved with. */
    final FontResolver getFonts() {
        return this.fonts;
    }
}
