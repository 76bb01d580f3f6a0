package app.layout2;

/**
 * Reads the section properties (w:sectPr) of a Word 2003 XML document. Unlike the package format
 * it keeps the headers and footers inline: w:hdr and w:ftr hold their paragraphs and tables, with
 * w:type "odd" (the primary one), "even" or "first". A formatting revision of the section comes
 * as an aml:annotation, which the markup reader reads.
 */
final class HeaderFooterHandler2 extends SectPrParser {
    private WordMarkupReader sectionHandler;

    final void setSectionHandler(WordMarkupReader handler) {
        this.sectionHandler = handler;
    }

    @Override
    protected final void readUnknown(String name, ScoreLayoutBase parent, ColumnInfo properties, boolean hasTable,
            boolean needStyle) {
        if ("hdr".equals(name) || "ftr".equals(name)) {
            // As for package documents, the stories are read only while the section has neither
            // properties nor headers and footers of its own yet.
            if (!hasTable && !needStyle) {
                processHeaderFooter(parent);
            }
        } else if ("annotation".equals(name) && this.sectionHandler != null) {
            this.sectionHandler.writeInlineContent(properties, parent);
        }
    }

    /**
     * Reads the w:hdr or w:ftr element the reader stands on into a header/footer story of the
     * current section, replacing one of the same kind. Its content goes through the body element
     * dispatcher; the current node is restored afterwards.
     */
    static void processHeaderFooter(ScoreLayoutBase context) {
        ElementReader reader = context.getFonts();
        int kind = storyKind(reader.getAttribute("type", "odd"), "ftr".equals(reader.getName()));
        ContentNode4 previous = context.getCurrentNode();
        FieldResult section = previous.getNodeType() == 2 ? (FieldResult) previous
                : (FieldResult) previous.getAncestorOfType(2);
        if (section == null) {
            reader.skip();
            return;
        }
        ContentBlock existing = section.getHeadersFooters().findById(kind);
        if (existing != null) {
            section.removeChild(existing);
        }
        ContentBlock story = new ContentBlock(context.getStyles(), kind);
        section.appendChild(story);
        context.setCurrentNode(story);
        RenderServices.getMeasureRegistry().exit(context);
        context.setCurrentNode(previous);
    }

    /**
     * The header/footer kind of a w:type: headers 1 (odd, the primary one), 0 (even) and 4
     * (first); footers 3, 2 and 5.
     */
    private static int storyKind(String type, boolean footer) {
        if ("even".equals(type)) {
            return footer ? 2 : 0;
        }
        if ("first".equals(type)) {
            return footer ? 5 : 4;
        }
        return footer ? 3 : 1;
    }
}
