package app.layout2;

class FrameLayout2 extends NodeWalker {
    /** The format of the note block this frame is attached to (DualNodeBlock.getFormat); 0 unless set. */
    private int format;

    final void setFormat(int value) {
        this.format = value;
    }

    @Override
    final int getHeight() {
        boolean hasHeight = true;
        if (super.getHeight() <= 0) {
            hasHeight = false;
        }
        if (!hasHeight) {
            super.setHeight(computeHeight());
        }
        return super.getHeight();
    }

    /** The height of the lines stacked in this frame: the sum of its children's heights. */
    private int computeHeight() {
        int height = 0;
        for (LayoutEntity child = getFirstChild(); child != null; child = child.getNextSibling()) {
            height += child.getHeight();
        }
        return height;
    }

    @Override
    final int getNodeType() {
        return 8192;
    }

    @Override
    final int getPosition() {
        return getParent().getPosition();
    }

    @Override
    final int getX() {
        return getParent().getX();
    }

    @Override
    final int getY() {
        int kind = getContainer().getKind();
        switch (kind) {
            case 12:
            case 13:
            case 15:
            case 16: {
                return 0;
            }
            case 14:
            case 17: {
                return getParent().getFirstChild().getY() + getParent().getFirstChild().getHeight();
            }
        }
        throw new IllegalStateException();
    }

    /**
     * True when this separator frame continues from the previous column: its block's first line
     * belongs to the same note story as the last line of the matching block there.
     */
    final boolean hasSameFontAsPrevious() {
        getParent();
        DualNodeBlock block = (DualNodeBlock) getParent();
        DualNodeBlock previous = previousOf(block);
        if (previous != null) {
            if (block instanceof ShapeLayout3) {
                BlockNode2 owner = (BlockNode2) block.getParent();
                TextColumnLayout session = (TextColumnLayout) owner.getSession();
                if (((ParagraphProperties4) session.getStyle()).getFrameY() == 0 && (TextColumnLayout) ((BlockNode2) previous.getParent()).getSession() != (TextColumnLayout) owner.getSession()) {
                    return false;
                }
                return true;
            } else {
                return block.getFirstChild().getSession() == previous.getLastChild().getSession();
            }
        }
        return false;
    }

    /** The block of the same kind (leading or trailing) in the column before the block's own. */
    private static DualNodeBlock previousOf(DualNodeBlock block) {
        BlockNode2 previous = ((BlockNode2) block.getParent()).findPreviousBlock();
        if (previous == null) {
            return null;
        }
        return block instanceof ShapeLayout3 ? previous.getTrailingBorder() : previous.getLeadingBorder();
    }

    @Override
    final boolean isSplittable() {
        return false;
    }
}
