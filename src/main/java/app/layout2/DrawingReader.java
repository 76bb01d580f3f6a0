/*
 * Reads a drawing element and returns the group shape built from its spTree child. It returns null
 * when the current element is not a drawing, and skips every other child.
 */
package app.layout2;

final class DrawingReader extends ShapeTagHandler {
    private static final app.core.StringIndexMap2 DRAWING_ATTRS = new app.core.StringIndexMap2("spTree");

    static GroupShape readDrawing(AbstractBodyBuilder parser) {
        GroupShape result = null;
        ElementReader reader = parser.getReader();
        if (!"drawing".equals(reader.getLocalName())) {
            return null;
        }
        while (reader.readNextChild("drawing")) {
            switch (DRAWING_ATTRS.indexOf(reader.getLocalName())) {
                case 0:
                    // If several spTree children appear, each one is read and the last one is
                    // returned.
                    result = GroupShapeReader.readGroupShape(parser);
                    break;
                default:
                    skipUnsupported(reader);
                    break;
            }
        }
        return result;
    }
}
