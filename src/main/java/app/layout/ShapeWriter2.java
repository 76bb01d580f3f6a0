/*
 * Shape writer that hands the owner's drawingTarget and the given state to its base, and forwards
 * each drawTo call unchanged to the owner's shapeOutput.
 */
package app.layout;

class ShapeWriter2 extends ShapeWriterBase {
    private PartContext owner;

    ShapeWriter2(PartContext owner, GraphicsState state) {
        super(owner.drawingTarget, state);
        this.owner = owner;
    }

    @Override  // app.layout.ShapeWriterBase
    void drawTo(CellStyle2 style, int index) {
        owner.shapeOutput.draw(style, index);
    }
}
