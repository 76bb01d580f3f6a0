package app.layout2;

/**
 * Writes ODF section elements for the sections of a document.
 */
final class SectionWriter2 {

    private DocumentContext5 document;

    private OdfStyleWriter writer;

    private IdFactory styles;

    SectionWriter2(final DocumentContext5 document2, final OdfStyleWriter writer2, final IdFactory styles2) {
        document = document2;
        writer = writer2;
        styles = styles2;
    }

    /* Register the start of a section. */
    final int writeSection(final FieldResult section) {
        Document doc = document.getDocument();
        // The current section is recorded even when the method returns early below.
        document.setCurrentSection(section);

        // Suppress sections for a single section with no tracked changes.
        if (doc.getSections().getCount() <= 1 && !doc.getRangeSet().trackRevisions) {
            return 0;
        }

        if (document.isSectionPending()) {
            // Write the section formatting before opening the section.
            writer.writeSectionStyle(section);
        }

        // Write the section element if a section is open.
        if (document.isSectionOpen()) {
            OdfXmlWriter xmlWriter = document.getWriter();

            // A soft break writes an empty soft-page-break element instead of opening a section,
            // so endSection must not close anything in that case.
            if (document.isSoftBreak()) {
                xmlWriter.writeElement("text:soft-page-break", null);
            } else {
                xmlWriter.startElement("text:section");

                // Use the same style for all automatically inserted sections.
                xmlWriter.writeAttribute("text:style-name", styles.nextSectionName());
                // The section name reuses the style name.
                xmlWriter.writeAttribute("text:name", styles.nextSectionName());

                // The protected attribute is written only when the protection setting equals 2,
                // and it is the inverse of the section's editable flag.
                if (doc.getRangeSet().getProtectionType() == 2) {
                    xmlWriter.writeAttribute("text:protected", (Boolean.TRUE.equals(section.getSettings().getOrDefault(2390))) ? "false" : "true");
                }
            }
        }

        return 0;
    }

    final int endSection() {
        // Close the section if one was written.
        if (document.isSectionOpen()) {

            // Do not close the section if a section was never placed.
            Document doc = document.getDocument();
            if ((doc.getSections().getCount() > 1 || doc.getRangeSet().trackRevisions) && !document.isSoftBreak()) {
                document.getWriter().endElement();
            }
        }

        return 0;
    }

}
