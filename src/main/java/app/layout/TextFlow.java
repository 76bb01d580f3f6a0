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
        ArrayList run = page.getRuns();
        final TextRun textStyle = page.getStyle().getTextRun();
        boolean isRotation = page.getStyle().getRotation() == 255;
        boolean segment = false;
        float dx = 0F;
        if (!page.getStyle().isWrapText()) {
            app.font.cff.Grid fns = null;
            TextRun lr = null;
            int n = 0;
            while (n < run.size()) {
                TextRun2 t5 = (TextRun2) run.get(n);
                if (t5.fontSize == 16)
                    break;
                if (t5.style == null)
                    t5.style = textStyle;
                if (fns != null && lr != null
                        && t5.style == lr) {
                } else {
                    fns = app.font.cff.FontRegistry.getInstance().loadGrid(t5.style.getFontName(),
                            t5.style.getFontStyle(), false);
                    float ha = measureRun(fns, t5);
                    if (m_graphics.getHeight() < ha)
                        m_graphics.setHeight(ha);
                    lr = t5.style;
                }
                if (!StringUtil.isEmpty(t5.text)
                        || page.includeEmptySegments) {
                    t5.text = StringUtil.replace(t5.text, "\u0000", "");
                    float[] xpos = new float[] { dx };
                    addSegment(t5, xpos);
                    dx = xpos[0];
                }
                n++;
            }
            n++;
            ListUtil.removeRange(run, 0, n > run.size() ? run.size()
                    : n);
        } else {
            int[] si = new int[] { -1 };
            int[] ei = new int[] { -1 };
            Size[] sz = new Size[] { m_graphics };
            float[] wd = new float[] { dx };
            segment = breakLine(textStyle, originX, run, fixed, this.flags, originY,
                    page.getStyle().getRotation(), isRotation, si, ei, sz, wd);
            int startScriptIndex = si[0];
            int endScriptIndex = ei[0];
            m_graphics = sz[0];
            if (segment == true && endScriptIndex >= 0
                    && startScriptIndex >= 0) {
                for (int n = 0; n < startScriptIndex; n++) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (t5.text != null && t5.text.length() > 0) {
                        float[] xpos = new float[] { dx };
                        addSegment(t5, xpos);
                        dx = xpos[0];
                    }
                    run.remove(0);
                }
                if (run.size() > 0) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (t5.text != null && t5.text.length() > 0) {
                        TextRun2 n = new TextRun2();
                        if (endScriptIndex == Integer.MAX_VALUE) {
                            t5.text = trailing ? t5.text : StringUtil.trimTrailing(t5.text);
                            float[] xpos = new float[] { dx };
                            addSegment(t5, xpos);
                            dx = xpos[0];
                            run.remove(0);
                        } else {
                            n.text = t5.text.substring(0,
                                    endScriptIndex);
                            t5.text = t5.text
                                    .substring(endScriptIndex);
                            t5.text = leading ? t5.text : StringUtil.trimStart(t5.text);
                            n.style = t5.style;
                            n.text = trailing ? n.text : StringUtil.trimTrailing(n.text);
                            if (t5.text.length() == 0)
                                run.remove(t5);
                            if (n.text.length() != 0) {
                                float[] xpos = new float[] { dx };
                                addSegment(n, xpos);
                                dx = xpos[0];
                            }
                        }
                    } else
                        run.remove(0);
                }
                if (run.size() > 0) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (!this.flags[0])
                        if (t5.fontSize == 16)
                            run.remove(0);
                }
            } else {
                for (int n = 0; n < run.size(); n++) {
                    TextRun2 t5 = (TextRun2) run.get(n);
                    if ((t5.text == null || t5.text.length() <= 0)
                            && page.includeEmptySegments == false)
                        continue;
                    if (t5.style == null)
                        t5.style = textStyle;
                    float[] xpos = new float[] { dx };
                    addSegment(t5, xpos);
                    dx = xpos[0];
                }
                int n = 0;
                n = run.size();
                ListUtil.removeRange(run, 0, n);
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
