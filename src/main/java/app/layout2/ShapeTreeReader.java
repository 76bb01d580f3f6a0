package app.layout2;

import app.core.PackedPoint;
import app.core.StringUtils3;

/**
 * Reads the user shapes of a chart: the drawing part (c:userShapes) that the chart's userShapes
 * element names by relationship id. Each cdr:relSizeAnchor or cdr:absSizeAnchor holds one shape
 * and the points it is anchored by; the shapes become children of the chart part being read (the
 * builder's current node), with depth 1 for a relative and 0 for an absolute anchor and the from
 * and to points as their two bounds values, the way ChartXmlWriter2 writes them back.
 */
final class ShapeTreeReader extends ShapeTagHandler {

    /** The switches below are positions in this list. */
    private static final app.core.StringIndexMap2 NAMES = new app.core.StringIndexMap2(
            "relSizeAnchor", "absSizeAnchor", "from", "to", "ext", "x", "y",
            "sp", "wsp", "cxnSp", "pic", "grpSp");

    private ShapeTreeReader() {
    }

    /**
     * Does nothing for an empty id or an id that names no part. The part's context is popped
     * again whatever its content.
     */
    static void readShapeTree(AbstractBodyBuilder builder, String relationshipId) {
        if (!StringUtils3.isNotEmpty(relationshipId) || !StringUtils3.isNotEmpty(builder.resolveName(relationshipId))) {
            return;
        }
        ContentNode4 chart = builder.getCurrentNode();
        builder.pushResourceContext(relationshipId);
        try {
            ElementReader reader = builder.getReader();
            if (!"userShapes".equals(reader.getLocalName())) {
                return;
            }
            while (reader.readChildOf("userShapes")) {
                switch (NAMES.indexOf(reader.getLocalName())) {
                    case 0:
                        readAnchor(builder, chart, 1);
                        break;
                    case 1:
                        readAnchor(builder, chart, 0);
                        break;
                    default:
                        skipUnexpected(reader);
                        break;
                }
            }
        } finally {
            builder.popContext();
        }
    }

    /**
     * One anchor: its from point, its to point (or the extent of an absolute anchor) and its
     * shape, read the way GroupShapeReader reads the shapes of a group.
     */
    private static void readAnchor(AbstractBodyBuilder builder, ContentNode4 chart, int depth) {
        ElementReader reader = builder.getReader();
        String anchorName = reader.getLocalName();
        long from = 0L;
        long to = 0L;
        ShapeBase shape = null;
        while (reader.readChildOf(anchorName)) {
            switch (NAMES.indexOf(reader.getLocalName())) {
                case 2:
                    from = readPoint(reader, "from");
                    break;
                case 3:
                    to = readPoint(reader, "to");
                    break;
                case 4:
                    to = PackedPoint.pack((float) reader.getDoubleAttr("cx", 0.0), (float) reader.getDoubleAttr("cy", 0.0));
                    break;
                case 7:
                case 8:
                case 9:
                    ChartPart part = ShapeParser.read(builder);
                    builder.appendNode(part);
                    shape = part;
                    break;
                case 10:
                    shape = PictureParser.parsePicture(builder);
                    break;
                case 11:
                    shape = GroupShapeReader.readGroupShape(builder);
                    break;
                default:
                    skipUnexpected(reader);
                    break;
            }
        }
        if (shape != null) {
            shape.setDepthValue(depth);
            shape.setBoundsX(from);
            shape.setBoundsY(to);
        }
    }

    /** A point of x and y children, each a fraction of the chart area: x in the low half. */
    private static long readPoint(ElementReader reader, String name) {
        float x = 0.0F;
        float y = 0.0F;
        while (reader.readChildOf(name)) {
            switch (NAMES.indexOf(reader.getLocalName())) {
                case 5:
                    x = (float) parseDouble(reader.readElementString());
                    break;
                case 6:
                    y = (float) parseDouble(reader.readElementString());
                    break;
                default:
                    skipUnexpected(reader);
                    break;
            }
        }
        return PackedPoint.pack(x, y);
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
