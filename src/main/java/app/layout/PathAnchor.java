package app.layout;

import app.core.Color2;

import java.util.Objects;

/**
 * The effects of a sheet view's fill (ChartSeriesBase.getElementSet, its scheduler): what was
 * passed to it as a path sink -- the stroke a path began with, the fill it ended with and the last
 * curve (the end colour, the control colour and the control value) -- and whether it is finished.
 * Two fills with effects (gradient, picture, pattern phases) are equivalent when their effects
 * hold the same content.
 */
class PathAnchor implements PathSink {

    private final ChartSeriesBase owner;

    private ColorSpec stroke;

    private ColorSpec fill;

    private Color2 curveEnd;

    private Color2 curveControl;

    private int curveValue;

    private boolean finished;

    /** The effects the sink draws with; none until set. */
    private LayoutHost state;

    private boolean disposed;

    PathAnchor(ChartSeriesBase owner) {
        this.owner = owner;
    }

    ChartSeriesBase getOwner() {
        return this.owner;
    }

    @Override
    public void beginPath(ColorSpec stroke) {
        this.stroke = stroke;
        this.finished = false;
    }

    @Override
    public void endPath(ColorSpec fill) {
        this.fill = fill;
    }

    @Override
    public void curveTo(Color2 to, Color2 control1, int control2) {
        this.curveEnd = to;
        this.curveControl = control1;
        this.curveValue = control2;
    }

    @Override
    public LayoutHost getState() {
        return this.state;
    }

    /** The paint is the fill the last path ended with. */
    @Override
    public Object getPaint() {
        return this.fill;
    }

    @Override
    public void finish() {
        this.finished = true;
    }

    boolean isFinished() {
        return this.finished;
    }

    /** Whether other holds the same stroke, fill and curve. */
    boolean contentEquals(PathAnchor other) {
        if (other == null) {
            return false;
        }
        return Objects.equals(this.stroke, other.stroke) && Objects.equals(this.fill, other.fill)
                && Objects.equals(this.curveEnd, other.curveEnd) && Objects.equals(this.curveControl, other.curveControl)
                && this.curveValue == other.curveValue;
    }

    @Override
    public void dispose() {
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.stroke = null;
        this.fill = null;
        this.state = null;
    }
}
