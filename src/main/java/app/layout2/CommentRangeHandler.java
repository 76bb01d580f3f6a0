package app.layout2;

/**
 * Reads w:commentRangeStart and w:commentRangeEnd: each becomes the marker node of the comment
 * with the same w:id (TextGroup, node type 33, where the commented text starts; Section, type 34,
 * where it ends). A marker without a valid id is dropped.
 */
final class CommentRangeHandler
{
    private CommentRangeHandler() {
    }

    static void handleStart(ScoreLayoutBase layout) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        if (!attrs.isValid()) {
            return;
        }
        layout.addContentNode(new TextGroup(layout.getStyles(), attrs.getIdValue()));
    }

    static void handleEnd(ScoreLayoutBase layout) {
        AnnotationAttributes attrs = new AnnotationAttributes(layout.getFonts());
        if (!attrs.isValid()) {
            return;
        }
        layout.addContentNode(new Section(layout.getStyles(), attrs.getIdValue()));
    }
}
