package app.layout;

import java.util.ArrayList;

class TextFlow extends LineBreakLayout {
    /**
     * Whether the line keeps the leading spaces of the text that follows a break (false: they are
     * trimmed) and the trailing spaces of the text before a break.
     */
    boolean leading;
    boolean trailing;

    TextFlow(boolean fixed, boolean[] flags, float originX, float originY,
            StyleSet styles, float maxWidth, double[] sizes) {
        super(fixed, flags, originX, originY, styles, maxWidth, sizes);
    }

    @Override
    protected float getScale(double l, float s) {
        return TextMetrics.scaleSize(l, s);
    }

    @Override
    protected float measureRun(app.font.cff.Grid font, TextRun2 run) {
        return font.getLineHeight(getScale(run.style.getSize(), 1F))
                * UnitConverter2.getDpi() / 72F;
    }

    @Override
    protected float measureText(String line, float sh, int minHeight) {
        return 0f;
    }

    /** The width of text in font at size px (kerned). */
    @Override
    protected float measureString(app.font.cff.Grid font, String text, float px) {
        return text == null ? 0F : font.measureKerned(text, px);
    }

    /** The advance of glyph (a glyph index of font) at size px. */
    @Override
    protected float measureAt(app.font.cff.Grid font, int glyph, float px) {
        return font.getUnitsPerEm() == 0 ? 0F : font.glyphAdvance(glyph) * px / font.getUnitsPerEm();
    }

    @Override
    void layoutLine() {
        ArrayList runs = page.getRuns();
        final TextRun textStyle = page.getStyle().getTextRun();
        boolean isRotation = page.getStyle().getRotation() == 255;
        boolean segment = false;
        float dx = 0F;
        if (!page.getStyle().isWrapText()) {
            app.font.cff.Grid runFont = null;
            TextRun lastStyle = null;
            int n = 0;
            while (n < runs.size()) {
                TextRun2 textRun = (TextRun2) runs.get(n);
                if (textRun.fontSize == 16)
                    break;
                if (textRun.style == null)
                    textRun.style = textStyle;
                if (runFont != null && lastStyle != null
                        && textRun.style == lastStyle) {
                } else {
                    runFont = app.font.cff.FontRegistry.getInstance().loadGrid(textRun.style.getFontName(),
                            textRun.style.getFontStyle(), false);
                    float lineHeight = measureRun(runFont, textRun);
                    if (m_graphics.getHeight() < lineHeight)
                        m_graphics.setHeight(lineHeight);
                    lastStyle = textRun.style;
                }
                if (!StringUtil.isEmpty(textRun.text)
                        || page.includeEmptySegments) {
                    textRun.text = StringUtil.replace(textRun.text, "\u0000", "");
                    float[] xpos = new float[] { dx };
                    addSegment(textRun, xpos);
                    dx = xpos[0];
                }
                n++;
            }
            n++;
            ListUtil.removeRange(runs, 0, n > runs.size() ? runs.size()
                    : n);
        } else {
            int[] si = new int[] { -1 };
            int[] ei = new int[] { -1 };
            Size[] sz = new Size[] { m_graphics };
            float[] wd = new float[] { dx };
            segment = breakLine(textStyle, originX, runs, fixed, this.flags, originY,
                    page.getStyle().getRotation(), isRotation, si, ei, sz, wd);
            int startScriptIndex = si[0];
            int endScriptIndex = ei[0];
            m_graphics = sz[0];
            if (segment == true && endScriptIndex >= 0
                    && startScriptIndex >= 0) {
                for (int n = 0; n < startScriptIndex; n++) {
                    TextRun2 textRun = (TextRun2) runs.get(0);
                    if (textRun.text != null && textRun.text.length() > 0) {
                        float[] xpos = new float[] { dx };
                        addSegment(textRun, xpos);
                        dx = xpos[0];
                    }
                    runs.remove(0);
                }
                if (runs.size() > 0) {
                    TextRun2 textRun = (TextRun2) runs.get(0);
                    if (textRun.text != null && textRun.text.length() > 0) {
                        TextRun2 head = new TextRun2();
                        if (endScriptIndex == Integer.MAX_VALUE) {
                            textRun.text = trailing ? textRun.text : StringUtil.trimTrailing(textRun.text);
                            float[] xpos = new float[] { dx };
                            addSegment(textRun, xpos);
                            dx = xpos[0];
                            runs.remove(0);
                        } else {
                            head.text = textRun.text.substring(0,
                                    endScriptIndex);
                            textRun.text = textRun.text
                                    .substring(endScriptIndex);
                            textRun.text = leading ? textRun.text : StringUtil.trimStart(textRun.text);
                            head.style = textRun.style;
                            head.text = trailing ? head.text : StringUtil.trimTrailing(head.text);
                            if (textRun.text.length() == 0)
                                runs.remove(textRun);
                            if (head.text.length() != 0) {
                                float[] xpos = new float[] { dx };
                                addSegment(head, xpos);
                                dx = xpos[0];
                            }
                        }
                    } else
                        runs.remove(0);
                }
                if (runs.size() > 0) {
                    TextRun2 textRun = (TextRun2) runs.get(0);
                    if (!this.flags[0])
                        if (textRun.fontSize == 16)
                            runs.remove(0);
                }
            } else {
                for (int n = 0; n < runs.size(); n++) {
                    TextRun2 textRun = (TextRun2) runs.get(n);
                    if ((textRun.text == null || textRun.text.length() <= 0)
                            && page.includeEmptySegments == false)
                        continue;
                    if (textRun.style == null)
                        textRun.style = textStyle;
                    float[] xpos = new float[] { dx };
                    addSegment(textRun, xpos);
                    dx = xpos[0];
                }
                int n = 0;
                n = runs.size();
                ListUtil.removeRange(runs, 0, n);
            }
        }
        kind = m_graphics.getHeight() * 72F / UnitConverter2.getDpi() * (float) sizes[1];
        yOffset = dx;
        if (this.children.size() == 0 && this.flags[0] == false
                && segment == true && !isRotation)
            kind = 0F;
        flag = this.flags[0];
    }
}
