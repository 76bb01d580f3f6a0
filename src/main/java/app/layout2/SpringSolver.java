/*
 * Base for solvers that keep a fixed factor and a SnakePath engine, built at unit scale with the
 * given offsets and one segment. Subclasses drive the engine through process, and isSettled turns
 * true once the engine's scale drops below 1.
 */
package app.layout2;

abstract class SpringSolver {
    private float factor;
    private SnakePath engine;

    protected SpringSolver(long length, int startOffset, int endOffset, float initialFactor) {
        super();
        this.factor = initialFactor;
        this.setEngine(new SnakePath(length, 1.0f, startOffset, endOffset, initialFactor));
        this.getEngine().addSegment();
    }

    public abstract void process(BitUtil bits);

    protected final void setEngine(SnakePath value) {
        this.engine = value;
    }

    public final boolean isSettled() {
        return this.getEngine().getScale() < 1;
    }

    public final float getFactor() {
        return this.factor;
    }

    public final SnakePath getEngine() {
        return this.engine;
    }
}
