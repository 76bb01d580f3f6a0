package app.layout;

import app.font.cff.FontRegistry;
import app.font.cff.Grid;

/**
 * Text sizes in points for the header/footer text layout (ChartDrawer and its handlers): a piece
 * of text in the run's font, widened by the layout's horizontal scale.
 */
final class TextMetrics {

    private TextMetrics() {
    }

    /**
     * A font size (points) at a zoom: the size the text is measured and drawn at, in points.
     */
    static float scaleSize(double size, float zoom) {
        return (float) (size * zoom);
    }

    /**
     * The size of text in font's face, style and size, with the width multiplied by scaleX. The
     * width comes from the installed font of that name (FontRegistry, kerning counted); without
     * one it is estimated as half an em per character. The height is the scaled font size.
     */
    static Size measure(String text, TextRun font, float scaleX) {
        float points = (float) font.getSize();
        if (text == null || text.isEmpty()) {
            return new Size(0f, points * scaleX);
        }
        Grid grid = FontRegistry.getInstance().loadGrid(font.getFontName(), font.getFontStyle(), false);
        double width = grid == null ? 0 : grid.measureKerned(text, points);
        if (width <= 0) {
            width = text.length() * points * 0.5;
        }
        return new Size((float) (width * scaleX), points * scaleX);
    }
}
