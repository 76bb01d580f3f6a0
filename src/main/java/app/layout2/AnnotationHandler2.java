/*
 * Extends the paragraph property reader with two special element names from SPECIAL_KEYS. While
 * properties are read, only "annotation" is taken, through the static comment reader. When other
 * elements are read, "annotation" is written through the style handler and "defaultFonts" fills
 * the layout's font entries from its styles.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class AnnotationHandler2 extends AbstractParagraphPropertyReader {
    private static final StringIndexMap2 SPECIAL_KEYS = new StringIndexMap2("annotation", "defaultFonts");
    private WordMarkupReader styleHandler;

    AnnotationHandler2(RunPropertiesReader runReader, HeaderFooterHandler2 handler) {
        super(runReader, handler);
    }

    @Override
    protected final boolean tryReadSpecialElement(String name, ElementReader reader, DocumentProperties spacing) {
        int index = SPECIAL_KEYS.indexOf(name);

        // Only index 0, "annotation", is taken here; "defaultFonts" and unknown names return false
        // and are left to other readers.
        if (index != 0) {
            return false;
        } else {
            WordMarkupReader.readComment(spacing, reader);
            return true;
        }
    }

    @Override
    protected final boolean readOtherElement(String name, ScoreLayoutBase layout, DocumentProperties spacing, RunSource runSource) {
        switch (SPECIAL_KEYS.indexOf(name)) {
            case 0:
                // setStyleHandler must have run before this point, because the field starts out
                // null.
                styleHandler.writeCommentContent(layout, spacing, runSource);
                return true;
            case 1:
                FontTableReader.readFontEntries(layout.getFonts(), layout.getStyles());
                return true;
            default:
                return false;
        }
    }

    final void setStyleHandler(WordMarkupReader handler) {
        styleHandler = handler;
    }
}
