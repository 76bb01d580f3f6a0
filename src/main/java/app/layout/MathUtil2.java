package app.layout;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Rounding and other small helpers for layout. Rounding to whole numbers takes halves to the even
 * neighbour, so 2.5 gives 2 and 3.5 gives 4.
 */
final class MathUtil2 {

    private MathUtil2() {
    }

    /**
     * Throws when a coordinate is NaN or infinite, which no drawing can use.
     */
    static void checkFinite(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            throw new IllegalArgumentException("not a finite number: " + value);
        }
    }

    /** value rounded to decimals places, halves to even (as PowerMath.round). */
    static double round(double value, int decimals) {
        return PowerMath.round(value, decimals);
    }

    static int round(double value) {
        return (int) Math.rint(value);
    }

    /**
     * Pixels for a length in twips (a twentieth of a point), unrounded: the summed row heights the
     * twips-mode row tables return (FontTable2.sumInt).
     */
    static float asDouble(int twips) {
        return (float) UnitConverter2.pointsToPixels(twips / 20f);
    }

    static int toInt(double value) {
        return (int) Math.rint(value);
    }

    /**
     * A coordinate as a whole number for an integer rectangle: rounded like round, and held to the
     * int range so a huge value cannot wrap around.
     */
    static int limit(double value) {
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return round(value);
    }

    /**
     * The rectangle moved onto whole device units: its edges are rounded, so the width and height
     * are those of the rounded edges (a box from 0.4 to 10.6 becomes 0 to 11).
     */
    static Rect3 snapRect(Rect3 rect) {
        int left = round(rect.getX());
        int top = round(rect.getY());
        int right = round(rect.getX() + rect.getWidth());
        int bottom = round(rect.getY() + rect.getHeight());
        return new Rect3(left, top, right - left, bottom - top);
    }

    static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    static int floor(double value) {
        return (int) Math.floor(value);
    }

    static int ceilInt(double value) {
        return (int) Math.ceil(value);
    }

    static int floorInt(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Fills every slot of the array with a new point at the origin.
     */
    static void initPoints(Point[] points) {
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
        }
    }

    static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * True when the text holds a right-to-left character, such as Hebrew or Arabic.
     */
    static boolean isRtl(String text) {
        for (int i = 0; i < text.length(); i++) {
            byte d = Character.getDirectionality(text.charAt(i));
            if (d == Character.DIRECTIONALITY_RIGHT_TO_LEFT || d == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text reads as a number, white space around it allowed.
     */
    static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * How many digits the shortest decimal form of the value has after the point: 2.5 gives 1,
     * 3.0 gives 0.
     */
    static int decimalPlaces(Double value) {
        if (value.isNaN() || value.isInfinite()) {
            return 0;
        }
        return Math.max(0, new BigDecimal(value.toString()).stripTrailingZeros().scale());
    }

    static DrawingFont createFont(String name, int size, int style) {
        return new DrawingFont(name, size, style);
    }

    /**
     * The font the symbol characters of a run (U+F020 to U+F0FF, the private-use range symbol
     * fonts map their glyphs to) are drawn in: the run's own font, which is the symbol font such
     * text is written in; "Symbol" when the run names none.
     */
    static String getSymbolFontName(TextRun run) {
        String name = run.getFontName();
        return name == null || name.isEmpty() ? "Symbol" : name;
    }

    /**
     * The size of text in font on canvas, broken into lines no wider than the limit's width
     * (Canvas2.measureText). The printing flag is the caller's output mode; the canvas measures the
     * same either way.
     */
    static Size measureText(Canvas2 canvas, boolean printing, String text, DrawingFont font, Size limit) {
        return canvas.measureText(text, font, (int) limit.getWidth(), null);
    }

    /** The size of text in font on canvas drawn with paint, on one line (no wrap limit). */
    static Size measureText(Canvas2 canvas, PaintState paint, String text, DrawingFont font) {
        return canvas.measureText(text, font, Integer.MAX_VALUE, paint);
    }

    /** A run of a legend entry's text and the font it is drawn in; a null font draws it in the entry's own font. */
    static final class TextPart {
        final String text;
        final DrawingFont font;

        TextPart(String text, DrawingFont font) {
            this.text = text;
            this.font = font;
        }
    }

    /**
     * Splits text into runs of symbol characters (U+F020 to U+F0FF, which symbol fonts map their
     * glyphs to) and runs of other characters. A symbol run gets the symbol font of run
     * (getSymbolFontName) at font's size and style; other runs get no font of their own. Text
     * without symbol characters gives an empty list (it is drawn as plain text) unless always is
     * set, which gives it as one part.
     */
    static java.util.ArrayList splitText(String text, DrawingFont font, TextRun run, boolean always) {
        java.util.ArrayList parts = new java.util.ArrayList();
        if (text == null || text.isEmpty()) {
            return parts;
        }
        boolean anySymbol = false;
        int start = 0;
        boolean symbol = isSymbolChar(text.charAt(0));
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || isSymbolChar(text.charAt(i)) != symbol) {
                DrawingFont partFont = null;
                if (symbol) {
                    anySymbol = true;
                    String name = run == null ? "Symbol" : getSymbolFontName(run);
                    partFont = new DrawingFont(name, font.getSize(), font.getStyle());
                }
                parts.add(new TextPart(text.substring(start, i), partFont));
                if (i < text.length()) {
                    start = i;
                    symbol = !symbol;
                }
            }
        }
        if (!anySymbol && !always) {
            parts.clear();
        }
        return parts;
    }

    private static boolean isSymbolChar(char c) {
        return c >= '\uF020' && c <= '\uF0FF';
    }

    /**
     * Adds the parts of splitText to pieces as text runs (kind 2) in color with format's display
     * flags: each part in its own font, or in font when it has none.
     */
    static void fillItems(java.util.ArrayList parts, ItemCollection2 pieces, DrawingFont font, app.core.Color2 color, LabelFormat format) {
        for (int i = 0; i < parts.size(); i++) {
            TextPart part = (TextPart) parts.get(i);
            pieces.addItem(part.text, part.font != null ? part.font : font, color, format, 2);
        }
    }

    /**
     * The font a run of drawing text is drawn in: the run's font name ("Calibri", the default
     * body font, when it names none), its size in points and its style bits (1 bold, 2 italic, 4
     * underline, 8 strikeout). The text and settings are what the caller lays out with; the font
     * does not depend on them.
     */
    static DrawingFont createFont(String text, TextRun run, RenderSettings settings) {
        String name = run.getFontName();
        if (name == null || name.isEmpty()) {
            name = "Calibri";
        }
        return new DrawingFont(name, (float) run.getSize(), run.getFontStyle());
    }

    /**
     * Adds the parts of splitText to out (the RunBuffer twin of fillItems): each part in its own
     * font, or in font when it has none, in color with style.
     */
    static void fillRuns(java.util.ArrayList parts, RunBuffer out, DrawingFont font, app.core.Color2 color, RunStyle style) {
        for (int i = 0; i < parts.size(); i++) {
            TextPart part = (TextPart) parts.get(i);
            out.add(part.text, part.font != null ? part.font : font, color, style);
        }
    }

    /** The theme font a run takes (major for a scheme-1 run, minor for scheme 2, latin); null when the run is no theme font. */
    static String findThemeFont(ThemeFonts fonts, TextRun run) {
        if (fonts == null || run == null || run.getScheme() == 0) {
            return null;
        }
        return fonts.resolve(run.getScheme() == 1 ? "+mj-lt" : "+mn-lt");
    }

    /**
     * The font names of a drawing run's font choices: [0] the latin face (the main font), [1] the
     * east asian face, else the complex script face (the alternate); null where the list has none.
     */
    static String[] splitFontNames(FontList fonts) {
        String[] names = new String[2];
        if (fonts == null) {
            return names;
        }
        FontFace latin = fonts.findById(0);
        FontFace alternate = fonts.findById(1);
        if (alternate == null || alternate.name == null || alternate.name.isEmpty()) {
            alternate = fonts.findById(2);
        }
        names[0] = latin == null || latin.name == null || latin.name.isEmpty() ? null : latin.name;
        names[1] = alternate == null || alternate.name == null || alternate.name.isEmpty() ? null : alternate.name;
        return names;
    }

    /** Shows the current value of the date and time fields of a drawing object's text (Document5.resolveFields, as of now). */
    static void resolveFields(Document5 document) {
        document.resolveFields(new java.util.Date());
    }

    /** The font name of a font reference: a theme reference ("+mn-lt" ...) resolved through fonts, any other name as it is. */
    static String resolveFontName(String fontRef, ThemeFonts fonts) {
        String themed = fonts == null ? null : fonts.resolve(fontRef);
        return themed != null ? themed : fontRef;
    }

    /**
     * The picture held in data as a raster (Image.FromStream) at size: scaled to size (rounded to
     * whole pixels) when size has a width and a height, at its own pixel size for (0, 0). Throws
     * for data no decoder reads.
     */
    static ConverterFactory loadImage(byte[] data, Size size) {
        ConverterFactory image = ConverterFactory.load(new ByteBuffer2(data));
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            return image;
        }
        int width = Math.max(1, Math.round(size.getWidth()));
        int height = Math.max(1, Math.round(size.getHeight()));
        if (width == image.getWidth() && height == image.getHeight()) {
            return image;
        }
        ConverterFactory scaled = new DocumentConverter(image, width, height);
        image.dispose();
        return scaled;
    }

    /** A copy of image scaled to width by height pixels (a new, writable raster; the source is kept). */
    static ConverterFactory resize(ConverterFactory image, int width, int height) {
        return new DocumentConverter(image, width, height);
    }
}
