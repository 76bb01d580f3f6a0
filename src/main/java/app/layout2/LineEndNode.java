package app.layout2;

/**
 * The mark that ends a line, a paragraph or a section (a formatting mark) of a laid-out page. The
 * end type picks the mark: 0 paragraph mark, 1 page break, 2 column break, 3 and 10 pilcrow, 4 cell
 * end, 5 to 8 section breaks (next page, continuous, even page, odd page), 9 end of section.
 */
final class LineEndNode extends TextRunBase {
    private final int endType;
    private final int lineMode;
    private final boolean forced;

    /**
     * @param node the span of the mark
     * @param endType the kind of end (see the class comment)
     * @param lineMode the line mode of the text the mark ends; mode 5 draws hidden marks too
     * @param forced true when the mark is always drawn, whatever the settings
     */
    LineEndNode(LayoutEntity node, int endType, int lineMode, boolean forced) {
        super(node);
        this.endType = endType;
        this.lineMode = lineMode;
        this.forced = forced;
    }

    final int getEndType() {
        return this.endType;
    }

    final int getLineMode() {
        return this.lineMode;
    }

    final boolean isForced() {
        return this.forced;
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitParagraphEnd(this);
    }
}
