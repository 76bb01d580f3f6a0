/*
 * Works out where the tick labels of one chart series go along its axis, and how much room and how
 * many slots they need. placeLabel is the main entry point. It stores a working result in the
 * mutable offset field, then measures labels with layoutFeatures and falls through tryPlace,
 * fallbackOffset or placeAlongPath, depending on the angle, the curve flag and how well the labels
 * fit. Measurements travel as packed longs: the low 32 bits are read back with
 * Float.intBitsToFloat, and the high half is read with FloatPacker.highFloat. The maxLines field
 * only shrinks over an instance's life, so call order matters: placeAlongPath lowers it, and later
 * measuring and counting calls read the lowered value.
 */
package app.layout2;

import app.core.CalendarDate;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Pattern2;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.Color2;

/**
 * Holds the series, bounds and page settings given at construction, plus two fields (offset,
 * maxLines) that the placement methods rewrite as they run.
 */
final class CffWriter {
    /**
     * Starts at 22; placeAlongPath clamps it into the range 1 to its current value, so it never
     * grows. countVisible, isUniform, maxGap and measureGroup read it.
     */
    private int maxLines = 22;
    /**
     * Padding in the same units as bounds; fallbackOffset, maxGap, tryPlace and placeLabel add or
     * subtract it.
     */
    private float margin = 182880.0F;
    /**
     * The working result of placeLabel; tryPlace overwrites it on each retry, and placeAlongPath
     * hands it back unchanged when needsFallback is true.
     */
    private float offset = 0.0F;
    private RenderContext config;
    private boolean curved;
    private ChartSeries2 scene;
    private double angle;
    private Parent pathInfo;
    private Rectangle bounds;

    CffWriter(RenderContext config, boolean curved, ChartSeries2 scene, double angle, Parent pathInfo, Rectangle bounds) {
        this.config = config;
        this.curved = curved;
        this.scene = scene;
        this.angle = angle;
        this.pathInfo = pathInfo;
        this.bounds = bounds;
    }

    /**
     * True when raw property 8 is set on the active properties; chooseSize casts that same
     * property to ClockTime.
     */
    final boolean isAngled() {
        return this.scene.getDataSource().getActive().getRawProperty(8) != null;
    }

    /**
     * Half the measured width of the sample text "iW"; placeAlongPath uses it as a per-character
     * unit, and scaleForCount uses it as a floor.
     */
    private float halfHeight() {
        return ChartTextMeasurer.measureWidth("iW", this.scene.getDataSource(), this.config) / 2.0F;
    }

    /**
     * getScale is a double, so the ratio is not truncated: 30 points on a scale of 10 gives 3,
     * which exceeds 2 and counts as dense when there are also more than 10 points.
     */
    private boolean isDense() {
        return this.hasManyFeatures() && this.scene.getAxisScale().getPoints().length / this.scene.getAxisScale().getScale() > 2;
    }

    /**
     * The checks run in order. A spatial path always needs the fallback, and a path that is not
     * curved never does after that. On a curved path, a highlighted series or a negative angle
     * needs it; otherwise the page-fraction test below decides.
     */
    private boolean needsFallback() {
        if (this.pathInfo.isSpatial()) {
            return true;
        } else if (!this.curved) {
            return false;
        } else if (this.scene.isHighlighted()) {
            return true;
        } else if (this.angle < 0.0D) {
            return true;
        } else {
            // Measures the first ranked label at the full bounds width and scales its low float by
            // the rotation rule in adjustForAngle.
            float extent = this.adjustForAngle(Float.intBitsToFloat((int) this.getEdgeRankFlagBits(true, this.bounds.getWidth())));
            float gap = this.config.getLayout().spacing * 3.0F;
            float pageSize = Float.intBitsToFloat((int) this.config.getDimensions());
            Predicate plotLayout = this.plotLayout();
            // With a manual layout, the third value is the plot area's left fraction, and 1 minus
            // the third and second values is the fraction to its right. Both fall back to 0 when
            // the plot area is laid out automatically.
            double left = plotLayout != null && plotLayout.hasThirdValue() ? plotLayout.getThirdValue() : 0.0D;
            double right = plotLayout != null && plotLayout.hasThirdValue() && plotLayout.hasSecondValue() ? 1.0D - plotLayout.getThirdValue() - plotLayout.getSecondValue() : 0.0D;
            double ratioFinite = pageSize;
            // No fallback only when the label extent fits in the left margin and three spacings
            // fit in the plot width. With left 0.1, right 0.1 and a page of 1000, extent must be
            // under 100 and the gap under 800.
            return !(extent < left * ratioFinite && gap < (1.0D - left - right) * ratioFinite);
        }
    }

