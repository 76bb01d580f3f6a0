package app.layout2;

/**
 * Writes the picture's fill style; isEmpty always reports false.
 */
final class ConstantBooleanRule extends AbstractStep {
    private PictureElement picture;

    public ConstantBooleanRule(PictureElement picture) {
        this.picture = picture;
    }

    @Override
    public final void write(DmlShape shape) {
        shape.append(ElementStyler.createFillStyle(this.picture));
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }
}
