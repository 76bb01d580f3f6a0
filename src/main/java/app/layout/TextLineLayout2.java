/*
 * Lays out and draws the lines of a text cell. createLines builds one TextFlow line per pass until
 * the style set has no runs left, and draw turns each run of each line into a TextItem on the
 * given DrawGroup. draw first calls addLabel, whose empty item over the last line switches run
 * spacing off. Runs whose target fontSize is 1 are repeated to fill the free width, and single
 * punctuation characters under rotation 255 are wrapped in a rotated group by createMarker.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.DrawGroup;
import app.font.cff.FontRegistry;
import app.font.cff.TextFont;
import app.font.cff.TextItem;
import java.util.ArrayList;

class TextLineLayout2 extends AxisLabelLayout {
    /** The size factor of bold or italic runs against their font size (1: drawn at their size). */
    static final float EMPHASIS_SCALE = 1.0F;

    TextLineLayout2(StyleSet set, float x, float y, float size, double[] key) {
        super(set, x, y, size, key);
    }

    /**
     * Returns a group only for a single punctuation character when the style's rotation is 255;
     * otherwise it returns null and draw adds the plain item. The group is translated to the
     * item's x and to a y centred on the run, then rotated 90 degrees about its origin; types 1802
     * and 259 shift x further.
     */
    private DrawGroup createMarker(TextMeasure seg, ArcSegment run, TextItem item) {
        String text = item.getText();
        DrawGroup group = null;

        if (this.styleSet.getStyle().getRotation() == 255 && text.length() == 1 && CharClassUtil.isPunctuation(text.charAt(0))) {
            float x = item.getPosition().getX();
            float y = seg.xOffset - seg.kind / 2.0F - run.width / 2.0F;
            if (this.type == 1802) {
                x -= (seg.kind - seg.yOffset) / 2.0F;
            } else if (this.type == 259) {
                x -= item.getFontMetrics().getAscent() - seg.yOffset;
            }

            group = new DrawGroup();
            group.setTransform(new Transform(1.0F, 0.0F, 0.0F, 1.0F, x, y));
            group.getTransform().rotateAt(90.0F, new Point(0.0F, 0.0F));

            // Lifts the item by the line's spacingBefore inside the rotated group.
            item.move(new Point(0.0F, -seg.spacingBefore));

            group.add(item);
        }
        return group;
    }

    /**
     * Returns false without drawing unless the layout is auto-sized, and the result tells draw to
     * drop run spacing. Reads the last line in items, so at least one line must exist.
     */
    private boolean addLabel(DrawGroup controlPanel) {
        if (!isAutoSized()) {
            return false;
        }
        TextRun run = this.styleSet.getStyle().getTextRun();

        Color2 color = run.getColor();
        // The size is floored at 0.1 so that a zero scaled size still yields a font.
        float size = Math.max(0.1F, scaleFor(run.getSize(), this.scale));
        if (run.isBold() || run.isItalic()) {
            size *= EMPHASIS_SCALE;
        }

        TextFont font = TextFont.create(run.getFontName(), size, run.getFontStyle());

        TextMeasure seg = (TextMeasure) this.items.get(this.items.size() - 1);

        float marginLeft = (this.type == 259) ? 2.0F : 1.0F;

        float marginRight = 1.0F;
        // Edge runs whose target fontSize is 4 widen the margins by their width; the last run is
        // checked only when there are two or more, so a single run is not counted on both sides.
        if (seg.children.size() > 0) {
            ArcSegment begin = (ArcSegment) seg.children.get(0);
            if (begin.target.fontSize == 4) {
                marginLeft += begin.width;
            }
        }
        if (seg.children.size() > 1) {
            ArcSegment last = (ArcSegment) seg.children.get(seg.children.size() - 1);
            if (last.target.fontSize == 4) {
                marginRight += last.width;
            }
        }

        TextItem item = new TextItem(font, color, new Point(marginLeft, seg.xOffset - seg.spacingBefore), "", run.isItalic(), run.isBold());

        // Right edge in points: areaWidth 96 with pointScale 96 gives 72, which becomes 71 after
        // the right margin of 1.
        float offset = (this.areaWidth / pointScale) * 72.0F;
        item.setOffset(offset - marginRight);

        item.setSpacing(run.getSpacing());
        controlPanel.add(item);
        return true;
    }

    @Override
    void draw(DrawGroup controlPanel) {
        // usedWidth carries over between runs and lines, so once a fontSize 1 run has filled a
        // line, the runs after it are shifted by the width it left over.
        boolean adjustSpacing = addLabel(controlPanel);

        float usedWidth = 0.0F;
        DrawGroup group = null;

        for (int sub = 0; sub < this.items.size(); sub++) {
            TextMeasure seg = (TextMeasure) this.items.get(sub);

            // offset counts drawn runs, starting at 1 when there is a leading gap; reversed and
            // type 807/1821 positions move by padding for each run.
            int offset = hasLeadingGap() ? 1 : 0;
            // horizontal pen position along the line
            float cursor = seg.width;

            for (ArcSegment run : (ArrayList<ArcSegment>) seg.children) {
                if (run == null)
                    continue;
                float size = scaleFor(run.target.style.getSize(), this.scale);

                if (run.target.style.isBold() || run.target.style.isItalic()) {
                    size *= EMPHASIS_SCALE;
                }

                TextRun2 target = run.target;
                // fontSize 1 runs are filled: a lone space is cleared, and other text is repeated
                // as many whole times as fit in the width left after extent and 2 points. Example:
                // available 100, extent 40 and width 9 leave room 58, so 6 copies, run width 54,
                // extent 94 and usedWidth 4.
                if (target.fontSize == 1) {
                    float availableWidth = this.areaWidth / pointScale * 72.0F;
                    if (" ".equals(target.text)) {
                        target.text = "";
                    } else {
                        float remailWidth = availableWidth - 2.0F - this.extent;
                        String text = target.text;
                        target.text = "";
                        if (remailWidth > 0.0F) {
                            app.font.cff.Grid context = FontRegistry.getInstance().loadGrid(target.style.getFontName(), target.style.getFontStyle(), false);
                            float width = context.measureKerned(text, size);
                            int count = (width > 0.0F) ? (int) (remailWidth / width) : 0;
                            for (int i = 0; i < count; i++) {
                                target.text += text;
                            }
                            run.width = width * count;
                            this.extent += run.width;
                        }
                    }
                    usedWidth = availableWidth - 2.0F - this.extent;
                    if (usedWidth < 0.0F) usedWidth = 0.0F;
                    // extent is then raised to the full width and overflowed is set.
                    if (this.extent < availableWidth) {
                        this.overflowed = true;
                        this.extent = availableWidth;
                    }
                }


                Color2 color = target.style.getColor();

                int ff = target.style.getFontStyle();
                // Carriage returns become spaces; a run with no text and no spacing draws nothing
                // and does not advance offset.
                target.text = target.text.replace('\r', ' ');
                String text = target.text;
                if (text.length() == 0 && target.style.getSpacing() == 0)
                    continue;
                TextFont font = TextFont.create(target.style.getFontName(), size, ff);

                TextItem r;
                // Reversed sets mirror the run from extent, measured back from the run's right
                // end.
                if (this.styleSet.isReversed()) {
                    float pos = this.extent - (seg.width + run.x + run.width) - offset * seg.padding;
                    r = new TextItem(font, color, new Point(pos, seg.xOffset - seg.spacingBefore), text, target.style.isItalic(), target.style.isBold());
                } else {
                    float pos = seg.width + run.x;
                    if (this.type == 807 || this.type == 1821) {
                        r = new TextItem(font, color, new Point(pos + offset * seg.padding, seg.xOffset - seg.spacingBefore), text, target.style.isItalic(), target.style.isBold());
                        group = createMarker(seg, run, r);
                    } else {
                        // Other types draw at the pen, adding usedWidth except for the filled run
                        // itself; the pen then moves past the run and setOffset receives its end.
                        r = new TextItem(font, color, new Point((target.fontSize == 1) ? cursor : (cursor + usedWidth), seg.xOffset - seg.spacingBefore), text, target.style.isItalic(), target.style.isBold());
                        group = createMarker(seg, run, r);

                        cursor += run.width;
                        r.setOffset(cursor + usedWidth);
                    }
                }

                int spacing = target.style.getSpacing();

                // When a label is present, every run's spacing is 0.
                if (adjustSpacing) {
                    r.setSpacing(0);
                } else {
                    r.setSpacing(spacing);
                }

                // The unbraced if covers the whole choice between group and item, so runs with
                // fontSize 4 are positioned but never added.
                if (target.fontSize != 4)

                    if (group != null) {
                        controlPanel.add(group);
                        group = null;
                    } else {
                        controlPanel.add(r);
                    }
                offset++;
            }
        }
    }

    @Override
    protected void createLines(double[] key) {
        // Each pass builds one line as wide as the area in points less the style padding, and the
        // line is flagged as first when items is empty; the loop ends only once layoutLine has
        // consumed the runs from the style set.
        while (this.styleSet.getRuns().size() > 0) {
            TextFlow tree = new TextFlow(
                    (this.items.size() == 0), this.context, this.areaWidth / pointScale * 72.0F - this.styleSet.getPadding(), this.gap, this.styleSet, this.scale, key);

            tree.leading = this.hasLeading;
            tree.trailing = this.hasTrailing;
            tree.layoutLine();
            ListUtil.add(this.items, tree);
        }
    }

    @Override
    protected void trimRuns(StyleSet set) {
        ArrayList<TextRun2> runs = set.getRuns();
        // Applies only to wrapped text: walks back from the last run without reaching run 0,
        // removing blank fontSize 8 runs and, under alignment 259 without keepAll, fontSize 4
        // runs. It stops at the first run that does not qualify, or at a qualifying run whose
        // predecessor has fontSize 16, which is kept.
        if (set.getStyle() != null && set.getStyle().isWrapText())
            for (int j = runs.size() - 1; j > 0; j--) {
                TextRun2 run = runs.get(j);
                if ((run.fontSize == 8 && run.text != null && StringUtil.trim(run.text).length() == 0) || (run.fontSize == 4 && set.getStyle().getHorizontalAlignment() == 259 && !set.keepAll)) {
                    if (runs.get(j - 1).fontSize == 16) {
                        break;
                    }
                    runs.remove(j);
                } else {
                    break;
                }
            }
    }

    /**
     * Font sizes pass through TextMetrics.scaleSize with the layout's scale.
     */
    protected float scaleFor(double size, float scale) {
        return TextMetrics.scaleSize(size, scale);
    }
}
