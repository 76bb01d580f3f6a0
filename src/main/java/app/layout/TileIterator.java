/*
 * Walks a rectangular cell area cell by cell, optionally across a range of layers taken from the
 * reference's external sheet, and builds sub-grids and single-cell operands from it. The x bounds
 * come from the reference's rows and the y bounds from its columns. reset places the cursor just
 * before the first cell. isEmptyRange then advances it with y fastest, then x, then layer, and
 * values builds an operand for the current cell. With several layers, reset and isEmptyRange write
 * the current layer into the shared tile node, which copies made by the copy constructor also
 * hold.
 */
package app.layout;

class TileIterator extends AbstractMatrixView {
    private boolean dirty = false;
    private TreeNode2 tile;
    private final int minX;
    private final int maxX;
    private final int minY;
    private final int maxY;
    private final int maxLayer;
    private final int minLayer;
    private final int columns;

    private int curLayer;
    private int curX;
    private int curY;

    public TileIterator(Reference reference) {
        tile = reference.getExternalSheet();
        if (tile != null) {
            // The external sheet's row gives the first layer and its column gives the last, both
            // taken as 16-bit values.
            int top = tile.row & 0xFFFF;
            minLayer = top;
            maxLayer = tile.column & 0xFFFF;
            // restrict the position to the first layer
            if (maxLayer > minLayer) {
                tile = new TreeNode2(tile.index & 0xFFFF, top & 0xFFFF, minLayer & 0xFFFF);
            }
        } else {
            maxLayer = minLayer = -1;
        }

        int r1 = reference.getRow();
        int r2 = reference.getLastRow();
        // The bounds are swapped so that min is never above max; for example, rows 7 and 3 give
        // minX 3 and maxX 7.
        if (r1 > r2) {
            minX = r2;
            maxX = r1;
        } else {
            minX = r1;
            maxX = r2;
        }
        int c1 = reference.getColumn();
        int c2 = reference.getLastColumn();
        if (c1 > c2) {
            minY = c2;
            maxY = c1;
        } else {
            minY = c1;
            maxY = c2;
        }
        // columns counts the x positions and acts as the block size of one layer in flat x
        // indexes; for example, rows 3 to 7 give 5.
        columns = maxX - minX + 1;
        // reset reads the bounds and the tile, so it runs after all of them are assigned.
        reset();
    }

    /**
     * Copies the bounds and the cursor and shares the same tile object; dirty starts false.
     */
    TileIterator(TileIterator iter) {
        minX = iter.minX;
        maxX = iter.maxX;
        minY = iter.minY;
        maxY = iter.maxY;
        minLayer = iter.minLayer;
        maxLayer = iter.maxLayer;
        columns  = iter.columns;

        tile = iter.tile;
        curLayer = iter.curLayer;
        curX = iter.curX;
        curY = iter.curY;
    }

    @Override
    public boolean isClosed() {
        // True when there is at most one x position and a single layer.
        return columns < 2 && maxLayer == minLayer;
    }

    @Override
    public int depth() {
        // Number of x positions across all layers; for example, 5 x positions over layers 2 to 4
        // give 15.
        return columns * (maxLayer - minLayer + 1);
    }

