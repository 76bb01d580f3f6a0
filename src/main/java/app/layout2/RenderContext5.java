package app.layout2;

import app.core.Color2;
import app.core.NodeTransform;

/**
 * One underline (or dotted outline line) drawn under neighbouring text runs of a line as a single
 * stroke (BorderRunMerger keeps it open while the runs qualify): it starts at the first run, runs
 * on to the right edge of the last run added, and its position and thickness are the averages of
 * the runs' underline metrics. Positions are in points.
 */
final class RenderContext5 {
    private final TextRunBase first;
    private final int underlineType;
    private final UnderlineMetrics metrics;
    private final float top;
    private final float start;
    private float end;
    private float baseline;
    private Color2 color;

    RenderContext5(TextRunBase run, Color2 color) {
        this.first = run;
        this.underlineType = run.getFontInfo().getWidthRaw();
        this.metrics = new UnderlineMetrics(run);
        this.top = run.getTop();
        this.start = run.getLeft();
        this.end = run.getLeft();
        this.baseline = run.getTop() + run.getAscent();
        this.color = color;
    }

    /**
     * True when the run stands on another line than the underline (its top differs), so the
     * underline cannot run on into it.
     */
    final boolean matches(TextRunBase run) {
        return run.getTop() != this.top;
    }

    /** A run of the same line continues the stroke when it has the same underline kind and colour. */
    final boolean canExtend(TextRunBase run, Color2 resolved) {
        return run.getFontInfo().getWidthRaw() == this.underlineType && Color2.equalsColor(resolved, this.color);
    }

    /** The stroke keeps to the lowest baseline of its runs. */
    final void updateRun(TextRunBase run, boolean last) {
        this.baseline = Math.max(this.baseline, run.getTop() + run.getAscent());
        if (last) {
            this.end = Math.max(this.end, run.getRight());
        }
    }

    final void extendRun(TextRunBase run, Color2 resolved) {
        this.end = Math.max(this.end, run.getRight());
        this.color = resolved;
    }

    /**
     * Adds the run's metrics to the averages and widens the stroke over it; runs of another
     * underline kind (key 140, not part of this stroke) are left out.
     */
    final void addRun(TextRunBase run) {
        if (run.getFontInfo().getWidthRaw() != this.underlineType && !run.isSymbolic()) {
            return;
        }
        this.metrics.addSpan(run);
        this.end = Math.max(this.end, run.getRight());
    }

    /**
     * Draws the stroke; with includeRun it reaches to the right edge of the given run, else it
     * ends where the runs added so far end.
     */
    final void closeRun(TextRunBase run, boolean includeRun, Painter painter) {
        if (includeRun) {
            this.end = Math.max(this.end, run.getRight());
        }
        if (this.end <= this.start) {
            return;
        }
        new UnderlineRenderer(this, this.first.getFontInfo(), this.color, this.color,
                PageRenderer.backgroundOf(this.first), this.start, this.end).paint(painter);
    }

    final float getBaseline() {
        return this.baseline;
    }

    /** The averaged underline metrics of the runs added so far. */
    final Metrics getMetrics() {
        return new Metrics(this.metrics.getAverageWidth(), this.metrics.getAverageThickness(), this.metrics.getAverageOffsets());
    }

    /** The path transform of the stroke: none, text underlines are drawn in the page's space. */
    final NodeTransform getPathTransform() {
        return null;
    }

    /** Underline position below the baseline, thickness, and the two offsets of a double line. */
    static final class Metrics {
        private final float offset;
        private final float thickness;
        private final float[] offsets;

        Metrics(float offset, float thickness, float[] offsets) {
            this.offset = offset;
            this.thickness = thickness;
            this.offsets = offsets;
        }

        final float getOffset() {
            return this.offset;
        }

        final float getThickness() {
            return this.thickness;
        }

        final float[] getOffsets() {
            return this.offsets;
        }
    }
}