    /**
     * The manual layout of the chart's plot area (c:plotArea/c:layout as fractions of the chart:
     * h, w, x, y in the first to fourth values), or null when the plot area is laid out
     * automatically.
     */
    private Predicate plotLayout() {
        ContainerNode5 chart = this.config.getOwner();
        if (chart == null || chart.getSection() == null || chart.getSection().getChartData() == null) {
            return null;
        }

        return chart.getSection().getChartData().getTableSettings();
    }

    /**
     * The length of the axis along its labels: the height of its area for a vertical axis, else
     * the width.
     */
    private float axisLength() {
        Rectangle area = this.scene.getArea();
        if (area == null) {
            return 0.0F;
        }

        return this.scene.isVertical() ? area.getHeight() : area.getWidth();
    }

    /**
     * Picks a factor from descending scale bands. Anything above 1,000,000 or at most 150,000
     * gives 0, and a curved path adds 0.8 on top. For example, 600,000 lands in the band above
     * 530,000, giving 0.32, or 1.12 when curved.
     */
    private float offsetForScale(float scale) {
        float result = 0.0F;
        if (!(scale > 1000000.0F)) {
            if (scale > 800000.0F) {
                result = 0.58F;
            } else if (scale > 745000.0F) {
                result = 0.26F;
            } else if (scale > 740000.0F) {
                result = 1.83F;
            } else if (scale > 702000.0F) {
                result = 0.59F;
            } else if (scale > 660000.0F) {
                result = 0.46F;
            } else if (scale > 630000.0F) {
                result = 0.55F;
            } else if (scale > 530000.0F) {
                result = 0.32F;
            } else if (scale > 515000.0F) {
                result = 0.1555F;
            } else if (scale > 490000.0F) {
                result = 0.068F;
            } else if (scale > 350000.0F) {
                result = -0.053F;
            } else if (scale > 150000.0F) {
                result = 0.018F;
            }
        }

        if (this.curved) {
            result += 0.8F;
        }

        return result;
    }

    /**
     * Only a curved, highlighted series can wrap. An axis of 1200 with 6 ticks gives 200 per tick,
     * so an edge label 170 high gives 0.85, which is over 5/6 and wraps.
     */
    private boolean shouldWrap(float edgeHeight) {
        return this.curved && this.scene.isHighlighted() && edgeHeight / (this.axisLength() / this.scene.getAxisScale().getTicks().length) > 0.8333333F;
    }

    /**
     * The factor multiplies the font height. Percent series use fixed factors; otherwise spatial
     * paths take a scale-based factor from offsetForScale(limit), and non-spatial paths take 0.
     */
    private float extraOffset(float limit) {
        float factor;
        if (this.pathInfo.isSpatial()) {
            factor = this.scene.isPercent() ? (this.curved ? 2.1F : 1.3F) : this.offsetForScale(limit);
        } else {
            factor = this.scene.isPercent() ? (this.curved ? 0.36F : 1.06F) : 0.0F;
        }

        return this.scene.getFontHeight() * factor;
    }

    /**
     * Applies only on a curved path whose first point is not zero. It spreads the bounds width
     * over count/extra label slots, divides by the line height, and passes 1.4142 with that
     * density to MathUtil.isWithin.
     */
    private boolean isCrowded(float extra) {
        if (this.curved && !this.scene.getAxisScale().getPoints()[0].isZero()) {
            int count = this.countVisible();
            float density = this.bounds.getWidth() / (count / extra) / ChartTextMeasurer.lineHeight(this.scene.getDataSource(), this.config);
            return MathUtil.isWithin(1.4142F, density);
        } else {
            return false;
        }
    }

    /**
     * Caps the measured width at the available width and adds a fixed pad of 2116.6667 before
     * asking IntervalFit how many slots of size limit it takes.
     */
    private int clampOffset(float measured, float limit) {
        return IntervalFit.slotsNeeded(limit, Math.min(ChartTextMeasurer.availableWidth(this.scene.getDataSource(), this.config), measured) + 2116.6667F);
    }

    /**
     * Strings equal under equalsNullSafe match at once. Otherwise the lengths, the count of chunks
     * split after each whitespace character, and each chunk's length must all agree. Without
     * merge, "Jan 2020" and "Feb 2021" therefore match. With merge, chunks that match \w are also
     * compared with their digits removed.
     */
    private static boolean isSimilarText(String a, String b, boolean merge) {
        if (StringUtils2.equalsNullSafe(a, b)) return true;
        if (a.length() != b.length()) return false;
        Pattern2 splitter = new Pattern2("(?<=\\s)");
        String[] chunksA = splitter.split(a);
        String[] chunksB = splitter.split(b);
        if (chunksA.length != chunksB.length) return false;
        for (int i = 0; i < chunksA.length; i++) {
            String chunkA = chunksA[i], chunkB = chunksB[i];
            if (chunkA.length() != chunkB.length()) return false;
            if (merge && Pattern2.matchesPattern(chunkA, "\\w")) {
                String lettersA = Pattern2.replaceAll(chunkA, "\\d", "");
                String lettersB = Pattern2.replaceAll(chunkB, "\\d", "");
                if (!StringUtils2.equalsNullSafe(lettersA, lettersB)) return false;
            }
        }
        return true;
    }

