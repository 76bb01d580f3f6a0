/*
 * A frame in a parent-linked chain, one frame per open math element. Each frame records the
 * element name, the current child index, an optional mark and a closed flag. The find methods
 * climb the parent links to the nearest frame with a given name. They return this frame when it
 * matches itself, or null past the top of the chain. Depth is counted only on the nearest "mtable"
 * frame, and the math properties' column list is grown to keep up with it.
 */
package app.layout2;

final class ElementFrame {

    /**
     * With a mark at 3 and index 7, the distance is 4, which is even, so the result is true.
     * Without a mark the result is false.
     */
    final boolean isEvenDistanceFromMark() {
        if (markIndex != -1) {
            return (index - markIndex) % 2 == 0;
        } else {
            return false;
        }
    }

    final int getDistanceFromMark() {
        return markIndex != -1 ? index - markIndex : -1;
    }

    final int getIndex() {
        return index;
    }

    final String getName() {
        return name;
    }

    final MathElement getContext() {
        return context;
    }

    private ElementFrame findMtable() {
        ElementFrame frame = this;
        while (frame != null) {
            if ("mtable".equals(frame.name)) {
                break;
            }
            frame = frame.parent;
        }
        return frame;
    }

    final boolean isClosed() {
        return closed;
    }

    final ElementFrame findMover() {
        ElementFrame frame = this;
        while (frame != null) {
            if ("mover".equals(frame.name)) {
                break;
            }
            frame = frame.parent;
        }
        return frame;
    }

    /**
     * The mark sits one past the current index, so the next child (index + 1) is at distance 0.
     */
    final void setMark() {
        markIndex = index + 1;
    }

    final ElementFrame findMunder() {
        ElementFrame frame = this;
        while (frame != null) {
            if ("munder".equals(frame.name)) {
                break;
            }
            frame = frame.parent;
        }
        return frame;
    }

    /**
     * Each new level past the current column count appends one ModeHolder. For example, with 2
     * columns, depth 3 adds a third.
     */
    private void incrementDepthAndCheck() {
        ++depth;
        ParagraphProperties document = (ParagraphProperties) context.getMathProperties();
        if (depth > document.getColumns().size()) {

            ModeHolder holder = new ModeHolder();
            document.getColumns().addCopies(holder, 1);
        }
    }

    final void setIndex(int index) {
        this.index = index;
    }

    final boolean hasMark() {
        return markIndex != -1;
    }

    final void close() {
        closed = true;
    }

    /**
     * Does nothing when no mtable frame encloses this frame.
     */
    final void resetMtableDepth() {
        ElementFrame table = findMtable();
        if (table != null) {
            table.depth = 0;
        }
    }

    final void incrementMtableDepth() {
        ElementFrame table = findMtable();
        if (table != null) {
            table.incrementDepthAndCheck();
        }
    }

    /**
     * Index and mark both start at -1, meaning no child has been seen yet and no mark is set.
     */
    ElementFrame(MathElement elem, String ename, ElementFrame parent) {
        context = elem;
        name = ename;
        this.parent = parent;
        index = -1;
        markIndex = -1;
    }

    private ElementFrame parent;
    private MathElement context;
    private String name;
    private int markIndex;
    private int depth;
    private int index;
    private boolean closed;
}
