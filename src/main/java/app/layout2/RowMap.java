package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Rows stored by their index.
 */
final class RowMap extends ListHolder implements Cloneable, Iterable<ShapeGroup> {
    private HashMap<Integer, ShapeGroup> rowsByIndex = new HashMap<>();

    /**
	 * Use this to create a copy of the current instance of
	 * <code>RowMap</code>.
	 */
    private Object cloneInternal() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
	 * Retrieves a row by its index.
	 *
	 * @param rowIndex
	 *            The index of the row.
	 * @return The row that matches the
	 *         <code>rowIndex</code> value, or null.
	 */
    final ShapeGroup getRow(int rowIndex) {
        return MapUtils.mapGetOrNull(rowsByIndex, rowIndex);
    }

    /**
	 * Adds a row under its own index.
	 *
	 * @param value
	 */
    final void putRow(ShapeGroup value) {
        // The key is the row's index at insertion. Changing the index later does not move the row.
        MapUtil.add(rowsByIndex, value.getIndex(), value);
    }

    /** Same as getExtensions(): the extension list (extLst) of the chart data; null when none. */
    final app.core.ChildList<DocumentPart> getEntries() {
        return getExtensions();
    }

    /**
	 * Serves to create a copy of current instance of <code>RowMap</code>.
	 *
	 * @return A new object that is a copy of the current instance.
	 */
    final RowMap copy() {
        RowMap result = (RowMap) cloneInternal();
        // The clone still points at this map. A new map is needed before putRow, or the copies
        // would land in the original.
        result.rowsByIndex = new HashMap<>();
        for (ShapeGroup value : rowsByIndex.values()) {
            result.putRow(value.copy());
        }
        result.setItems(copyOfItems());
        return result;
    }

    @Override
    public final Iterator<ShapeGroup> iterator() {
        // Iteration follows hash map order, not row index order.
        return rowsByIndex.values().iterator();
    }
}
