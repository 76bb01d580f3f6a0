package app.layout2;

/**
 * The relationship types by which a DOCX reader finds the parts of the main document (settings,
 * styles, comments, footnotes, endnotes, theme) and the package-level task panes. A Strict Open
 * XML package names them under purl.oclc.org, a transitional one under schemas.openxmlformats.org.
 */
final class FieldHelper {
    private static final String TRANSITIONAL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String STRICT = "http://purl.oclc.org/ooxml/officeDocument/relationships/";

    private final String base;

    FieldHelper(boolean strict) {
        this.base = strict ? STRICT : TRANSITIONAL;
    }

    /** The document settings part (settings.xml). */
    final String getSettingsName() {
        return this.base + "settings";
    }

    /** The styles part (styles.xml). */
    final String getPartName() {
        return this.base + "styles";
    }

    /** The comments part (comments.xml). */
    final String getId() {
        return this.base + "comments";
    }

    /** The numbering part (numbering.xml). */
    final String getNumberingName() {
        return this.base + "numbering";
    }

    final String getFootnoteName() {
        return this.base + "footnotes";
    }

    final String getEndnoteName() {
        return this.base + "endnotes";
    }

    /** The font table part (fontTable.xml). */
    final String getFontTableName() {
        return this.base + "fontTable";
    }

    /** The theme part of the main document. */
    final String getThemePartName() {
        return this.base + "theme";
    }

    /** The theme part, looked up from the part being read. */
    final String getThemeReference() {
        return this.base + "theme";
    }

    /** The web extension task panes, a relationship of the package root. */
    final String getRoot() {
        return "http://schemas.microsoft.com/office/2011/relationships/webextensiontaskpanes";
    }
}
