package app.layout;

class TileArrayImage extends AbstractMatrixView {

    private final Grid[] tiles;
    private final int tileWidth, bandCount;
    private final int minX, maxX, minY, maxY;
    private Grid currentTile;
    private int currentIndex;

    TileArrayImage(TileArrayImage o, EvalContext td) {
        tiles = new Grid[o.tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            if (o.tiles[i] != null) {
                tiles[i] = o.tiles[i].withFormat(td);
            }
        }
        tileWidth = o.tileWidth;
        bandCount = o.bandCount;
        minX = o.minX;
        maxX = o.maxX;
        minY = o.minY;
        maxY = o.maxY;
    }

    public TileArrayImage(Grid[] tile, int width, int bands) {
        // The array is kept, not copied, and empty tiles are set to null in it, so the caller's
        // array changes too.
        tiles = tile;
        tileWidth = width;
        bandCount = bands;

        int mY = Integer.MAX_VALUE, mY2 = -1, mY3 = -1, mY4 = -1;
        // bands becomes the last band index. maxY stops updating once it reaches it, and minY
        // stops once it is 0.
        bands = bands - 1;
        // Tiles without any content are dropped from the array.
        for (int i = 0; i < tiles.length; i++) {
            currentTile = tiles[i];
            if (currentTile == null) {
                continue;
            } else {
                int m = currentTile.endValue();
                if (m > -1) {
                    // Tile-local columns shift by the tile's start: tileWidth 100, tile 2, local 5
                    // gives 205. maxX ends with the last non-empty tile; minX comes from the
                    // first.
                    m = m + i * tileWidth;
                    mY3 = m;
                    if (mY2 < 0) {
                        mY2 = currentTile.maxValue() + i * tileWidth;
                    }
                } else {
                    tiles[i] = null;
                    continue;
                }
            }
            if (mY > 0) {
                mY = Math.min(currentTile.offset(), mY);
            }
            if (mY4 < bands) {
                mY4 = Math.max(currentTile.width(), mY4);
            }
        }

        // With no non-empty tile, all bounds become -1, which reset reads as empty; minY would
        // otherwise stay Integer.MAX_VALUE.
        if (mY3 < 0) {
            mY3 = -1;
            mY = -1;
            mY2 = -1;
            mY4 = -1;
        }
        maxX = mY3;
        minX = mY2;
        maxY = mY4;
        minY = mY;
        // Starts past the end, so reset is needed before iterating.
        currentIndex = tiles.length;
    }

