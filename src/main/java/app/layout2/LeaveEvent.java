package app.layout2;

import app.core.Casts;

/**
 * Tells the listeners of a page rendering that a run of content inside a shape or text box is
 * entered or left: the layout entity (source) with its position, and the box that lays it out
 * (the cursor).
 */
final class LeaveEvent extends DetailEvent {
    final LayoutEntity source;

    LeaveEvent(LayoutEntity source) {
        super(source);
        this.source = source;
    }

    /**
     * The layout box of the entity (its session), or null for a detached entity.
     */
    final CellIterable getCursor() {
        return this.source == null ? null : this.source.getSession();
    }

    /**
     * Places the event at a packed point: x in the low 32 bits and y in the high 32 bits.
     */
    final void setOrigin(long packedPoint) {
        this.setPosition(packedPoint);
    }

    /**
     * The paragraph the entered box lays out: the paragraph mark (the last item of a paragraph
     * box, box type 32) names it. Null for any other box.
     */
    final StyledBox getParagraph() {
        CellIterable box = this.getCursor();
        if (box == null || box.getBoxType() != 32) {
            return null;
        }
        BreakElement2 mark = Casts.tryCast(((ContainerBox) box).getLastItem(), BreakElement2.class);
        return mark == null ? null : mark.getFieldRun();
    }

    /**
     * The key the structure writers of the paragraph are cached under: every part of one
     * paragraph gives the same key.
     */
    final int getKey() {
        StyledBox paragraph = this.getParagraph();
        return System.identityHashCode(paragraph != null ? (Object) paragraph : this.getCursor());
    }

    /**
     * The structure index of the paragraph: its outline level (w:outlineLvl, from the paragraph
     * or its style), so 0 to 5 are the heading levels 1 to 6 and 6 and above (9 is body text)
     * a plain paragraph.
     */
    final int getTypeCode() {
        StyledBox paragraph = this.getParagraph();
        return paragraph == null ? 9 : paragraph.resolveProperty(1280, 1);
    }

    /** Same as {@link #getTypeCode()}: the index the paragraph's structure element is made with. */
    final int getTextLength() {
        return this.getTypeCode();
    }

    /** Whether the paragraph is a list item, so it goes into a list structure. */
    final boolean isParagraph() {
        StyledBox paragraph = this.getParagraph();
        return paragraph != null && paragraph.isListItem();
    }

    /** The list level of the paragraph, 0 for the first (0 when it is no list item). */
    final int getLevel() {
        StyledBox paragraph = this.getParagraph();
        return paragraph != null && paragraph.isListItem() ? paragraph.getListFormat().getLevel() : 0;
    }

    /**
     * The number format (w:numFmt code) of the paragraph's list level, which picks the list
     * numbering of the structure: 0 decimal, 1 and 2 roman, 3 and 4 letters, 23 bullet; 0 when
     * the paragraph is no list item.
     */
    final int getIstd() {
        StyledBox paragraph = this.getParagraph();
        if (paragraph == null || !paragraph.isListItem()) {
            return 0;
        }
        ParagraphFormat level = paragraph.getListFormat().getCurrentFormat();
        return level == null ? 0 : level.getKind();
    }

    /**
     * Whether the paragraph is a table of contents entry (a TOC 1 to TOC 9 paragraph style,
     * style identifiers 19 to 27), so it goes into a TOC structure.
     */
    final boolean isEnabled() {
        StyledBox paragraph = this.getParagraph();
        if (paragraph == null) {
            return false;
        }
        ElementNode style = paragraph.getOrCreateStyle(0);
        int identifier = style == null ? -1 : style.getStyleIdentifier();
        return identifier >= 19 && identifier <= 27;
    }
    /**
     * Whether the entered paragraph stands in a header or footer (node type 4, before any section
     * body, type 3): tagged output keeps such content out of the structure tree (it is a page
     * artifact), so only the root sees it.
     */
    final boolean isRootOnly() {
        StyledBox paragraph = this.getParagraph();
        for (Node2 node = paragraph == null ? null : paragraph.getParentNode(); node != null; node = node.getParentNode()) {
            if (node.getNodeType() == 4) {
                return true;
            }
            if (node.getNodeType() == 3) {
                return false;
            }
        }
        return false;
    }
}
