package app.layout;

import app.font.cff.FontContext;
import app.font.cff.FontInfo;
import app.font.cff.FontResolver;
import app.font.cff.FontScale;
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
    FontInfo font = null;
    RenderSettings decoration = null;
    protected boolean fixed;
    protected boolean[] flags;
    ArrayList children;
    protected Size graphics;
    protected static float baseSize = FontScale.getDefault();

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
    }

    /**
     * A fitWidth result of -1 or less means no fit. The estimate then falls back to twice the
     * average digit width plus 1.
     */
    protected float measureText(String text, float fontSize, int flags) {
        float width = NameBuilder.fitWidth(text, fontSize, this.maxWidth);
        if (width > -1.0F) {
            return width;
        }
        return estimateDigitWidth(text, fontSize, flags) * 2 + 1;
    }

    protected float measureWidth(FontContext x, float px, TextRun2 text) {
        float contentW = maxWidth;
        return NameBuilder.layout(x.withSize(px), text.style, contentW, font, styles);
    }

    protected float measureRun(FontContext x, TextRun2 text) {
        return FontContext.forStyle(text.style.getFontName(), (float) text.style.getSize(), "|", text.style.getFontStyle()).getWidth();
    }

    protected abstract float measureString(FontContext x, String text, float px);

    protected abstract float measureAt(FontContext x, int hint, float px);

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

        FontResolver registry = FontRegistry.getInstance();
        FontContext x = registry.resolve(sample, flags, false);

        // advances of the digits '0'..'9'
        for (int i = 48; i < 58; i++) {
            chars[i - 48] = x.measureChar(Math.abs(w), (char) i, (int) fontSize).getAdvance();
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
        return (int) ((sum * baseSize) / FontScale.getBase() + 0.5D);
    }
}
