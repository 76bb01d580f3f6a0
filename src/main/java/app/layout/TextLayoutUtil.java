package app.layout;

/**
 * Text sizes in pixels for the column auto-fit (TableTextLayout): the width of a piece of text in
 * a font, and the line height of a cell style's font, measured with the installed fonts
 * (TextMeasurer.measure).
 */
final class TextLayoutUtil {

    private TextLayoutUtil() {
    }

    /** The width of text in font (null: Arial 10 pt) at the given scale, in whole pixels. */
    static int measureText(String text, TextRun font, double scale) {
        String name = font == null ? "Arial" : font.getFontName();
        double size = font == null ? 10.0 : font.getSize();
        int style = font == null ? 0 : font.getFontStyle();
        return (int) (TextMeasurer.measure(name, (float) (size * scale), text, style).getWidth() + 0.5);
    }

    /** The height of one line of text in font, in whole pixels. */
    static int lineHeight(StyleFont font) {
        return (int) (TextMeasurer.measure(font.getName(), font.getSize(), "|", font.getStyle()).getHeight() + 0.5);
    }
}
