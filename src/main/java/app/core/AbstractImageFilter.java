package app.core;

import java.util.ArrayList;

/**
 * Plans how the raster cache draws the bitmap blits of a Windows metafile whose raster operations
 * the vector output cannot draw: blits are collected in groups (consecutive blits at the same
 * SaveDC depth whose destinations overlap, such as a mask and its image), and for each blit a
 * cursor tells the cache what to do when the player asks for it by its record number: the earlier
 * blits of a group are only drawn into the cache's canvas (index 1), the last one is drawn and the
 * tile of the whole group's area is returned (index 0). A subclass may answer a blit itself
 * ({@link #renderInput}). The plan goes to the cache with {@link FontSource2#addListener}.
 */
abstract class AbstractImageFilter {
    private final FontSource2 fontSource;
    private final SparseArray<PackageCursor> result = new SparseArray<PackageCursor>();
    /** The blits of the group being collected, in record order. */
    protected final ArrayList<Input> inputs = new ArrayList<Input>();
    private Rectangle groupBounds;
    private int groupDepth;

    protected AbstractImageFilter(FontSource2 fontSource) {
        this.fontSource = fontSource;
    }

    /** The mapping of logical units onto the player's output at the current record. */
    protected abstract FloatMatrix getOutputMatrix();

    /**
     * Takes the blit of the record into the plan when the cache is to draw it (a raster operation
     * the vector output cannot draw and the cache takes); other blits are left to the player.
     */
    protected final void applyFilter(ImageLayer layer, int recordNumber, int depth) {
        int rop = layer.getRasterOperation();
        if (RecordDispatch.isKnownTag(rop) || !fontSource.setFlag(rop, layer.hasBitmap())) {
            return;
        }
        Rectangle bounds = getOutputMatrix().mapRect(Rectangle.fromIntRect(layer.getDestination()));
        Input input = new Input(layer, bounds, recordNumber, rop);
        if (!inputs.isEmpty() && (depth != groupDepth || !groupBounds.intersects(bounds))) {
            flushGroup();
        }
        if (inputs.isEmpty()) {
            groupBounds = bounds;
            groupDepth = depth;
        } else {
            groupBounds = Rectangle.union(groupBounds, bounds);
        }
        inputs.add(input);
    }

    /**
     * The cursor for a blit of the current group: the last blit returns the tile of the group's
     * area (index 0), the others are only drawn into the canvas (index 1).
     */
    protected PackageCursor renderInput(Input input) {
        boolean last = inputs.get(inputs.size() - 1) == input;
        PackageCursor cursor = new PackageCursor();
        cursor.setCount(input.getIndex());
        cursor.ignoreInt(input.getCount());
        cursor.setIndex(last ? 0 : 1);
        cursor.setParent(last ? groupBounds : input.getBounds());
        cursor.ignoreFlag(true);
        return cursor;
    }

    private void flushGroup() {
        for (Input input : inputs) {
            result.put(input.getIndex(), renderInput(input));
        }
        inputs.clear();
        groupBounds = null;
    }

    /** The plan: a cursor per planned blit, keyed by its record number. */
    protected final SparseArray<PackageCursor> getResult() {
        flushGroup();
        return result;
    }
}
