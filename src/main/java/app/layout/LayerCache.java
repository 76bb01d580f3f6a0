/*
 * Visitor that merges each visited cell's style with the style its layer holds at the same
 * position. A dirty cell's merged style is built once per key and cached, then the cell gets its
 * own copy and is marked clean. A clean cell is merged in place every time it is visited.
 */
package app.layout;

import java.util.HashMap;

class LayerCache implements CellVisitor2 {
    private TableList layers;
    private HashMap cache;

    public LayerCache(TableList layers) {
        this.layers = layers;
        cache = new HashMap();
    }

    @Override
    public void visitCell(int layer, int pos, CellState cell) {
        if (cell.dirty) {
            // layer, cell index and position packed into one cache key
            long key = ((long) layer << 48) | ((long) cell.index << 24) | pos;
            Object cached = cache.get(key);
            CellStyle2 merged;
            if (cached != null) {
                merged = (CellStyle2) cached;
            } else {
                CellStyle2 base = layers.get(layer).getStyle(pos);
                merged = new CellStyle2(cell.expr.getWorkbook());
                merged.copyFrom(cell.expr);
                StyleMerger.mergeWithPriority(merged, base, base.getBase());
                cache.put(key, merged);
            }

            cell.dirty = false;
            // The cell receives a new CellStyle2 copied from the cached one rather than the cached
            // object itself. Later edits to the cell therefore leave the cache entry for other
            // cells untouched.
            cell.expr = new CellStyle2(cell.expr.getWorkbook());
            cell.expr.copyFrom(merged);
        } else {
            layers.get(layer).getStyle(pos);
            // The clean path skips the cache and uses the cell's own base as the fallback in the
            // merge.
            StyleMerger.mergeWithPriority(cell.expr, layers.get(layer).getStyle(pos), cell.expr.getBase());
        }
    }
}
