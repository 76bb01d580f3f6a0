package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

/**
 * Part 1 of a document layout: the main text. Its children are the blocks (pages) the body text
 * is laid out into, linked in order.
 */
final class LayoutDocument extends ContainerRenderer {

    /** The first block (page) of the main text; the others follow it as its next nodes. */
    private BlockBox root;

    LayoutDocument(DocumentLayout layout) {
        super(layout);
    }

    /**
     * Makes root the first block (page) of the main text, as the story linker places it; null
     * drops the laid-out pages before a new pass.
     */
    final void setRoot(BlockBox root) {
        this.root = root;
    }

    /**
     * The first block: the first page part of the first section story, as the other renderers answer
     * through their stories; null before layout. (root is the block the story linker works on.)
     */
    @Override
    final LayoutEntity getFirstChild() {
        return getFirst() == null ? null : getFirst().getFirstChild();
    }

    /** Same as {@link #setRoot}: the first block of the main text. */
    @Override
    final void setFirstChild(LayoutEntity value) {
        this.root = (BlockBox) value;
    }

    /** The last block always follows from the chain that starts at the root; nothing is stored. */
    @Override
    final void setLastChild(LayoutEntity value) {
    }

    /** The last block: the end of the chain of blocks that starts at the root. */
    @Override
    final LayoutEntity getLastChild() {
        BlockBox last = (BlockBox) getFirstChild();
        while (last != null && last.getNextBlock() != null) {
            last = last.getNextBlock();
        }
        return last;
    }

    @Override
    final int getLayoutKind() {
        return 1;
    }

    /**
     * The main text is laid out in parts, a story per section: the paragraph that ends a section
     * gives its story the section's properties, and the one that ends the document gives the text
     * part the settings the whole layout runs with (ContainerRenderer.buildRootBlock,
     * CellIterable.getStyleData); line numbering is per section (numberLines).
     */
    @Override
    final boolean isMultiPart() {
        return true;
    }

    /**
     * The block layouter of the main text (a LineLayout2), created on first access.
     */
    @Override
    final Action2 getContext() {
        if (super.getContext() == null) {
            super.setContext(new LineLayout2(this));
        }
        return super.getContext();
    }

    /**
     * The first block, or null before layout.
     */
    final BlockBox firstBlock() {
        return (BlockBox) getFirstChild();
    }

    /**
     * The last block, or null before layout.
     */
    final LayoutEntity getLastBlock() {
        return getLastChild();
    }

    /**
     * The number of blocks (pages) laid out.
     */
    final int getPageCount() {
        int count = 0;
        for (BlockBox block = firstBlock(); block != null; block = block.getNextBlock()) {
            count++;
        }
        return count;
    }

    /**
     * The blocks in order, the first at index 0.
     */
    final ArrayList<BlockBox> getPages() {
        ArrayList<BlockBox> pages = new ArrayList<BlockBox>();
        for (BlockBox block = firstBlock(); block != null; block = block.getNextBlock()) {
            Lists.addAndGetIndex(pages, block);
        }
        return pages;
    }

    /**
     * How much of the layout has changed, for a relayout pass to compare before and after: kind
     * 1 counts the blocks (pages) laid out, any other kind the blocks that still wait for layout.
     */
    final int getChangeCount(int kind) {
        int count = 0;
        for (BlockBox block = firstBlock(); block != null; block = block.getNextBlock()) {
            if (kind == 1 || !block.isLaidOut()) {
                count++;
            }
        }
        return count;
    }
}