    @Override
    public boolean isFrozen() {
        return minY == maxY;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int stride() {
        // Flat x index of the cursor across layers; for example, curX at minX+2 on the second
        // layer with columns 5 gives 7.
        return curX - minX + columns * (curLayer - minLayer);
    }

    @Override
    public int capacity() {
        // Full flat index with y fastest: the stride times the y count plus the y offset. For
        // example, stride 7, 4 y positions and curY at minY+1 give 29.
        return (curX - minX + columns * (curLayer - minLayer))
              * (maxY - minY + 1) + curY - minY;
    }

    @Override
    public boolean isLinear() {
        return minX == maxX && minY == maxY && maxLayer == minLayer;
    }

    @Override
    public Grid withBounds(int offset, int offset2, int len, int bitfield) {
        // Returns this when there is a single y and the request covers every x from 0. Otherwise
        // it builds a reference from minX+offset2 to that plus len-1, at minY+offset, spanning the
        // full layer range.
        if (minY == maxY && 0 == offset2 &&
                len == maxX - minX + 1) { 
            return this;
        }
        TreeNode2 dTab;
        if (minLayer < maxLayer) {
            dTab = new TreeNode2(tile.index & 0xFFFF, minLayer & 0xFFFF, maxLayer & 0xFFFF);
        } else {
            dTab = tile;
        }
        int startRow = minY + offset;
        int sCol = offset2 + minX;
        int endCol = sCol + len - 1;

        Reference reference;
        if (dTab == null) {
            reference = Reference.newArea(sCol, startRow, endCol, startRow);
        } else {
            reference = Reference.newExternalArea(dTab, sCol, startRow, endCol, startRow);
        }
        return new TileIterator(reference);
    }

    @Override
    public Grid withOffsets(int offset, int offset2, int len, int bitfield) {
        // Returns this when there is a single x and the request covers every y from 0. Otherwise
        // offset is a flat x index whose layer part selects one layer.
        if (minX == maxX && 0 == offset2 && len == length2()) {
            return this;
        }
        TreeNode2 dTab;
        if (minLayer < maxLayer) {
            // Example: with minLayer 2 and columns 5, offset 7 gives layer 3 and x minX+2.
            int off = minLayer + offset / columns;
            offset %= columns;
            off &= 0xFFFF;
            dTab = new TreeNode2(tile.index & 0xFFFF, off, off);
        } else {
            dTab = tile;
        }

        int startCol = minX + offset;
        int startRow = minY + offset2;
        int endRow = startRow + len - 1;

        Reference reference;
        if (dTab == null) {
            reference = Reference.newArea(startCol, startRow, startCol, endRow);
        } else {
            reference = Reference.newExternalArea(dTab, startCol, startRow, startCol, endRow);
        }
        return new TileIterator(reference);
    }

    @Override
    public int maxValue() {
        return 0;
    }

    @Override
    public int endValue() {
        return depth() - 1;
    }

    @Override
    public int size() {
        return 11;
    }

    @Override
    public Grid childAt(int index) {
        // A single x returns itself; otherwise the result is the line at x index index covering
        // every y position.
        if (minX == maxX) {
            return this;
        }
        return withOffsets(index, 0, maxY - minY + 1, 11);
    }

    @Override
    public int width() {
        return length2() - 1;
    }

    @Override
    public Operand values() {
        Reference reference;
        // Builds the operand for the current cursor cell, using the tile whose layer reset or
        // isEmptyRange last wrote.
        if (tile == null) {
            reference = Reference.newRef(curX, curY);
        } else {
            reference = Reference.newExternalRef(tile, curX, curY);
        }
        return new RangeValue(64, reference);
    }

    @Override
    public Grid reversed() {
        return new TileIterator(this);
    }

    @Override
    public Operand valueAt(int x, int y) {
        // A single cell across one layer, or a single y, collapses that index to 0, so any index
        // maps to the one cell.
        if (columns == 1 && maxLayer == minLayer) {
            x = 0;
        }
        if (minY == maxY) {
            y = 0;
        }

        int ix = x;
        TreeNode2 dTab = tile;
        int layer = minLayer;
        if (layer < maxLayer) {
            // A flat x past the first layer is split into a layer and an x within it, in the same
            // way as withOffsets.
            if (ix >= columns) {
                layer += ix / columns;
                ix %= columns;
            }
            int tab = tile.index & 0xFFFF;
            layer &= 0xFFFF;
            dTab = new TreeNode2(tab & 0xFFFF, layer & 0xFFFF, layer & 0xFFFF);
        }
        int sCol = minX + ix;
        int row = minY + y;

        Reference reference;
        if (dTab == null) {
            reference = Reference.newRef(sCol, row);
        } else {
            reference = Reference.newExternalRef(dTab, sCol, row);
        }
        return
          new RangeValue(64, reference);
    }

    @Override
    public void setFlag(boolean b) {
        dirty = b;
    }

    @Override
    public Grid subset(int o) {
        if (minY == maxY) {
            return this;
        }
        return withBounds(o, 0, maxX - minX + 1, 11);
    }

    @Override
    public boolean isInside(int x, int y) {
        // Positions the cursor from a flat x and a y. A y past maxY rolls over once to the next x,
        // or to the next layer, and the method returns false only when it runs past the last
        // layer.
        curLayer = minLayer + x / columns;
        x %= columns;
        curX = minX + x;
        curY = minY + y;
        if (curY > maxY) {
            curX++;
            if (curX > maxX) {
                curLayer++;
                if (curLayer > maxLayer) {
                    return false;
                }
                curX = minX;
            }
            curY = minY;
        }

        return true;
    }

    @Override
    public boolean hasIndex(int m) {
        // m is split by the y count; for example, with 4 y positions, m 9 gives flat x 2 and y 1.
        int x = m;
        int ix = 0;
        x = (x % length2());
        ix = m / length2();
        return isInside (ix, x);
    }

    @Override
    public void reset() {
        // curY starts one before minY so that the first isEmptyRange call lands on the first cell.
        curLayer = minLayer;
        curX = minX;
        curY = minY -1;
        if (minLayer < maxLayer) {
            // With several layers, the tile is pointed at the first layer so values builds
            // references on it.
            tile.column = curLayer;
            tile.row = curLayer;
        }
    }

    @Override
    public boolean isFlipped() {
        return dirty;
    }

    @Override
    public Grid withFormat(EvalContext evalContext) {
        return new TileIterator(this);
    }

    @Override
    public int length2() {
        return maxY - minY + 1;
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public boolean isEmptyRange() {
        // Steps the cursor and returns true while it lands on a cell. For example, 2 x by 2 y on
        // one layer, after reset, yields (x0,y0), (x0,y1), (x1,y0) and (x1,y1), and then false.
        // Once past the last layer, every later call returns false.
        if (curLayer <= maxLayer) {
            if (curX <= maxX) {
                if (curY < maxY) {
                    curY++;
                    return true;
                }
                curX++;
                if (curX <= maxX) {
                    curY = minY;
                    return true;
                }
            }
            curLayer++;
            if (curLayer <= maxLayer) {
                // The new layer is written into the shared tile before values uses it.
                if (minLayer < maxLayer) {
                    tile.column = curLayer;
                    tile.row = curLayer;
                }
                curX = minX;
                curY = minY;
                return true;
            }
        }
        return false;
    }

    @Override
    public int limit() {
        // Offset of the cursor within the y range.
        return curY - minY;
    }
}
