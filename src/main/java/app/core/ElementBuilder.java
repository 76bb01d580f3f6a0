/*
 * Keeps a kind and a shade. For each device context it builds a KeyedValue whose third value is
 * the context's current position when the draw mode is 2, and transparent otherwise.
 */
package app.core;

final class ElementBuilder extends IdentifiedNode {
    private int kind;
    private Color2 shade;

    public ElementBuilder(int kind, Color2 shade) {
        this.kind = kind;
        this.shade = shade;
    }

    @Override
    public final Template createElement(DeviceContext context) {
        Color2 inkShade = context.getDrawMode() == 2 ? context.getCurrentPosition() : Color2.TRANSPARENT;
        return new KeyedValue(this.kind, this.shade, inkShade);
    }
}
