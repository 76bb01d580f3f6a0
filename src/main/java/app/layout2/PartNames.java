package app.layout2;

/**
 * Relationship types of the parts of an Office Open XML package, in their transitional and strict
 * forms.
 */
final class PartNames {
    private PartNames() {
    }

    /**
     * The relationship type with the given id: 0 the main document part (officeDocument).
     */
    static String partName(int id, boolean strict) {
        switch (id) {
            case 0:
                return strict
                        ? "http://purl.oclc.org/ooxml/officeDocument/relationships/officeDocument"
                        : "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
            default:
                throw new IllegalArgumentException("Unknown relationship type id " + id + ".");
        }
    }
}
