/*
 * Span structure element that writes a /Lang entry only when its language is set and differs from
 * its parent's. Otherwise getLanguage reports the inherited language.
 */
package app.core;

final class SpanStructureElement extends ObjectRef {
    private String language;

    public SpanStructureElement(PdfDocument document, String language) {
        super(document, "/Span", "");
        this.language = language;
    }

    @Override
    protected final void writeAttributes(PdfWriter writer) {
        // Example: a span with en-US under a parent reporting en-US writes nothing, and with no
        // parent it writes /Lang (en-US).
        if (StringUtils3.isNotEmpty(language)
                && (getParentElement() == null
                        || !StringUtils2.equalsNullSafe(getParentElement().getLanguage(), language))) {
            writer.writeKeyValue("/Lang", StringUtils2.format("({0})", language));
        }
    }

    /** Its own language when set, otherwise the inherited one. */
    @Override
    public String getLanguage() {
        return StringUtils3.isNotEmpty(language) ? language : super.getLanguage();
    }
}
