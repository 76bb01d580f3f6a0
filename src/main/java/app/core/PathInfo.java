package app.core;

/**
 * The draw commands of one 3-D shape, in drawing order. accept brackets the visit of the
 * commands with beginLayout and finishLayout.
 */
public final class PathInfo extends PointSequence<DrawCommand> {

    @Override
    public final void accept(ShapeVisitor visitor) {
        visitor.beginLayout(this);
        super.accept(visitor);
        visitor.finishLayout();
    }
}
