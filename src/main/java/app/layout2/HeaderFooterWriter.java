package app.layout2;

/**
 * Writes the document-level note separator stories of an RTF file, which come after the document
 * formatting and before the first section: \ftnsep, \ftnsepc and \ftncn for footnotes, \aftnsep,
 * \aftnsepc and \aftncn for endnotes (the document's state map holds them at 0 to 5, as the DOCX
 * settings reader stores them). Each story is written by the document visitor itself; the
 * separators are written as they are, so nothing goes to the warnings.
 */
final class HeaderFooterWriter {
    private HeaderFooterWriter() {
    }

    private static final String[] DESTINATIONS = {
        "\\*\\ftnsep", "\\*\\ftnsepc", "\\*\\ftncn", "\\*\\aftnsep", "\\*\\aftnsepc", "\\*\\aftncn" };

    static void writeHeaderFooters(ConversionContext ctx, EventHandler warnings) {
        ElementMap2 separators = ctx.getDocumentModel().getStateMap();
        RtfWriter2 writer = ctx.getFontMapper();
        for (int i = 0; i < DESTINATIONS.length; i++) {
            SingleNodeHolder story = separators.getElement(i);
            if (story == null || !story.hasChildNodes()) {
                continue;
            }
            writer.endLine();
            writer.beginDestination(DESTINATIONS[i]);
            story.accept(ctx.getWriter());
            writer.endDestination();
        }
    }
}
