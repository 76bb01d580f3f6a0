package app.layout2;

import app.core.IntRect;
import java.util.ArrayList;

/**
 * Vertical alignment of a page's text (w:vAlign of the section): type 1 centres the content of
 * each column in the room left below it, type 3 moves it to the bottom. The parts of a column are
 * shifted through their vertical position, as ColumnBalancer2 shifts them for justified pages,
 * and floating shapes over the column move with them.
 */
final class PageAligner extends NodeLayoutBase {
    private int alignment;

    PageAligner(BlockBox root, int alignment) {
        super(root);
        this.alignment = alignment;
    }

    /**
     * True when the content of every column ends within the column's height, so there is room
     * (or none) to share out but nothing runs over.
     */
    static boolean allLinesFit(ArrayList<BlockNode2> lines) {
        for (BlockNode2 line : lines) {
            LayoutEntity last = line.getLastChild();
            if (last != null && last.getBottom() > line.getHeight()) {
                return false;
            }
        }
        return true;
    }

    @Override
    final void layout() {
        // A shape over several columns moves once, with the first of them.
        ArrayList<LayoutBox2> moved = new ArrayList<LayoutBox2>();
        for (BlockNode2 column : getNodes()) {
            LayoutEntity last = column.getLastChild();
            if (last == null) {
                continue;
            }
            int room = column.getHeight() - last.getBottom();
            if (room <= 0) {
                continue;
            }
            // Centring takes half the room; bottom alignment all of it.
            int shift = this.alignment == 1 ? room / 2 : room;
            for (LayoutEntity part = column.getFirstChild(); part != null && part.getParent() == column; part = part.getNextSibling()) {
                ((CompositeLayoutEntity) part).setPosition(shift);
            }
            IntRect range = makeRange(column, column.getBottom());
            for (LayoutBox2 shape : getShapes()) {
                if (!moved.contains(shape) && range.intersects(shape.getOuterShape(true).getBounds())) {
                    moved.add(shape);
                    shape.moveBy(shift);
                }
            }
        }
    }
}
