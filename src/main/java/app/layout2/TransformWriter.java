/*
 * Writes a shape transform element with rotation, flip flags, offset and extent. For
 * RectangleShape it also writes the child offset and child extent. All coordinates are rounded to
 * integers before writing.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;

final class TransformWriter {
    static void writeTransform (String elementType, ShapeGeometry2 geom, DocxWriter emitter) {
        // A null geometry writes nothing, not even an empty element.
        if (geom==null)return;
        AttributeWriter writer = emitter.getCurrentPart();
        writer.startElement (elementType);
        writer.writeIntAttribute ("rot", MathUtil.round (geom.getTransform().getMillis()));
        int dmlFlags = geom.getFlags();
        // The flags combine flips: 1 gives flipH, 2 gives flipV, and 3 gives both. With flags 3,
        // both attributes are true; any other value leaves both false.
        boolean flipV = (dmlFlags==2 || dmlFlags==3);
        writer.writeBooleanAttribute ("flipH", (dmlFlags==1 || dmlFlags==3));
        writer.writeBooleanAttribute ("flipV", flipV);
        CoordinateWriter.writePosition2D ("a:off", MathUtil.round (geom.getLeft()),
            MathUtil.round (geom.getTop()), writer);
        CoordinateWriter.writeCenter2D ("a:ext",MathUtil.round (geom.getWidth()),
            MathUtil.round (geom.getHeight()), writer);
        RectangleShape childGeom;
        // Only a RectangleShape gets "a:chOff" and "a:chExt"; any other geometry writes just
        // "a:off" and "a:ext" before the element closes.
        if ((childGeom = Casts.tryCast (geom, RectangleShape.class)) != null) {
            CoordinateWriter.writePosition2D ("a:chOff",MathUtil.round (childGeom.getOriginX()),
                MathUtil.round (childGeom.getOriginY()), writer);
            CoordinateWriter.writeCenter2D ("a:chExt", MathUtil.round (childGeom.getScaleWidth()),
                MathUtil.round (childGeom.getScaleHeight()), writer); }
        writer.endElement(); } }
