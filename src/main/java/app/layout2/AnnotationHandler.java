/*
 * Handles the one extra keyword, "annotation", for the TcPrParser hook. On a match it writes
 * annotation runs into the shape properties through WordMarkupReader and returns true; any other
 * string returns false.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class AnnotationHandler extends TcPrParser {
    private static final StringIndexMap2 keywordIndex;

    AnnotationHandler(final AbstractMatcher parityCounter) {
        super(parityCounter);
    }

    @Override
    protected final boolean parseExtra(final String str, final ScoreLayoutBase scoreLayoutBase, final ShapeProps shapeProps) {
        if (AnnotationHandler.keywordIndex.indexOf(str) != 0) {
            return false;
        }
        WordMarkupReader.writeAnnotationRuns(shapeProps, scoreLayoutBase);
        return true;
    }

    static {
        keywordIndex = new StringIndexMap2("annotation");
    }
}
