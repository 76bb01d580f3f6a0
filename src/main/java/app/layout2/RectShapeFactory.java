package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.Document;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;

final class RectShapeFactory {
    /**
     * Builds a path clipped with a transparent colour at the context's rounded size. It then adds
     * a preset rect shape with the same bounds, filled and outlined as the diagram background
     * (dgm:bg) and whole-diagram line (dgm:whole).
     */
    public static Document createRectShape(DocumentContext6 ctx) {
        var doc = new Options();
        var rect = new Rectangle(0L, ctx.getSizeRounded());
        var path = PathElement.of(rect);
        path.setClip(new ColorOperator(Color2.TRANSPARENT));
        doc.add(path);

        DmlShape shape = new DmlShape(0);
        shape.setFill(ctx.getSession().getSettings());
        shape.setGeometryFormat(ctx.getSession().getStyle());
        shape.setGeometry(GeometryParser.createPresetGeometry("rect"));
        shape.setBounds(toBounds(rect));
        shape.setDocument(ctx.getOwnerContext());

        ShapeLayout2 node = new ShapeLayout2(shape);
        doc.add(node.createView(ctx.getState()));

        return doc;
    }

    /**
     * Like createRectShape but without the path. Only the outline (the diagram's whole-diagram
     * line) is set; the fill keeps its default.
     */
    public static Document createRectOutline(DocumentContext6 ctx) {
        var rect = new Rectangle(0L, ctx.getSizeRounded());

        DmlShape shape = new DmlShape(0);
        shape.setGeometryFormat(ctx.getSession().getStyle());
        shape.setGeometry(GeometryParser.createPresetGeometry("rect"));
        shape.setBounds(toBounds(rect));
        shape.setDocument(ctx.getOwnerContext());

        ShapeLayout2 node = new ShapeLayout2(shape);
        return node.createView(ctx.getState());
    }

    private static ShapeGeometry2 toBounds(Rectangle r) {
        ShapeGeometry2 bounds = new ShapeGeometry2();
        bounds.setLeft(r.getLeft());
        bounds.setTop(r.getTop());
        bounds.setWidth(r.getWidth());
        bounds.setHeight(r.getHeight());
        return bounds;
    }
}
