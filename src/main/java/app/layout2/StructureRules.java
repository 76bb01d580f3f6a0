package app.layout2;

/**
 * Load-time repairs of the node structure: the containers that must end with a paragraph get one.
 */
final class StructureRules {

    private StructureRules() {
    }

    /**
     * Makes a converted document well formed: it gets a section when it has none, and every
     * section gets a body that ends with a paragraph (FieldResult.ensureMinimum).
     */
    static void ensureSections(Document document) {
        if (document.getFirstSection() == null) {
            document.appendChild(new FieldResult(document));
        }
        for (FieldResult section : document.getSections()) {
            section.ensureMinimum();
        }
    }

    /**
     * A table cell must end with a paragraph: appends an empty one when the cell's last block is
     * not a paragraph (node type 8) or the cell is empty.
     */
    static void ensureLastParagraph(PropertyElement cell) {
        Node2 last = cell.getLastChild();
        if (last == null || last.getNodeType() != 8) {
            cell.appendChild(new StyledBox(cell.getDocument()));
        }
    }
}
