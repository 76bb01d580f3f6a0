package app.layout2;

class FrameLayout2 extends NodeWalker {
    @Override
    final int getHeight() {
        boolean z = true;
        if (super.getHeight() <= 0) {
            z = false;
        }
        if (!z) {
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

    final boolean hasSameFontAsPrevious() {
        getParent();
        DualNodeBlock block = (DualNodeBlock) getParent();
        if (!block.isFirst() && block.getPrevious() != null) {
            if (block instanceof ShapeLayout3) {
                BlockNode2 owner = (BlockNode2) block.getOwner();
                RenderSession session = (RenderSession) owner.getSession();
                if (((FrameInfo) session.getFrameInfo()).getFrameY() == 0 && (RenderSession) ((BlockNode2) block.getPrevious().getOwner()).getSession() != (RenderSession) owner.getSession()) {
                    return false;
                }
                return true;
            } else {
                return block.getFirstChild().getSession() == ((LineBlock) block.getPrevious()).getLastChild().getSession();
            }
        }
        return false;
    }

    @Override
    final boolean isSplittable() {
        return false;
    }
}
