package app.layout2;

import app.core.Path2;

/**
 * One command of a DrawingML custom path (a:moveTo, a:lnTo, a:arcTo, a:quadBezTo, a:cubicBezTo,
 * a:close): it writes itself as XML, adds itself to a drawing path and copies itself.
 */
interface Copyable {
    /** Writes the command element. */
    void writeTo(AttributeWriter writer);

    /** Adds the command to the path, resolving its points through the render context. */
    void applyTo(ShapePathContext context, Path2 path);

    /** A copy with its own point references. */
    Copyable copy();
}