    /**
     * A highlighted series with a scale over 2 grows the size by 19 percent (twice 0.095), so 1000
     * becomes 1190. Otherwise a size above maxSize is capped at maxGap.
     */
    private int adjustedSize(long bits, float maxSize) {
        int sizeBits = (int)bits;
        float threshold = Float.intBitsToFloat(sizeBits) * 0.095F;
        float adjusted = this.scene.isHighlighted() && this.scene.getAxisScale().getScale() > 2.0D
            ? Float.intBitsToFloat(sizeBits) + threshold * 2.0F
            : (Float.intBitsToFloat(sizeBits) > maxSize ? Math.min(Float.intBitsToFloat(sizeBits), this.maxGap()) : Float.intBitsToFloat(sizeBits));
        return IntervalFit.slotsNeeded(maxSize, adjusted);
    }

    /**
     * The angle comes from the series time offset. A positive angle takes the larger of size times
     * |cos| and one line height; otherwise the line height is divided by |sin|, or left as is when
     * the sine is near zero.
     */
    private int fitLength(long bits, float maxSize) {
        float lineHeight = ChartTextMeasurer.lineHeight(this.scene.getDataSource(), this.config);
        double radians = MathUtil.toRadians(this.scene.getTimeOffset());
        float radSin = (float) Math.abs(Math.sin(radians));
        float cosHeight = (float) Math.abs(Math.cos(radians));
        float adjusted;
        if (this.scene.getTimeOffset() > 0.0D) {
            adjusted = Math.max(Float.intBitsToFloat((int)bits) * cosHeight, lineHeight);
        } else {
            adjusted = MathUtil.isNearZero(radSin) ? lineHeight : lineHeight / radSin;
        }

        double ratio = (adjusted - maxSize) / maxSize;
        // An overshoot under 10 percent still counts as one slot: maxSize 100 with an adjusted
        // size of 105 gives a ratio of 0.05 and returns 1.
        if (ratio > 0.0D && ratio < 0.1D) return 1;
        return IntervalFit.slotsNeeded(maxSize, adjusted);
    }

    /**
     * Tries progressively wider offsets and returns true at the first one that fits, leaving the
     * offset that fitted in the offset field. When nothing fits, it returns false with offset at
     * the last value tried.
     */
    private boolean tryPlace(long bits, float limit, float current) {
        float extra = this.extraOffset(limit);
        int h = (int)bits;
        if (MathUtil.isWithin(Float.intBitsToFloat(h) + extra, limit)) {
            return true;
        }
        // Widens the limit by twice 91440. The label size is then capped at this value and
        // measured again before wider steps are taken.
        float widened = limit + 91440.0F + 91440.0F;
        float capped = Math.min(Float.intBitsToFloat(h), widened);
        long cappedPacked = this.layoutFeatures(capped, false, this.scene, current);
        if (MathUtil.isWithin(Float.intBitsToFloat((int)cappedPacked) + extra, limit)) {
            this.offset = capped;
            return true;
        } else {
            int count = this.countVisible();
            // If every visible label laid end to end at its full size plus extra stays under
            // current, the set fits without changing offset.
            float total = count * (Float.intBitsToFloat(h) + extra);
            if (total < current) {
                return true;
            } else {
                this.offset = widened;
                long packed = this.layoutFeatures(widened, false, this.scene, current);
                // Uniform or labelled series get no extra tolerance; other series are allowed
                // 43500 past the limit at the widened offset.
                float extraMargin = this.isUniform() || this.scene.isLabelled() ? 0.0F : 43500.0F;
                float marginLimit = limit + extraMargin;
                if (MathUtil.isWithin(Float.intBitsToFloat((int)packed) + extra, marginLimit)) {
                    return true;
                } else {
                    // The last attempt sets the offset to two spacings past the limit and checks
                    // the fit against the plain limit.
                    this.offset = this.config.getLayout().spacing * 2.0F + limit;
                    long finalPacked = this.layoutFeatures(this.offset, false, this.scene, current);
                    return MathUtil.isWithin(Float.intBitsToFloat((int)finalPacked) + extra, limit);
                }
            }
        }
    }

