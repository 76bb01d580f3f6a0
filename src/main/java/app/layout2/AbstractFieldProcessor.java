/*
 * Keeps per-shape layout state in a map handed in by the owner, and restores it onto wrapped
 * shapes. Subclasses register an entry per shape. They call resolveState to apply its cached
 * bounds, clip and text body and get back its options, and call removeTree to drop the entries of
 * a whole shape tree.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.MapUtils;
import app.core.Options;
import java.util.Map;

abstract class AbstractFieldProcessor {
    protected EventHandler context;
    private Map<ShapeBase, CacheEntry> stateMap;

    protected AbstractFieldProcessor(EventHandler context, Map<ShapeBase, CacheEntry> stateMap) {
        this.context = context;
        this.stateMap = stateMap;
    }

    /**
     * Placeholders are descended first, dropping the entries of their ShapeBase children; any
     * other shape drops only its own entry.
     */
    private void removeEntries(ShapeBase rootShape) {
        if (rootShape.isPlaceholder()) {
            for (int i = 0; i < rootShape.getChildren().getCount(); i++) {
                ShapeBase childShape = Casts.tryCast(rootShape.getChildren().get(i), ShapeBase.class);
                if (childShape != null) {
                    removeEntries(childShape);
                }
            }
        }

        MapUtil.remove(this.stateMap, rootShape);
    }

    protected final Options resolveState(ShapeWrapper shape, boolean fixPosition) {
        CacheEntry entry = MapUtils.mapGetOrNull(this.stateMap, shape.getShape());
        Options state = null;

        // No entry yields null; fixPosition also packs the cached bounds into the shape's offset.
        if (entry != null) {
            shape.setStartPoint(entry.getBounds());
            shape.setEndPoint(entry.getClip());
            if (fixPosition) {
                shape.setPackedOffset(entry.getBounds().toPacked());
            }
            shape.setTextBody(entry.getShape());
            state = entry.getOptions().copy();
        }

        return state;
    }

    protected final void removeTree(ShapeBase rootShape) {
        removeEntries(rootShape.getRootShape());
    }

    protected final void register(ShapeBase rootShape, CacheEntry entry) {
        stateMap.put(rootShape, entry);
    }
}
