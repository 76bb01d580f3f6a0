package app.layout2;

import app.core.OpcPart;

/**
 * Reads the headers and footers of a DOCX section: a w:headerReference or w:footerReference in
 * w:sectPr names, by its r:id, the header or footer part, whose w:hdr or w:ftr holds the
 * paragraphs and tables of the story. The package twin of HeaderFooterHandler2, which reads the
 * inline w:hdr and w:ftr of a Word 2003 XML document.
 */
final class HeaderFooterReader2 {
    private HeaderFooterReader2() {
    }

    /**
     * Reads the part the reference the reader stands on points to into a header/footer story of
     * the current section, replacing one of the same kind (w:type "default" the primary one,
     * "even" or "first"). A reference whose part is missing adds nothing. The block content goes
     * through the element handlers, as the body does; the current node is restored afterwards.
     */
    static void readHeaderReference(ScoreLayoutBase context) {
        ElementReader reader = context.getFonts();
        boolean footer = "footerReference".equals(reader.getLocalName());
        int kind = ValueConverter2.parseHeaderFooterType(reader.getAttribute("type", "default"), !footer);
        String id = reader.getAttribute("id", null);
        AbstractBodyBuilder builder = (AbstractBodyBuilder) context;
        OpcPart part = id != null ? builder.getExistingResource(builder.resolveName(id)) : null;
        ContentNode4 previous = context.getCurrentNode();
        FieldResult section = previous.getNodeType() == 2 ? (FieldResult) previous
                : (FieldResult) previous.getAncestorOfType(2);
        if (part == null || section == null) {
            return;
        }

        ContentBlock existing = section.getHeadersFooters().findById(kind);
        if (existing != null) {
            section.removeChild(existing);
        }
        ContentBlock story = new ContentBlock(context.getStyles(), kind);
        section.appendChild(story);

        SourceNode partReader = builder.pushResourceContext(id);
        context.setCurrentNode(story);
        String rootName = footer ? "ftr" : "hdr";
        while (partReader.readChildOf(rootName)) {
            ElementHandlers.getInstance().handle(builder);
        }
        context.setCurrentNode(previous);
        builder.popContext();
    }
}