    /**
     * Re-measures at maxSize (with spacing when needsSpacing holds) and keeps the smaller low
     * float of the two measurements. A horizontal axis adds half of it to 1.25 spacings, so
     * spacing 100 and combined 300 give 275. A vertical axis adds half of any excess over inner,
     * unless isSingleLabelCase holds and that excess is not near zero.
     */
    private float computeBaseOffset(long bits, float maxSize, float inner, float available) {
        long lastBits = this.layoutFeatures(maxSize, this.needsSpacing(), this.scene, available);
        float combined = Math.min(Float.intBitsToFloat((int)bits), Float.intBitsToFloat((int)lastBits));
        float base = this.config.getLayout().spacing * 1.25F;
        if (this.scene.isVertical()) {
            float remainder = Math.max(0.0F, (combined - inner) / 2.0F);
            if (MathUtil.isNearZero(remainder) || !this.isSingleLabelCase()) {
                base += remainder;
            }
        } else {
            base += combined / 2.0F;
        }

        return base;
    }

    /**
     * More points give a smaller factor, and 26 or fewer keep 1.0. For example, 40 points give
     * 0.17, so a width of 1000 yields 170, unless halfHeight is larger.
     */
    private float scaleForCount(ChartSeries2 series, float width) {
        int count = series.getAxisScale().getPoints().length;
        float factor = count > 200 ? 0.06F : (count > 99 ? 0.106F : (count > 66 ? 0.12F : (count > 50 ? 0.15F : (count > 36 ? 0.17F : (count > 35 ? 0.186F : (count > 34 ? 0.2F : (count > 33 ? 0.21F : (count > 28 ? 0.22F : (count > 26 ? 0.24F : 1.0F)))))))));
        return Math.max(this.halfHeight(), width * factor);
    }

    /**
     * For an angle inside (0, 90), the offset applies only when reversal and textUp differ; for
     * any other angle, only when they agree. Otherwise the result is 0.
     */
    private float baseOffsetForAngle(boolean textUp, long limit, double chart, float y) {
        float offset = Float.intBitsToFloat((int)limit) - (this.scene.isVertical() ? y / 2.0F : 0.0F);
        return chart > 0.0D && chart < 90.0D
            ? (this.scene.isReversed() != textUp ? offset : 0.0F)
            : (this.scene.isReversed() == textUp ? offset : 0.0F);
    }

    /**
     * Returns maxLines unchanged for empty or already fitting text; otherwise it returns a
     * character count for the cut text. The cut must fit within maxWidth minus a reserve made of a
     * pad for invisible series and 1.21 spacings on curved paths.
     */
    private int trimLabel(String text, int maxLines, SectionState2 context, float maxWidth, ChartSeries2 series) {
        if (StringUtils2.isEmpty(text)) return maxLines;
        if (this.fitsWithin(text, context, maxWidth, series)) return maxLines;
        int lines = text.length();
        float pad = series.isVisible() ? 0.0F : CoordinateCodec.defaultOffset(7);
        float reserve = pad + (this.curved ? 1.21F * this.config.getLayout().spacing : 0.0F);

        // cut back to the last space or hyphen until the text fits
        while (lines > 1) {
            String trimmed = StringUtils2.stripRepeatedChar(text, '-');
            // The cut point is just after the last hyphen or at the last space, whichever is
            // later; with neither, the text loses one character per pass.
            int p = Math.max(trimmed.lastIndexOf(' '), trimmed.lastIndexOf('-') + 1);
            if (p > 0) lines = p; else lines--;
            text = trimmed.substring(0, lines + 0);
            float w = ChartTextMeasurer.measureWidth(text, context, this.config);
            if (w < maxWidth - reserve) break;
        }
        return lines;
    }

    /**
     * Builds a label for each non-null slot and keeps the largest width and height. For polar
     * labels, the running height loses the active top and bottom insets after each label. All-null
     * slots pack two zeros.
     */
    private long measureGroup(NumericValue2[] labels, float limit, boolean spaced, ChartSeries2 series, float available) {
        float maxW = 0.0F, maxH = 0.0F;

        for (int i = 0; i < 3; i++) {
            NumericValue2 label = labels[i];
            if (label != null) {
                BoxLayout box = this.buildLabel(label, limit, spaced, 0.0F, available, this.maxLines, series);
                maxW = Math.max(box.getBounds().getWidth(), maxW);
                maxH = Math.max(box.getBounds().getHeight(), maxH);
                if (this.isPolarLabel()) maxH -= series.getDataSource().getActive().getTopInsetEmu() + series.getDataSource().getActive().getBottomInsetEmu();
            }
        }
        return FloatPacker.pack(maxW, maxH);
    }

    /**
     * A transparent or missing colour returns the given state itself, which may be null. Otherwise
     * the colour is written into a copy (or a new state), so the caller's state is not changed.
     */
    private static SectionState2 withDirection(double chart, SectionState2 state, NamedValue data) {
        Color2 color = data == null ? Color2.TRANSPARENT : ColorLookup.pickColor(chart, data.getValue());
        if (color.isTransparent()) return state;
        SectionState2 copy = state == null ? new SectionState2() : state.copy();
        Color3 converted = Color3.fromColor(color);
        ChartTextMeasurer.runPropertiesOf(copy).setFrameSpec(new WrapperNode(converted));
        return copy;
    }

