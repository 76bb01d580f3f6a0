package app.core;

/** A solid metafile brush: every shape is filled with the one colour. */
final class SolidColorNode extends IdentifiedNode {
    private final Color2 color;

    public SolidColorNode(Color2 color) {
        this.color = color;
    }

    @Override
    public final Template createElement(DeviceContext context) {
        return new ColorOperator(color);
    }
}
