package app.layout2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * What the VML shape writer needs to know about the shapes of the document being written: the
 * shapes by id (for mso-next-textbox), the anchor types that always get a v:textbox, whether shape
 * names are left out of the ids, and the z-index of a shape.
 */
final class ShapeExportTable {
    /** When true, shapes are identified by their escaped names only, never by their own names. */
    boolean ignoreShapeNames;

    /** Anchor types whose shapes get a (possibly empty) v:textbox even without a text frame. */
    final HashSet<Integer> textboxAnchorTypes = new HashSet<Integer>();

    /** Every shape (node type 18) and group shape (17) of the document, keyed by shape id. */
    final HashMap<Integer, ShapeBase> shapesById = new HashMap<Integer, ShapeBase>();

    ShapeExportTable(DocumentNode2 document) {
        if (document != null) {
            addShapes(document.getChildNodes(18, true));
            addShapes(document.getChildNodes(17, true));
        }
    }

    private void addShapes(NodeCollection shapes) {
        for (Object node : shapes) {
            ShapeBase shape = (ShapeBase) node;
            shapesById.put(shape.getShapeId(), shape);
        }
    }

    /** The VML z-index is the shape's z-order. */
    int getZIndex(ShapeBase shape) {
        return shape.getZOrder();
    }
}
