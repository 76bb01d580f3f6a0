/*
 * Joins an array of tile grids into one grid whose first index runs across tiles of tileWidth
 * positions: index i lives in tile i / tileWidth at local index i % tileWidth, and a null tile
 * stands for an empty one. The constructor drops tiles with no content and records the overall
 * bounds. Iteration shares currentIndex and currentTile: reset moves to the first present tile,
 * isEmptyRange and advance step through the tiles, and isInside jumps to a given position. stride,
 * capacity, limit and values read from the tile in hand, so one of those calls must come first.
 */
package app.layout;

class TileArrayImage extends AbstractMatrixView {

    private final Grid[] tiles;
    private final int tileWidth, bandCount;
    private final int minX, maxX, minY, maxY;
    private Grid currentTile;
    private int currentIndex;

    /**
     * Used by withFormat: each present tile is converted, and the bounds are copied, not
     * recomputed.
     */
    TileArrayImage(TileArrayImage other, EvalContext evalContext) {
        tiles = new Grid[other.tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            if (other.tiles[i] != null) {
                tiles[i] = other.tiles[i].withFormat(evalContext);
            }
        }
        tileWidth = other.tileWidth;
        bandCount = other.bandCount;
        minX = other.minX;
        maxX = other.maxX;
        minY = other.minY;
        maxY = other.maxY;
    }

    public TileArrayImage(Grid[] tile, int width, int bands) {
        // The array is kept as given, and the loop below nulls entries of the caller's array.
        tiles = tile;
        tileWidth = width;
        bandCount = bands;

        int lowestY = Integer.MAX_VALUE, lowestX = -1, highestX = -1, highestY = -1;
        // bands now holds the highest band index, so maxY stops growing once it reaches it.
        bands = bands - 1;
        // Tiles without any content are dropped from the array.
        for (int i = 0; i < tiles.length; i++) {
            currentTile = tiles[i];
            if (currentTile == null) {
                continue;
            } else {
                int m = currentTile.endValue();
                if (m > -1) {
                    // Local end turned into a global position: with tileWidth 100 and tile 2
                    // ending at 30, highestX becomes 230. Later tiles overwrite it, so it ends as
                    // the last non-empty tile's end.
                    m = m + i * tileWidth;
                    highestX = m;
                    if (lowestX < 0) {
                        lowestX = currentTile.maxValue() + i * tileWidth;
                    }
                } else {
                    tiles[i] = null;
                    continue;
                }
            }
            // Once lowestY reaches 0, no later tile can lower it.
            if (lowestY > 0) {
                lowestY = Math.min(currentTile.offset(), lowestY);
            }
            if (highestY < bands) {
                highestY = Math.max(currentTile.width(), highestY);
            }
        }

        // No tile had content, so every bound becomes -1, which also replaces Integer.MAX_VALUE in
        // lowestY.
        if (highestX < 0) {
            highestX = -1;
            lowestY = -1;
            lowestX = -1;
            highestY = -1;
        }
        maxX = highestX;
        minX = lowestX;
        maxY = highestY;
        minY = lowestY;
        // The cursor starts exhausted until reset or isInside positions it.
        currentIndex = tiles.length;
    }

    /**
     * Resets each present tile after currentIndex and returns true at the first whose isEmptyRange
     * reports true. Past the last tile it returns false and leaves currentIndex at tiles.length.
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
        // Global first index of the current position: tileWidth 64, tile 2 and local stride 5 give
        // 133.
        return tileWidth * currentIndex + currentTile.stride();
    }

    @Override
    public int capacity() {
        // Adds the band to that position: with bandCount 3 the example above gives 133 * 3 +
        // limit.
        return (tileWidth * currentIndex + currentTile.stride()) * bandCount + currentTile.limit();
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Grid withBounds(int i, int j, int d0, int d1) {
        // A new image with one band is built, so its constructor recomputes the bounds.
        Grid[] newTiles = new Grid[tiles.length];
        for (int s = 0; s < newTiles.length; s++) {
            if (tiles[s] != null) {
                newTiles[s] = tiles[s].withShape(i, j, d0);
            }
        }
        return new TileArrayImage(newTiles, tileWidth, 1);
    }

    @Override
    public Grid withOffsets(int i, int j, int d0, int d1) {
        Grid tile = tiles[i / tileWidth];
        if (tile == null) {
            return new ConstNode(null, d1, 1, d0);
        }
        return tile.withOffsets(i % tileWidth, j, d0, d1);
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
        // Returns true as soon as any present tile reports false. With no present tiles it returns
        // false.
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
        Grid tile = tiles[i / tileWidth];
        if (tile == null) {
            return new ConstNode(null, 11, 1, bandCount);
        }
        return tile.childAt(i % tileWidth);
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
        Grid tile = tiles[i / tileWidth];
        if (tile == null) {
            return null;
        }
        return tile.valueAt(i % tileWidth, j);
    }

    @Override
    public void setFlag(boolean flag) {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].setFlag(flag);
            }
        }
    }

    @Override
    public Grid subset(int j) {
        Grid[] newTiles = new Grid[tiles.length];
        for (int i = 0; i < newTiles.length; i++) {
            if (tiles[i] != null) {
                newTiles[i] = tiles[i].subset(j);
            }
        }
        return new TileArrayImage(newTiles, tileWidth, 1);
    }

    @Override
    public boolean isInside(int i, int j) {
        // Makes the tile holding i current. If that tile does not contain (i % tileWidth, j), the
        // cursor moves on to the next tile that still has entries.
        Grid tile = tiles[currentIndex = i / tileWidth];
        currentTile = tile;
        if (tile != null && tile.isInside(i % tileWidth, j)) {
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
        // The band is the remainder: with bandCount 3, j=7 asks for position 2, band 1.
        int i = j % bandCount;
        return isInside(j / bandCount, i);
    }

    @Override
    public boolean isValid() {
        for (Grid tile : tiles) {
            if (tile == null) {
                continue;
            }
            if (tile.isValid()) {
                return true;
            }
        }
        return false;

    }

    @Override
    public void reset() {
        // An image with no content stays exhausted.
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
        // True only when every present tile reports true, and also when no tile is present.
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
    public Grid withContext(EvalContext evalContext) {
        // Copy on write: this image is returned if no tile changes. At the first change, earlier
        // tiles are shared, later present tiles are converted, and the constructor recomputes the
        // bounds.
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i] != null) {
                Grid p = tiles[i].withContext(evalContext);
                if (p != tiles[i]) {
                    Grid[] newTiles = new Grid[tiles.length];
                    System.arraycopy(tiles, 0, newTiles, 0, i);
                    newTiles[i] = p;
                    for (int j = i + 1; j < tiles.length; j++) {
                        if (tiles[j] != null) {
                            newTiles[j] = tiles[j].withContext(evalContext);
                        }
                    }
                    return new TileArrayImage(newTiles, tileWidth, bandCount);
                }
            }
        }
        return this;
    }

    @Override
    public Grid withFormat(EvalContext evalContext) {
        return new TileArrayImage(this, evalContext);
    }

    @Override
    public int offset() {
        return minY;
    }

    @Override
    public boolean isEmptyRange() {
        // Asks the current tile first. When that tile has no more entries, advance moves on to the
        // next one; once past the last tile the answer is false.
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
