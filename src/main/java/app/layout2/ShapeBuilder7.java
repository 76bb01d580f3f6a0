/*
 * Builds the ChartProperties for a shape's outline, insets and fill from its ShapeView and
 * numbered properties, then stores or attaches them. buildShape has three cases: top-level inline
 * shapes read a LineFormat from key 4107; non-root inline shapes without key 508 get only an empty
 * geometry; all others copy values from the property table. finishShape then either stores the
 * properties as a part entry on the canvas snapshot and attaches an empty set, or attaches them
 * directly, first rewriting the snapshot's own style entry when an update is needed.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.MathUtil;

final class ShapeBuilder7 {
    /**
     * Returns an empty NullPlaceholder when key 700 is true, or when the view is a child and the
     * fill type is 1, 2 or 3. Otherwise it creates the fill for that type with shape as its
     * listener.
     */
    private static LayoutBox3 buildDrawingProps(ShapeView view, ShapeBase shape) {
        int fillType = (Integer) ShapePropertyFactory.fetchValue(view, true);
        LayoutBox3 geom = new NullPlaceholder();
        boolean isChart = (Boolean) view.getShape().getProperty(700);
        boolean needClip = fillType == 3 || fillType == 2 || fillType == 1;
        if (isChart || view.isChild() && needClip) {
            return geom;
        }
        LayoutBox3 fill = ShapePropertyFactory.createFillByType(view, fillType);
        fill.setListener(shape);
        return fill;
    }

    /**
     * Without a line format, or with an effective width of zero, the result has only an empty
     * geometry. Otherwise it gets the width, a mapped dash type, a Color3 from the line's red,
     * green and blue, style 1, angle 8.0 and empty glow and effect.
     */
    private static ChartProperties buildPictureShape(ShapeView view, ShapeBase shape) {
        ChartProperties brush = new ChartProperties();
        brush.setGeometry(new NullPlaceholder());
        LineFormat lineFormat = (LineFormat) view.getShape().getPropertyObject(4107);
        if (lineFormat == null || MathUtil.isZero(lineFormat.getEffectiveWidth())) {
            return brush;
        }
        brush.setScaleX(lineFormat.getEffectiveWidth());
        brush.setDashType(mapShapeType(lineFormat.getStyle()));
        Color2 lineColor = lineFormat.getTheme();
        Color3 shapeColor = Color3.fromMatrix(1.0, lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
        brush.setGeometry(new WrapperNode(shapeColor));
        brush.getGeometry().setListener(Casts.cast(shape, ChartPart.class));
        brush.setStyle(1);
        brush.setAngle(8.0);
        brush.setGlow(new TextContentNode());
        brush.setEffect(new ShadingStyle());
        return brush;
    }

    static ChartProperties buildShape(ShapeView view, ShapeBase shape) {
        ShapeBase shapeData = view.getShape();
        // Top-level inline shapes take the line-format path and do not read the property keys used
        // below.
        if (shapeData.isInline() && shapeData.isTopLevel()) {
            return buildPictureShape(view, shape);
        }
        ChartProperties brush = new ChartProperties();
        LayoutBox3 geom = new NullPlaceholder();
        if (!view.isRoot() && shapeData.isInline() && !((Boolean) view.getShape().getProperty(508))) {
            brush.setGeometry(geom);
            return brush;
        }
        geom = buildDrawingProps(view, shape);
        brush.storeWidth(((Integer) shapeData.getPropertyValue(459)).intValue());
        brush.setDashType((Integer) shapeData.getPropertyValue(461));
        brush.setVisible((Boolean) shapeData.getPropertyValue(505));
        brush.setWidth((Integer) shapeData.getPropertyValue(471));
        // Edge insets are set only for views that are not children, so child views get no glow or
        // effect here.
        if (!view.isChild()) {
            applyEdgeInsets(view, brush);
        }
        brush.setStyle((Integer) shapeData.getPropertyValue(470));
        int shapeCode = shapeData.getShapeCode();
        // When key 460 is absent from the table, shape codes 2, 3 and 20 are forced to style 2,
        // overriding key 470.
        if (!shapeData.getPropertyTable().containsKey(460)
                && (shapeCode == 2 || shapeCode == 3 || shapeCode == 20)) {
            brush.setStyle(2);
        }
        // Style 1 gets an angle of key 460 divided by 65536 when that key is present, else 8.0.
        // Example: 524288 / 65536 = 8.0.
        if (brush.getStyle() == 1) {
            double angle = 8.0;
            if (shapeData.getPropertyTable().containsKey(460)) {
                angle = (Integer) shapeData.getPropertyTable().get(460) / 65536.0;
            }
            brush.setAngle(angle);
        }
        ColorProperty fmt = new ColorProperty();
        fmt.setValue((Integer) shapeData.getPropertyValue(462));
        brush.setFillStyle(fmt);
        brush.setGeometry(geom);
        return brush;
    }

    /**
     * A placeholder shape receives the properties only when getLayoutFlags is 0, through a
     * CanvasSurface cast. Every other shape receives them through AbstractShapeProperties.
     */
    static void attachShape(ChartProperties brush, ShapeBase shape) {
        if (shape.isPlaceholder() && ((GroupShape) shape).getLayoutFlags() == 0) {
            ((CanvasSurface) shape.getCanvasSnapshot()).setStyle(brush);
        }
        if (!shape.isPlaceholder()) {
            ((AbstractShapeProperties) shape.getCanvasSnapshot()).setStyle(brush);
        }
    }

    static void finishShape(ChartProperties brush, ShapeBase shape, ShapeView view) {
        // Non-root inline shapes and shapes with key 508 keep their properties attached directly.
        // When an update is needed, a DmlShape snapshot first gets its existing style written as
        // the entry.
        if (!view.isRoot() && view.getShape().isInline()
                || (Boolean) view.getShape().getProperty(508)) {
            if (view.needsUpdate()) {
                AbstractShapeProperties dml = (DmlShape) Casts.cast(shape.getCanvasSnapshot(), DmlShape.class);
                if (dml != null) {
                    writeShapeEntry(dml, dml.getStyle());
                }
            }
        } else {
            writeShapeEntry(shape.getCanvasSnapshot(), brush);
            // Once the properties are stored as an entry, the shape itself is given an empty set
            // with a NullPlaceholder geometry.
            brush = new ChartProperties();
            brush.setGeometry(new NullPlaceholder());
        }
        attachShape(brush, shape);
    }

    private static void applyEdgeInsets(ShapeView view, ChartProperties brush) {
        TextContentNode glow = new TextContentNode();
        ShadingStyle fillStyle = new ShadingStyle();
        ShapeBase shape = view.getShape();
        int tbGap = (Integer) shape.getPropertyValue(464);
        int rlGap = (Integer) shape.getPropertyValue(467);
        int lrGap = (Integer) shape.getPropertyValue(466);
        int rbGap = (Integer) shape.getPropertyValue(465);
        int btGap = (Integer) shape.getPropertyValue(469);
        int blGap = (Integer) shape.getPropertyValue(468);
        int shapeCode = shape.getShapeCode();
        // Normally keys 464, 467 and 466 go to glow and keys 465, 469 and 468 to the effect, each
        // in value, width and unit order. Callout shapes other than codes 178 to 181 swap the two
        // groups.
        if (!shape.isCalloutShape()
                || shapeCode == 178 || shapeCode == 179
                || shapeCode == 180 || shapeCode == 181) {
            glow.setValueType(tbGap);
            glow.setWidthType(rlGap);
            glow.setUnitType(lrGap);
            fillStyle.setValueType(rbGap);
            fillStyle.setWidthType(btGap);
            fillStyle.setUnitType(blGap);
        } else {
            glow.setValueType(rbGap);
            glow.setWidthType(btGap);
            glow.setUnitType(blGap);
            fillStyle.setValueType(tbGap);
            fillStyle.setWidthType(rlGap);
            fillStyle.setUnitType(lrGap);
        }
        brush.setGlow(glow);
        brush.setEffect(fillStyle);
    }

    /**
     * Wraps the properties in a DocumentPart with a fixed identifier and stores it through
     * putEntry. owner must be a RenderState2, or the cast throws ClassCastException.
     */
    private static void writeShapeEntry(ItemHolder owner, ChartProperties brush) {
        DocumentPart part = new DocumentPart("{91240B29-F687-4F45-9708-019B960494DF}", null);
        part.setStyles(brush);
        ShapePropertyFactory.putEntry((RenderState2) owner, part);
    }

    /**
     * Maps line styles 3 and 21 to 1, 15 to 2, 14 to 3, and 10 and 16 to 4; any other style gives
     * 0.
     */
    private static int mapShapeType(int i) {
        switch (i) {
            case 3:
                return 1;
            case 15:
                return 2;
            case 14:
                return 3;
            case 21:
                return 1;
            case 10:
                return 4;
            case 16:
                return 4;
            default:
                return 0;
        }
    }
}