    /**
     * Returns a single-line form of the item's text only for a zero item on an undeleted percent
     * series with polar text, raw property 13 set, vertical type 0, unit scale, and text wider
     * than maxW. Otherwise it returns "", and buildLabel falls back to the item's own text.
     */
    private String prefixFor(NumericValue2 item, ChartSeries2 series, float maxW) {
        if (!series.isDeleted() && series.isPercent() && item.isZero()) {
            boolean hasTransform = this.isAngled() && !MathUtil.isZero(series.getTimeOffset());
            boolean mark = series.getDataSource().getActive().getRawProperty(13) != null;
            boolean mark2 = series.getDataSource().getActive().getVerticalType() == 0;
            boolean unitScale = MathUtil.isClose(1.0D, series.getAxisScale().getScale());
            float idealW = ChartTextMeasurer.measureWidth(item.toText(), series.getDataSource(), this.config);
            if (hasTransform && mark && mark2 && unitScale && idealW > maxW) return ChartTextMeasurer.singleLine(item.toText());
        }
        return "";
    }

    /**
     * Decides between the -45 and -90 rotations in placeLabel. A non-percent series shorter than
     * 87 percent of the available width never prefers the shorter one. A low high float, or a
     * labelled series whose high float exceeds the width, does. Anything else is left to
     * isCrowded.
     */
    private boolean preferShorter(float s, long boundsBits, float extra) {
        float width = ChartTextMeasurer.availableWidth(this.scene.getDataSource(), this.config);
        if (!this.scene.isPercent() && s < width * 0.87F) return false;
        if (FloatPacker.highFloat(boundsBits) < (this.scene.isLabelled() ? 0.59F : 0.55F) * s) return true;
        if (this.scene.isLabelled() && FloatPacker.highFloat(boundsBits) > width) return true;
        return this.isCrowded(extra);
    }

    /**
     * For curved angled text, the text must fit in the page height below the bounds top less a
     * scaled 1.5, unless the bounds are taller than about half the page. It must also contain
     * whitespace or fit the bounds height. Any other non-zero time offset counts as fitting
     * without measuring.
     */
    private boolean fitsWithin(String text, SectionState2 context, float maxW, ChartSeries2 series) {
        float width = ChartTextMeasurer.measureWidth(text, context, this.config);
        if (this.curved && Formats.isAngledText(this.scene.getTimeOffset())) {
            float heightReq = ChartTextMeasurer.measureWidth(text, context, this.config);
            float horiz = CoordinateCodec.scaleValue(1.5D);
            float remaining = FloatPacker.highFloat(this.config.getDimensions()) - this.bounds.getTop() - horiz;
            boolean spaced = new Pattern2("\\s+").containsMatch(text);
            boolean fitsHeight = CoordinateCodec.scaleValue(2.5D) + heightReq < this.bounds.getHeight() && !spaced;
            boolean tall = this.bounds.getHeight() > FloatPacker.highFloat(this.config.getDimensions()) / 2.0F - this.config.getLayout().spacing * 2.0F;
            return (remaining >= heightReq || tall) && (fitsHeight || spaced);
        } else {
            return !MathUtil.isZero(series.getTimeOffset()) || width < maxW;
        }
    }

    /**
     * A path that is not curved centres on maxW plus a default offset. A curved path measures
     * labels at half the page height plus margin, then adds margin to the high float and subtracts
     * a scaled 1.5.
     */
    private float fallbackOffset(float maxW) {
        if (!this.curved) {
            float horiz = CoordinateCodec.defaultOffset(9);
            return maxW / 2.0F + horiz;
        } else {
            float pageHeight = FloatPacker.highFloat(this.config.getDimensions());
            long lastBits = this.layoutFeatures(pageHeight / 2.0F + this.margin, false, this.scene, pageHeight);
            float fontH = CoordinateCodec.scaleValue(1.5D);
            return FloatPacker.highFloat(lastBits) + this.margin - fontH;
        }
    }

