/*
 * Reads a drawing transform element into geometry: xfrm or txXfrm into a ShapeGeometry2, or xfrm
 * into a RectangleShape for groups. Each static entry point returns null for other element names.
 * It reads flip and rotation attributes from the element itself, then walks the children, taking
 * ext as width and height and off as left and top. Groups also take chExt as scale and chOff as
 * origin, and unknown children are skipped through ShapeTagHandler.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class TransformReader
extends ShapeTagHandler {
    /**
     * Indexes 0 to 3 drive the switch cases in both body readers.
     */
    private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2("ext", "off", "chExt", "chOff");
    private ElementReader reader;
    private NumberingState context;

    private TransformReader(ElementReader reader, NumberingState context) {
        this.reader = reader;
        this.context = context;
    }

    static ShapeGeometry2 readShapeTransform(ElementReader reader, NumberingState context) {
        ShapeGeometry2 res;
        if (!"xfrm".equals(reader.getName()) && !"txXfrm".equals(reader.getName())) {
            res = null;
        }
        else {
            TransformReader transform = new TransformReader(reader, context);
            ShapeGeometry2 shape = new ShapeGeometry2();
            transform.readShapeBody(shape);
            res = shape;
        }
        return res;
    }

    static RectangleShape readGroupTransform(ElementReader reader, NumberingState context) {
        RectangleShape res;
        if (!"xfrm".equals(reader.getName())) {
            res = null;
        }
        else {
            TransformReader transform = new TransformReader(reader, context);
            RectangleShape rect = new RectangleShape();
            transform.readGroupBody(rect);
            res = rect;
        }
        return res;
    }

    private void readExtents(ShapeGeometry2 shape) {
        // Extents and offsets go through parseDoubleAttr with the NumberingState context, unlike
        // the plain getDoubleAttr reads of rot and chExt.
        shape.setWidth(this.reader.parseDoubleAttr("cx", this.context));
        shape.setHeight(this.reader.parseDoubleAttr("cy", this.context));
    }

    private void readOffset(ShapeGeometry2 shape) {
        shape.setLeft(this.reader.parseDoubleAttr("x", this.context));
        shape.setTop(this.reader.parseDoubleAttr("y", this.context));
    }

    private void readFlips(ShapeGeometry2 shape) {
        // Both flags default to false. With both set, the last call leaves flags at 3; otherwise
        // it is 1 for horizontal or 2 for vertical.
        boolean flipH = this.reader.getBooleanAttr("flipH", false);
        boolean flipV = this.reader.getBooleanAttr("flipV", false);
        if (flipH) {
            shape.setFlags(1);
        }
        if (flipV) {
            shape.setFlags(2);
        }
        if (flipH && flipV) {
            shape.setFlags(3);
        }
        // Rotation defaults to 0.0 when rot is absent.
        shape.setTransform(ClockTime.ofNormalized(this.reader.getDoubleAttr("rot", 0.0)));
    }

    private void readShapeBody(ShapeGeometry2 shape) {
        // Captures the parent name first, because getName reports the child element inside the
        // loop.
        String name = this.reader.getName();
        this.readFlips(shape);
        while (this.reader.isAtElement(name)) {
            // chExt and chOff fall to default here, so plain shapes skip child extents and
            // offsets.
            switch (ATTRIBUTE_NAMES.indexOf(this.reader.getName())) {
                case 0: {
                    this.readExtents(shape);
                    continue;
                }
                case 1: {
                    this.readOffset(shape);
                    continue;
                }
                default: {
                    ShapeTagHandler.skipUnexpected(this.reader);
                }
            }
        }
    }

    private void readGroupBody(RectangleShape shape) {
        this.readFlips(shape);
        while (this.reader.isAtElement("xfrm")) {
            switch (ATTRIBUTE_NAMES.indexOf(this.reader.getName())) {
                case 0: {
                    this.readExtents(shape);
                    continue;
                }
                case 1: {
                    this.readOffset(shape);
                    continue;
                }
                case 2: {
                    // chExt values are stored raw, with a 0.0 default.
                    shape.setScaleWidth(this.reader.getDoubleAttr("cx", 0.0));
                    shape.setScaleHeight(this.reader.getDoubleAttr("cy", 0.0));
                    continue;
                }
                case 3: {
                    shape.setOriginX(this.reader.parseDoubleAttr("x", this.context));
                    shape.setOriginY(this.reader.parseDoubleAttr("y", this.context));
                    continue;
                }
                default: {
                    ShapeTagHandler.skipUnexpected(this.reader);
                }
            }
        }
    }
}
