package app.layout2;

import app.core.TokenReader;

/**
 * Reads office:automatic-styles of an ODF part (content.xml, or the chart/form part that has its
 * own): the styles, list styles and data styles the part's content names.
 */
final class StylesReader {
    private StylesReader() {
    }

    /**
     * Each child goes to the handlers shared with office:styles (StyleImporter.importStyleElement,
     * in automatic mode); what they do not take is skipped. The event dispatcher of the body being
     * read (null for a part without one) is not needed by the style handlers.
     */
    static void readAutomaticStyles(OdtImportContext context, ShapeEventDispatcher events) {
        TokenReader reader = context.getCurrentElement();
        while (reader.readChildOf("automatic-styles")) {
            if (!StyleImporter.importStyleElement(context, true)) {
                reader.skip();
            }
        }
    }
}
