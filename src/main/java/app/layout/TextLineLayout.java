package app.layout;

import java.util.ArrayList;
import app.font.cff.Grid;
import app.font.cff.FontRegistry;
import app.font.cff.GlyphTable;
import app.font.cff.GlyphInfo;

abstract class TextLineLayout extends TextMeasure {
    protected TextLineLayout(final boolean enabled, final boolean[] states, final float start, final float end, final StyleSet styleSet, final float size, final double[] metrics) {
        super(enabled, states, start, end, styleSet, size, metrics);
    }

    private void appendRun(final TextRun2 run, final float[] position) {
        final Grid font = FontRegistry.getInstance().loadGrid(run.style.getFontName(), run.style.getFontStyle(), false);
        final float scale = this.getScale(run.style.getFontSize(), this.scaleFactor);
        final float extent = this.measureWidth(font, scale, run);
        float advance = this.measureRun(font, run) * 72.0f / TextMeasure.baseSize * (float)this.sizes[1];
        float height;
        if (!run.style.isSuperscript() && !run.style.isSubscript()) {
            height = this.measureString(font, run.text, scale);
        }
        else {
            height = this.measureString(font, run.text, TextMeasure.SCRIPT_SCALE * scale);
        }
        if (height > this.yOffset) {
            this.yOffset = height;
        }
        position[0] += advance;
        ListUtil.add(this.children, (Object)new ArcSegment(run, 0.0f, position[0], height, advance, extent));
    }

    // Counts the runs that fit on the line; trailing spaces before a break run are dropped.
    private boolean layoutLine(final TextRun defaultBrush, final float start, final ArrayList runs, final boolean fixed, final boolean[] breakFlag, final float maxWidth, final int[] count) {
        Grid font = null;
        TextRun currentBrush = null;
        float charWidth = 0.0f;
        float lineWidth = 0.0f;
        int spaceStart = -1;
        count[0] = -1;
        for (int i = 0; i < runs.size(); ++i) {
            final TextRun2 run = (TextRun2) runs.get(i);
            breakFlag[0] = false;
            ++count[0];
            if (run.style == null) {
                run.style = defaultBrush;
            }
            if (font == null || currentBrush == null || run.style != currentBrush) {
                font = FontRegistry.getInstance().loadGrid(run.style.getFontName(), run.style.getFontStyle(), false);
                charWidth = this.measureRun(font, run) * (float)this.sizes[1];
                currentBrush = run.style;
            }
            if (run.fontSize == 16) {
                breakFlag[0] = true;
                if (spaceStart > -1) {
                    ListUtil.removeRange(runs, spaceStart, count[0] - spaceStart);
                    count[0] = spaceStart;
                }
                return true;
            }
            run.text = StringUtil.replace(run.text, "\u0000", "");
            final GlyphInfo[] glyphs = GlyphTable.getInstance().lookupGlyphs(run.text);
            for (int j = 0; j < glyphs.length; ++j) {
                if (glyphs[j].glyphId == 32) {
                    if (spaceStart == -1) {
                        spaceStart = count[0];
                    }
                }
                else {
                    spaceStart = -1;
                }
                lineWidth += charWidth;
                if (lineWidth - 1.0E-4f > maxWidth) {
                    if (count[0] == 0) {
                        ++count[0];
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void layoutRuns() {
        final ArrayList runs = this.page.getRuns();
        final TextRun defaultBrush = this.page.getFormat().getTextRun();
        float position = 0.0f;
        if (!this.page.getFormat().isWrapText() && this.page.getFormat().getHorizontalAlignment() != 1821 && this.page.getFormat().getVerticalAlignment() != 1821) {
            for (int i = 0; i < runs.size(); ++i) {
                final TextRun2 run = (TextRun2) runs.get(i);
                if ((run.text != null && run.text.length() > 0) || this.page.includeEmptySegments) {
                    if (run.style == null) {
                        run.style = defaultBrush;
                    }
                    run.text = StringUtil.replace(run.text, "\u0000", "");
                    final float[] cursor = { position };
                    this.appendRun(run, cursor);
                    position = cursor[0];
                }
            }
            ListUtil.removeRange(runs, 0, runs.size());
        }
        else {
            final int[] fitCount = { 0 };
            final boolean lineBroken = this.layoutLine(defaultBrush, this.originX, runs, this.fixed, this.flags, this.originY, fitCount);
            final int fitted = fitCount[0];
            if (lineBroken) {
                for (int j = 0; j < fitted; ++j) {
                    final TextRun2 run = (TextRun2) runs.get(0);
                    if (run.text != null && run.text.length() > 0) {
                        final float[] cursor = { position };
                        this.appendRun(run, cursor);
                        position = cursor[0];
                    }
                    runs.remove(0);
                }
                if (runs.size() > 0) {
                    final TextRun2 nextRun = (TextRun2) runs.get(0);
                    if (nextRun.text == null || nextRun.text.length() == 0) {
                        runs.remove(0);
                    }
                }
            }
            else {
                for (int k = 0; k < runs.size(); ++k) {
                    final TextRun2 run = (TextRun2) runs.get(k);
                    if ((run.text != null && run.text.length() > 0) || this.page.includeEmptySegments) {
                        if (run.style == null) {
                            run.style = defaultBrush;
                        }
                        final float[] cursor = { position };
                        this.appendRun(run, cursor);
                        position = cursor[0];
                    }
                }
                ListUtil.removeRange(runs, 0, runs.size());
            }
        }
        this.kind = position;
        this.flag = this.flags[0];
    }
}