    /**
     * Moves to the next present tile, resets it and stops there if its isEmptyRange is true.
     * Returns false past the last tile, leaving currentIndex at tiles.length.
     */
    private boolean advance() {
        while (true) {
            ++currentIndex;
            if (currentIndex == tiles.length) {
                return false;
            }
            currentTile = tiles[currentIndex];
            if (currentTile != null) {
                currentTile.reset();
                if (currentTile.isEmptyRange()) {
                    return true;
                }
            }
        }
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public int depth() {
        // Counts every tile slot, null ones included.
        return tileWidth * tiles.length;
    }

    @Override
    public boolean isFrozen() {
        return bandCount < 2;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int height() {
        return depth() * bandCount;
    }

    @Override
    public int stride() {
        // Global column: tileWidth 100, tile 2, local stride 7 gives 207.
        return tileWidth * currentIndex + currentTile.stride();
    }

    @Override
    public int capacity() {
        // Flat index is column * bandCount + band: column 207, 3 bands, limit 1 gives 622.
        return (tileWidth * currentIndex + currentTile.stride()) * bandCount + currentTile.limit();
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Grid withBounds(int i, int j, int d0, int d1) {
        Grid[] cc = new Grid[tiles.length];
        for (int s = 0; s < cc.length; s++) {
            if (tiles[s] != null) {
                cc[s] = tiles[s].withShape(i, j, d0);
            }
        }
        // The result has a single band.
        return new TileArrayImage(cc, tileWidth, 1);
    }

    @Override
    public Grid withOffsets(int i, int j, int d0, int d1) {
        // i / tileWidth picks the tile and i % tileWidth the column inside it; a missing tile
        // yields a constant null node.
        Grid c = tiles[i / tileWidth];
        if (c == null) {
            return new ConstNode(null, d1, 1, d0);
        }
        return c.withOffsets(i % tileWidth, j, d0, d1);
    }

    @Override
    public int maxValue() {
        return minX;
    }

    @Override
    public int endValue() {
        return maxX;
    }

    @Override
    public boolean isPacked() {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                if (!tiles[i].isPacked()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int size() {
        return 11;
    }

    @Override
    public Grid childAt(int i) {
        Grid c = tiles[i / tileWidth];
        if (c == null) {
            return new ConstNode(null, 11, 1, bandCount);
        }
        return c.childAt(i % tileWidth);
    }

    @Override
    public int width() {
        return maxY;
    }

    @Override
    public Operand values() {
        return currentTile.values();
    }

    @Override
    public Grid reversed() {
        return null;
    }

    @Override
    public Operand valueAt(int i, int j) {
        Grid c = tiles[i / tileWidth];
        if (c == null) {
            return null;
        }
        return c.valueAt(i % tileWidth, j);
    }

    @Override
    public void setFlag(boolean t) {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].setFlag(t);
            }
        }
    }

    @Override
    public Grid subset(int j) {
        Grid[] cc = new Grid[tiles.length];
        for (int i = 0; i < cc.length; i++) {
            if (tiles[i] != null) {
                cc[i] = tiles[i].subset(j);
            }
        }
        return new TileArrayImage(cc, tileWidth, 1);
    }

    @Override
    public boolean isInside(int i, int j) {
        // Jumps to the tile holding column i. If that tile lacks the point, advance searches from
        // the next tile on.
        Grid c = tiles[currentIndex = i / tileWidth];
        currentTile = c;
        if (c != null && c.isInside(i % tileWidth, j)) {
            return true;
        }
        return advance();
    }

    @Override
    public boolean isSorted() {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                if (!tiles[i].isSorted()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasIndex(int j) {
        // Flat index splits as column j / bandCount and band j % bandCount: 3 bands, j = 10 gives
        // (3, 1).
        int i = j % bandCount;
        return isInside(j / bandCount, i);
    }

    @Override
    public boolean isValid() {
        // True when any present tile is valid.
        for (Grid c : tiles) {
            if (c == null) {
                continue;
            }
            if (c.isValid()) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void reset() {
        // An all-empty image has no tile to position on.
        if (maxX < 0) {
            return;
        }
        currentIndex = 0;
        currentTile = tiles[0];
        if (currentTile != null) {
            currentTile.reset();
            return;
        }
        // Move to the first tile that is present.
        do {
            ++currentIndex;
            if (currentIndex == tiles.length) {
                return;
            }
            currentTile = tiles[currentIndex];
        } while (currentTile == null);
        currentTile.reset();
    }

    @Override
    public boolean isFlipped() {
        // True only when every present tile is flipped; with no tiles present it is true.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                if (!tiles[i].isFlipped()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int length2() {
        return bandCount;
    }

    @Override
    public Grid withContext(EvalContext tc) {
        // Returns this when no tile changes. From the first changed tile on, a new array is built
        // and the new image recomputes bounds.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                Grid p = tiles[i].withContext(tc);
                if (p != tiles[i]) {
                    Grid[] cc = new Grid[tiles.length];
                    System.arraycopy(tiles, 0, cc, 0, i);
                    cc[i] = p;
                    for (int j = i + 1; j < tiles.length; j++) {
                        if (tiles[j] != null) {
                            cc[j] = tiles[j].withContext(tc);
                        }
                    }
                    return new TileArrayImage(cc, tileWidth, bandCount);
                }
            }
        }
        return this;
    }

    @Override
    public Grid withFormat(EvalContext tc) {
        // The copy keeps this image's bounds without recomputing them.
        return new TileArrayImage(this, tc);
    }

    @Override
    public int offset() {
        return minY;
    }

    @Override
    public boolean isEmptyRange() {
        // Past the end nothing is left; otherwise the current tile is tried before moving on.
        if (currentIndex < tiles.length) {
            if (currentTile.isEmptyRange()) {
                return true;
            }
        } else {
            return false;
        }
        return advance();
    }

    @Override
    public int limit() {
        return currentTile.limit();
    }
}
