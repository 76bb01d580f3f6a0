/*
 * A step that sets a shape's fill from the given picture on each process call and never reports
 * itself finished.
 */
package app.layout2;

final class ConstantBooleanRule extends AbstractStep {
    private PictureElement picture;

    public ConstantBooleanRule(PictureElement picture) {
        this.picture = picture;
    }

    @Override
    public final void process(DmlShape shape) {
        shape.setFill(ElementStyler.createFillStyle(this.picture));
    }

    @Override
    public final boolean isFinished() {
        return false;
    }
}
