package app.layout;

import java.util.ArrayList;

class TextFlow extends Tree {
    TextFlow(boolean f, boolean[] ref, float l, float l1,
            StyleSet w, float l2, double[] d2) {
        super(f, ref, l, l1, w, l2, d2);
    }

    @Override
    protected float toPoints(double l, float s) {
        return TextMetrics.scaleSize(l, s);
    }

    @Override
    protected float measureRun(FontFace font, TextRun2 run) {
        return font.getLineHeight(toPoints(run.style.getSize(), 1F))
                * ScreenInfo.dpi / 72F;
    }

    @Override
    protected float measureText(String line, float sh, int minHeight) {
        return 0f;
    }

    @Override
    void layoutLines() {
        ArrayList run = paragraph.getRuns();
        final TextRun textStyle = paragraph.getStyle().getDefaultBrush();
        boolean isRotation = paragraph.getStyle().getFlags() == 255;
        boolean segment = false;
        float dx = 0F;
        if (!TextMetrics.isWrapped(paragraph.getStyle())) {
            FontFace fns = null;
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
                    fns = FontRegistry.getInstance().findFont(t5.style.getFontName(),
                            t5.style.getFontStyle(), false);
                    float ha = measureRun(fns, t5);
                    if (lineSize.getHeight() < ha)
                        lineSize.setHeight(ha);
                    lr = t5.style;
                }
                if (!StringUtil.isEmpty(t5.text)
                        || paragraph.keepEmpty) {
                    t5.text = StringUtil.replace(t5.text, "\u0000", "");
                    float[] xpos = new float[] { dx };
                    placeRun(t5, xpos);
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
            Size[] sz = new Size[] { lineSize };
            float[] wd = new float[] { dx };
            segment = findBreak(textStyle, wrapWidth, run, wrapStart, this.breakState, wrapLimit,
                    paragraph.getStyle().getFlags(), isRotation, si, ei, sz, wd);
            int startScriptIndex = si[0];
            int endScriptIndex = ei[0];
            lineSize = sz[0];
            if (segment == true && endScriptIndex >= 0
                    && startScriptIndex >= 0) {
                for (int n = 0; n < startScriptIndex; n++) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (t5.text != null && t5.text.length() > 0) {
                        float[] xpos = new float[] { dx };
                        placeRun(t5, xpos);
                        dx = xpos[0];
                    }
                    run.remove(0);
                }
                if (run.size() > 0) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (t5.text != null && t5.text.length() > 0) {
                        TextRun2 n = new TextRun2();
                        if (endScriptIndex == Integer.MAX_VALUE) {
                            t5.text = StringUtil.trimTrailing(t5.text);
                            float[] xpos = new float[] { dx };
                            placeRun(t5, xpos);
                            dx = xpos[0];
                            run.remove(0);
                        } else {
                            n.text = t5.text.substring(0,
                                    endScriptIndex);
                            t5.text = t5.text
                                    .substring(endScriptIndex);
                            t5.text = StringUtil.trimStart(t5.text);
                            n.style = t5.style;
                            n.text = StringUtil.trimTrailing(n.text);
                            if (t5.text.length() == 0)
                                run.remove(t5);
                            if (n.text.length() != 0) {
                                float[] xpos = new float[] { dx };
                                placeRun(n, xpos);
                                dx = xpos[0];
                            }
                        }
                    } else
                        run.remove(0);
                }
                if (run.size() > 0) {
                    TextRun2 t5 = (TextRun2) run.get(0);
                    if (!this.breakState[0])
                        if (t5.fontSize == 16)
                            run.remove(0);
                }
            } else {
                for (int n = 0; n < run.size(); n++) {
                    TextRun2 t5 = (TextRun2) run.get(n);
                    if ((t5.text == null || t5.text.length() <= 0)
                            && paragraph.keepEmpty == false)
                        continue;
                    if (t5.style == null)
                        t5.style = textStyle;
                    float[] xpos = new float[] { dx };
                    placeRun(t5, xpos);
                    dx = xpos[0];
                }
                int n = 0;
                n = run.size();
                ListUtil.removeRange(run, 0, n);
            }
        }
        lineHeight = lineSize.getHeight() * 72F / ScreenInfo.dpi * (float) spacing[1];
        lineWidth = dx;
        if (this.placedRuns.size() == 0 && this.breakState[0] == false
                && segment == true && !isRotation)
            lineHeight = 0F;
        endsWithBreak = this.breakState[0];
    }
}