    /**
     * Counts points whose prefix at the current maxLines is non-empty, so the count can fall after
     * placeAlongPath lowers maxLines.
     */
    private int countVisible() {
        NumericValue2[] labels = this.scene.getAxisScale().getPoints();
        int count = 0;
        for (NumericValue2 label : labels) {
            if (StringUtils3.isNotEmpty(ChartTextRuns.labelPrefix(label, this.maxLines))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Measures only labels that differ from the previous non-empty label, then subtracts margin;
     * with no non-empty labels it returns minus margin.
     */
    private float maxGap() {
        NumericValue2[] values = this.scene.getAxisScale().getPoints();
        String previousText = "";
        float maxWidth = 0.0F;

        for (NumericValue2 label : values) {
            if (!StringUtils2.isEmpty(label.toText())) {
                // Skip similar labels
                if (!isSimilarText(label.toText(), previousText, true)) {
                    float width = TextRunFactory.measureNode(label, this.maxLines, this.scene.getDataSource(), this.config);
                    maxWidth = Math.max(maxWidth, width);
                }
                previousText = label.toText();
            }
        }

        return maxWidth - this.margin;
    }

    /**
     * Compares each non-empty prefix with the one before it, ignoring digits only through length
     * checks. An axis with zero or one non-empty prefix counts as uniform.
     */
    private boolean isUniform() {
        NumericValue2[] values = this.scene.getAxisScale().getPoints();
        String previousText = "";

        for (NumericValue2 label : values) {
            String text = ChartTextRuns.labelPrefix(label, this.maxLines);
            if (!StringUtils2.isEmpty(text)) {
                if (StringUtils3.isNotEmpty(previousText) && !isSimilarText(text, previousText, false)) {
                    return false; // Labels differ
                }
                previousText = text;
            }
        }

        return true;
    }

    /**
     * When needsFallback is false, this returns a box depth and lowers maxLines as a side effect:
     * the depth less the width of "..." is divided by halfHeight, rounded, and clamped to the
     * range 1 to maxLines.
     */
    private float placeAlongPath() {
        if (this.needsFallback()) return this.offset;

        float dotW = ChartTextMeasurer.measureWidth("...", this.scene.getDataSource(), this.config);
        float offX = this.scene.getTickSpacing() + (this.scene.isReversed() ? this.scene.getLabelDistance() : 0.0F);

        float centralW;
        if (this.curved) {
            if (this.scene.getEffectivePosition() == 0) {
                float pageHeight = FloatPacker.highFloat(this.config.getDimensions());
                centralW = pageHeight - this.bounds.getTop();
            } else {
                centralW = this.bounds.getBottom();
            }
        } else {
            centralW = this.bounds.getHeight() / 2.0F - offX;
        }

        float eyeToMargin = this.curved
            ? this.config.getLayout().spacing * 0.842F
            : this.margin + CoordinateCodec.defaultOffset(4);
        float availWidth = ChartTextMeasurer.availableWidth(this.scene.getDataSource(), this.config);

        ClockTime rotation = this.scene.getDataSource().getActive().getRotation();
        // With no positive rotation, the target is centralW times the square root of 2 (100 gives
        // about 141.4); otherwise centralW is divided by the sine of the rotation hours.
        float baseTarget = (rotation == null || !(rotation.getMinutes() > 0.0D)) ?
            (float)Math.sqrt(centralW * centralW * 2.0F) :
            centralW / (float)Math.sin(rotation.getHours());

        float boxDepth = baseTarget - availWidth + eyeToMargin;

        float guessLen = (boxDepth - dotW) / this.halfHeight();
        int maxLinesGuess = (int)DecimalMath.roundToDigits(guessLen, 0);
        this.maxLines = Math.max(1, Math.min(maxLinesGuess, this.maxLines));

        return boxDepth;
    }

    private boolean isSingleLabelCase() {
        // Needs a zero first point on a percent series at scale index 1 with size other than 1,
        // and a weekday other than 1 for the first point's value read as a day count.
        NumericValue2 first = this.scene.getAxisScale().getPoints()[0];
        return this.scene.isPercent()
            && this.scene.getAxisScale().getIndex() == 1
            && this.scene.getAxisScale().getSize() != 1
            && first.isZero()
            && CalendarDate.ofDays(this.scene.getAxisScale().getPoints()[0].asDouble()).getWeekday() != 1;
    }

    final boolean isPolarLabel() {
        return this.isAngled() && !MathUtil.isZero(this.scene.getTimeOffset());
    }

    final boolean hasManyFeatures() {
        return this.scene.getAxisScale().getPoints().length > 10;
    }

    final boolean shouldCheckAngle() {
        return this.scene.isMarked() && !this.scene.isPercent() && (!this.isAngled() || !MathUtil.isZero(this.scene.getTimeOffset()));
    }

    final boolean needsSpacing() {
        return this.shouldCheckAngle() && this.isDense();
    }

    final float adjustForAngle(float textHeight) {
        // Rotation minutes inside (0, 90) give 1.5 times the height. A vertical axis with rotation
        // outside (-90, 0) gives 0. Every other case gives half the height.
        double rotation = this.scene.getDataSource().getActive().getRotation().getMinutes();
        if (rotation > 0.0D && rotation < 90.0D) return textHeight * 1.5F;
        if ((rotation >= 0.0D || !(rotation > -90.0D)) && this.scene.isVertical()) return 0.0F;
        return textHeight / 2.0F;
    }

    final float perpendicularOffset(float labelHeight) {
        double angle = this.scene.getTimeOffset();
        double h = this.scene.getDataSource().getActive().getRotation().getHours();

        // Starts from half the axis length times the sine of the rotation hours, then adjusts by
        // the sign of the time-offset angle. Angles of exactly 0 or ±90 and beyond ignore that
        // start and centre on half the label height.
        float vertical = (float)(this.axisLength() / 2.0F * Math.sin(h));
        if (angle > 0.0D && angle < 90.0D) vertical -= this.scene.isReversed() ? 0.0F : labelHeight;
        else if (angle < 0.0D && angle > -90.0D) {
            if (this.scene.isReversed()) vertical = -labelHeight - vertical;
        } else {
            vertical = -labelHeight / 2.0F;
        }
        return vertical;
    }

    final float placeLabel(float limit, float start, float available, float extra) {
        this.offset = start;
        // Scale option index 2 returns the start offset without measuring anything.
        if (this.scene.getAxisScale().options.getIndex() == 2) {
            return this.offset;
        } else {
            long packed = this.layoutFeatures(this.offset, false, this.scene, start);
            float edgeHeight = Float.intBitsToFloat((int)this.getEdgeRankFlagBits(true, this.offset));
            // When the available room is about two line heights, the start offset is kept.
            if (MathUtil.isWithin(available, ChartTextMeasurer.lineHeight(this.scene.getDataSource(), this.config) * 2.0F)) {
                return this.offset;
            } else if (this.isAngled()) {
                if (!MathUtil.isZero(this.scene.getTimeOffset())) {
                    // Polar text sits one spacing past the limit on spatial paths, and one margin
                    // past it otherwise.
                    float result = limit + (this.pathInfo.isSpatial() ? this.config.getLayout().spacing : this.margin);
                    return result;
                } else {
                    return Formats.isAngledText(this.scene.getTimeOffset()) ? this.fallbackOffset(available) : this.placeAlongPath();
                }
            } else {
                boolean wrap = this.shouldWrap(edgeHeight);
                // Non-angled labels first try tryPlace, unless the edge label is tall enough to
                // wrap.
                if (!wrap && this.tryPlace(packed, limit, start)) {
                    return this.offset;
                } else {
                    this.offset = start;
                    // After a failed tryPlace, the start offset is kept unless the packed size
                    // plus extra equals the limit by MathUtil.areEqual; the wrap case always goes
                    // on to placeAlongPath.
                    if (!MathUtil.areEqual(Float.intBitsToFloat((int)packed)
                        + this.extraOffset(limit), limit) && !wrap) {
                        return this.offset;
                    } else {
                        packed = this.layoutFeatures(this.offset = this.placeAlongPath(), false, this.scene, start);
                        boolean shorter = this.preferShorter(limit, packed, extra);
                        // Writes a rotation built from -45 or -90 times 60000 onto the series'
                        // shared active properties, so later rotation reads on that data source
                        // see it.
                        ClockTime rotation = new ClockTime((shorter ? -45.0D : -90.0D) * 60000.0D);
                        this.scene.getDataSource().getActive().setRotation(rotation);
                        if (!this.curved && this.pathInfo.isSpatial()) {
                            // Spatial paths that are not curved cap the offset at half the bounds
                            // height plus margin.
                            this.offset = Math.min(this.offset, this.bounds.getHeight() / 2.0F + this.margin);
                        }

                        return this.offset;
                    }
                }
            }
        }
    }

    final long getEdgeRankFlagBits(boolean fromStart, float width) {
        // start with the first or the last item
        int index = fromStart ? 0 : this.scene.getAxisScale().getPoints().length - 1;
        NumericValue2 item = this.scene.getAxisScale().getPoints()[index];

        // scan forward or backward until a non-zero rank is found
        if (fromStart) {
            // The body reads the point before advancing, so the first pass re-reads index 0. If no
            // point has a non-zero rank, the scan ends on the last point; the backward scan ends
            // on the first point.
            while (item.getSecondaryRank() == 0 && index < this.scene.getAxisScale().getPoints().length) {
                item = this.scene.getAxisScale().getPoints()[index];
                index++;
            }
        } else {
            while (item.getSecondaryRank() == 0 && index >= 0) {
                item = this.scene.getAxisScale().getPoints()[index];
                index--;
            }
        }

        // packed measurement for the chosen item
        int trimmed = this.trimLabel(item.toText(), this.maxLines, this.scene.getDataSource(), width, this.scene);
        return TextRunFactory.computeLength(item, width, trimmed, this.scene.getDataSource(), this.config);
    }

    final float computeAngleOffset(boolean textUp, float limit, float baseOffset, float height) {
        boolean flipped = this.scene.isReversed();
        // This flips the reversal flag when textUp is set, so the scan starts from the first point
        // when exactly one of reversal and textUp holds, and from the last point otherwise.
        if (textUp)
            if (!flipped) flipped = true;
            else flipped = false;

        // packed measurement for the first or last ranked label
        long measurement = this.getEdgeRankFlagBits(flipped, limit);
        double rotation = this.scene.getDataSource().getActive().getRotation().getMinutes();

        // Horizontal, labelled axes not rotated to ±90 use the base offset at rotation 0 and the
        // angle rule otherwise; every other case returns one spacing.
        if (!this.scene.isVertical()
            && !this.scene.hasNoLabel()
            && !MathUtil.isClose(Math.abs(rotation), 90.0D)) {
            return MathUtil.isZero(rotation)
                ? this.computeBaseOffset(measurement, limit, baseOffset, height)
                : this.baseOffsetForAngle(textUp, measurement, rotation, baseOffset);
        } else {
            return this.config.getLayout().spacing;
        }
    }

    final int chooseSize(float height, float width, long packed) {
        ClockTime rotation = (ClockTime)this.scene.getDataSource().getActive().getRawProperty(8);
        // Without rotation property 8, labelled series clamp the packed width to height slots and
        // others use line slots over width. With a non-zero rotation the packed size is adjusted
        // against height; with rotation 0 it is fitted against width.
        return rotation == null ? (this.scene.isLabelled() ? this.clampOffset(Float.intBitsToFloat((int)packed), height) : ChartTextMeasurer.slotsForLine(width, this.scene.getDataSource(), this.config)) : (!MathUtil.isZero(rotation.getMinutes()) ? this.adjustedSize(packed, height) : this.fitLength(packed, width));
    }

    /**
     * Picks up to three representative labels and measures them together. The first slot holds the
     * widest label narrower than limit. The other two hold the labels at or over limit with the
     * most words and with the widest single-line text, so one label can fill both. Empty labels
     * are skipped.
     */
    final long layoutFeatures(float limit, boolean centerHoriz, ChartSeries2 series, float availW) {
        NumericValue2[] labels = series.getAxisScale().getPoints();
        SectionState2 ctx = series.getDataSource();

        float bestSmall = 0.0f;
        float bestWords = 0.0f;
        float bestWide = 0.0f;
        NumericValue2[] chosen = new NumericValue2[3];

        for (NumericValue2 label : labels) {
            if (StringUtils2.isEmpty(label.toText())) continue;

            float width;
            Pattern2 multiline = new Pattern2(ControlChars.charCr);
            // Labels containing the carriage-return control character are measured by their widest
            // line.
            if (multiline.containsMatch(label.toText())) {
                width = ChartTextMeasurer.measureWidestLine(label.toText(), ctx, this.config, multiline);
            } else {
                width = ChartTextMeasurer.measureWidth(label.toText(), ctx, this.config);
            }

            if (width < limit) {
                if (width > bestSmall) {
                    bestSmall = width;
                    chosen[0] = label; // narrow label
                }
                continue;
            }

            String text = ChartTextMeasurer.singleLine(label.toText());
            String[] words = new Pattern2("\\s+").split(text);

            if (words.length > bestWords) {
                bestWords = words.length;
                chosen[1] = label; // most words
            }

            float wide = ChartTextMeasurer.measureWidth(text, ctx, this.config);
            if (wide > bestWide) {
                bestWide = wide;
                chosen[2] = label; // widest
            }
        }

        return this.measureGroup(chosen, limit, centerHoriz, series, availW);
    }

    /**
     * The context is colour-adjusted per item before trimming and measuring. The width becomes the
     * count-based scale of marR for spaced dense axes, the plain width for polar text on this
     * writer's own series with at most 10 points, and otherwise the larger of width and measured
     * text.
     */
    final BoxLayout buildLabel(NumericValue2 item, float width, boolean spaced, float marL, float marR, int maxLines, ChartSeries2 series) {
        // default context
        SectionState2 ctx = series.getDataSource();

        // adjust embedded color using series dataset
        ctx = withDirection(item.asDouble(), ctx, series.getDataSet());

        // optional prefix label
        String prefix = prefixFor(item, series, width);
        String text = StringUtils2.isEmpty(prefix) ? item.toText() : prefix;

        // trimmed length
        int lines = trimLabel(text, maxLines, ctx, width, series);
        float measured = ChartTextMeasurer.measureWidth(text, ctx, this.config);

        // width adjustment
        float w;
        if (spaced && this.isDense()) {
            w = this.scaleForCount(series, marR);
        } else if (series == scene && isAngled() && !MathUtil.isZero(scene.getTimeOffset()) && !hasManyFeatures()) {
            w = width;
        } else {
            w = Math.max(width, measured);
        }

        boolean advanced = true;

        return TextRunFactory.buildRun(item, w, marL, lines, ctx, series.getBasePlot(), this.config, advanced);
    }
}
