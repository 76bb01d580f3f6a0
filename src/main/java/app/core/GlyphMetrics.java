/*
 * Read-only view of glyph metrics: advance, height, glyph count and three transforms.
 */
package app.core;

public interface GlyphMetrics {
    Transformer getUpperTransform();

    Transformer getLowerTransform();

    double getAdvance();

    double getHeight();

    int getGlyphCount();

    Transformer getBaseTransform();
}
