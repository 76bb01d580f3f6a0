/*
 * The helpers report unexpected tags, unsupported tags and ignored shapes through the reader's
 * error channel, and map a shape element's local name to a numeric shape kind. The skip helpers
 * report first and then call reportImportError.
 */
package app.layout2;

// Utility methods for parsing Drawing/Shape nodes.
class ShapeTagHandler
{
    private static final app.core.StringIndexMap2 SHAPE_TAGS = new app.core.StringIndexMap2(
        "sp", "wsp", "cxnSp", "lockedCanvas", "wpc", "grpSp",
        "wgp", "spTree", "chart", "relIds", "pic", "graphicFrame"
    );

    protected static void unexpectedTag(ElementReader reader) {
        // Unexpected tags and ignored shapes use code 16777216, unsupported tags code 1, all with
        // level 2.
        reader.reportError(16777216, 2, app.core.StringUtils2.format("Tag or attribute with name \'{0}\' is unexpected.", reader.getLocalName()));
    }

    private static void unsupportedTag(ElementReader reader) {
        reader.reportError(1, 2, app.core.StringUtils2.format("Tag with name \'{0}\' is not supported.", reader.getLocalName()));
    }

    protected static void skipUnexpected(ElementReader reader) {
        ShapeTagHandler.unexpectedTag(reader);
        reader.reportImportError();
    }

    protected static void skipUnsupported(ElementReader reader) {
        ShapeTagHandler.unsupportedTag(reader);
        reader.reportImportError();
    }

    /**
     * Maps by position in SHAPE_TAGS, and the result does not follow that order. For example, sp
     * gives 0, wsp (index 1) gives 8 and pic (index 10) gives 2; any other name throws
     * IllegalArgumentException.
     */
    protected static int tagId(String s) {
        switch(SHAPE_TAGS.indexOf(s)) {
        case 0:
            return 0;
        case 1:
            return 8;
        case 2:
            return 1;
        case 3:
            return 5;
        case 4:
            return 10;
        case 5:
            return 3;
        case 6:
            return 9;
        case 7:
            return 4;
        case 8:
            return 6;
        case 9:
            return 7;
        case 10:
            return 2;
        case 11:
            return 12;
        default: {
                throw new IllegalArgumentException("Unexpected tag name");
            }
        }
    }

    protected static void ignoreShape(ElementReader reader, String s) {
        reader.reportError(16777216, 2, app.core.StringUtils2.format("Shape is ignored due to: {0}", s));
    }
}
