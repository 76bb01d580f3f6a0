package app.layout;

import app.font.cff.FontRegistry;
import app.font.cff.Grid;
import app.font.cff.FontRegistry.Families;
import java.util.HashMap;
import java.util.ArrayList;

abstract class TextMeasure {
    protected float originX;
    protected float originY;
    protected double[] sizes;
    protected float maxWidth;
    StyleSet styles;
    float xOffset = 0.0F;
    float yOffset = 0.0F;
    float kind = 0.0F;
    float width = 0.0F;
    float spacingBefore = 0.0F;
    float padding = 0.0F;
    boolean flag = false;
    Grid font = null;
    RenderSettings decoration = null;
    protected boolean fixed;
    protected boolean[] flags;
    ArrayList children;
    protected Size graphics;
    protected static float baseSize = UnitConverter2.getDpi();

    /** The size of super- and subscript text against the run's size. */
    static final float SCRIPT_SCALE = 2.0F / 3.0F;

    /** The zoom the font sizes are laid out at (getScale's zoom); 1 for 100%. */
    float scaleFactor = 1.0F;

    /** The same StyleSet as styles (the line layouts' name for the text being laid out). */
    StyleSet page;

    /** estimateDigitWidth results by font name, size and style flags. */
    private static final HashMap DIGIT_WIDTHS = new HashMap();

    protected TextMeasure(boolean fixed, boolean[] flags, float originX, float originY, StyleSet styles, float maxWidth, double[] sizes) {
        this.fixed = fixed;
        this.flags = flags;
        this.originX = originX;
        this.originY = originY;
        this.sizes = sizes;
        this.maxWidth = maxWidth;
        this.styles = styles;

        this.children = new ArrayList();
        this.graphics = new Size();
        this.page = styles;
    }

    /**
     * A fitWidth result of -1 or less means no fit. The estimate then falls back to twice the
     * average digit width plus 1.
     */
    protected float measureText(String text, float fontSize, int flags) {
        float width = TextMeasure.cachedPadding(text, fontSize, flags);
        if (width > -1.0F) {
            return width;
        }
        return estimateDigitWidth(text, fontSize, flags) * 2 + 1;
    }

    protected float measureWidth(Grid x, float px, TextRun2 text) {
        float contentW = maxWidth;
        return x.scaleMetric(Grid.KEY_ASCENT, px);
    }

    protected float measureRun(Grid x, TextRun2 text) {
        return x.getLineHeight((float) text.style.getSize() * baseSize / 72.0F);
    }

    protected abstract float measureString(Grid x, String text, float px);

    protected abstract float measureAt(Grid x, int hint, float px);

    protected abstract float getScale(double scale, float zoom);

    /**
     * Estimates the average width of the digits '0'..'9'. For a font size of 12, wd is
     * (20*12*96+720)/1440 = 16.5, and w is -16.
     */
    public static int estimateDigitWidth(String sample, float fontSize, int flags) {
        float wd = (20.0F * fontSize * 96 + 720.0F) / 1440.0F;
        // ~n + 1 equals -n, so Math.abs below gives back the truncated wd.
        int w = ~(int) wd + 1;
        int[] chars = new int[10];

        Families registry = FontRegistry.getInstance();
        Grid x = registry.loadGrid(sample, flags, false);

        // advances of the digits '0'..'9'
        for (int i = 48; i < 58; i++) {
            chars[i - 48] = TextMeasure.advanceInPixels(x, (char) i, Math.abs(w));
        }

        int max = chars[0];
        int sum = 0;
        for (int j = 0; j < 10; j++) {
            sum += chars[j];
            if (max < chars[j]) max = chars[j];
        }

        // The digit average is rounded up, then divided by 4 and rounded up again. Ten advances of
        // 40 give 409/10 = 40, then 43/4 = 10.
        sum += 9;
        sum /= 10;
        sum = (sum + 3) / 4;

        // Scaled by baseSize / FontScale.getBase() and rounded half up.
        return TextMeasure.cachePadding(sample, fontSize, flags, (int) ((sum * baseSize) / UnitConverter2.getDpi() + 0.5D));
    }

    /**
     * The cell padding measureText gives for a font that estimateDigitWidth has measured (2 *
     * estimateDigitWidth + 1, Excel's 5 pixels for an 11 point Calibri), or -1 when it has not
     * measured the font yet.
     */
    static float cachedPadding(String fontName, float fontSize, int flags) {
        Object digitWidth;
        synchronized (DIGIT_WIDTHS) {
            digitWidth = DIGIT_WIDTHS.get(fontName + "|" + fontSize + "|" + flags);
        }
        return digitWidth == null ? -1.0F : ((Integer) digitWidth).intValue() * 2 + 1;
    }

    private static int cachePadding(String fontName, float fontSize, int flags, int digitWidth) {
        synchronized (DIGIT_WIDTHS) {
            DIGIT_WIDTHS.put(fontName + "|" + fontSize + "|" + flags, Integer.valueOf(digitWidth));
        }
        return digitWidth;
    }

    /**
     * The advance of c in whole pixels at an em size of pixelSize pixels. A font without the glyph
     * or without metrics (no font file was found) takes 0.55 em, about the width of a digit.
     */
    static int advanceInPixels(Grid font, char c, int pixelSize) {
        int units = font.getAdvance(c);
        int unitsPerEm = font.getUnitsPerEm();
        if (units < 0 || unitsPerEm <= 0) {
            return Math.round(pixelSize * 0.55F);
        }
        return Math.round(units * (float) pixelSize / unitsPerEm);
    }
}
