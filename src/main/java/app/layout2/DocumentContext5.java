package app.layout2;

/**
 * The state one OpenDocument text export shares between its part writers: the document being
 * written, the section being written (SectionWriter2 sets it, the style and name writers read
 * it), whether the writers are inside tracked-change content (RevisionWriter2 switches it; names
 * made there come from their own counters, IdFactory), the ODF version written and whether
 * LibreOffice extension markup (loext) may be written.
 */
final class DocumentContext5 {
    private final Document document;
    private final boolean version11;
    private final boolean loextEnabled;
    private FieldResult currentSection;
    private boolean inRevisionContent;

    /**
     * version11 writes ODF 1.1 (office:version "1.1") instead of 1.2.
     */
    DocumentContext5(Document document, boolean version11, boolean loextEnabled) {
        this.document = document;
        this.version11 = version11;
        this.loextEnabled = loextEnabled;
    }

    final Document getDocument() {
        return this.document;
    }

    /** Whether ODF 1.1 is written; otherwise 1.2. */
    final boolean isVersion11() {
        return this.version11;
    }

    /** Whether the loext namespace and its elements may be written. */
    final boolean isLoextEnabled() {
        return this.loextEnabled;
    }

    /** The section being written; null before the first one. */
    final FieldResult getCurrentSection() {
        return this.currentSection;
    }

    final void setCurrentSection(FieldResult section) {
        this.currentSection = section;
    }

    /** Whether the content being written is tracked-change (deleted or inserted) content. */
    final boolean isInRevisionContent() {
        return this.inRevisionContent;
    }

    final void setRevisionMode(boolean inRevisionContent) {
        this.inRevisionContent = inRevisionContent;
    }
}
