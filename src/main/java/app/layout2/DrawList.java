/*
 * Keeps an ordered list of layout operations and reports each addition and each truncation to the
 * owner's list context, so the list can be cut back to an earlier size. Extent changes go against
 * markers found on a layout item, and infinite values are dropped.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class DrawList {
    private DocumentContext6 owner;
    private ArrayList<AbstractShape> items;

    public DrawList(DocumentContext6 owner) {
        this.owner = owner;
        items = new ArrayList<>();
    }

    public final void addAll(Iterable<AbstractShape> shapes) {
        for (AbstractShape shape : shapes) {
            addOp(shape);
        }

    }

    /**
     * Records an extent change of the given limit (marker).
     */
    final void addExtentOp(float value, ShadingLimit limit) {
        // An infinite value adds no operation and logs nothing.
        if (Float.isInfinite(value)) {
            return;
        }

        addOp(new ExtentChange(value, limit));
    }

    public final void truncate(int index) {
        // Cutting back to the current size changes nothing, so nothing is logged.
        if (index == items.size()) {
            return;
        }

        ArrayList<AbstractShape> shapes = items;
        Lists.removeRange(shapes, index, shapes.size() - index);
        owner.getListContext().logRestored(index);
    }

    private void addOp(AbstractShape shape) {
        Lists.addAndGetIndex(items, shape);
        // The logged index is the new item's position; truncate with that index later removes it
        // and everything after it.
        owner.getListContext().logChange(shape, items.size() - 1);
    }

    public final void addOpA(float value, LayoutItem2 item) {
        addExtentOp(value, item.findMarker(16));
    }

    public final void addStrokeOp(float value, ValueControl control, boolean flag) {
        addOp(new FlagOperation(value, control, flag));
    }

    public final void addFillOp(float value, ValueControl control) {
        addOp(new OutlineOperation(value, control));
    }

    public final boolean containsHit(ParentSyncChange change) {
        Iterable<AbstractShape> shapes = items;
        Iterator<AbstractShape> iterator = shapes.iterator();

        // Returns true at the first shape that accepts the change, or false once the iterator is
        // exhausted, which includes an empty list.
        do {
            if (iterator.hasNext()) {
                AbstractShape shape = iterator.next();
                if (!shape.accepts(change)) {
                    continue;
                }

                return true;
            }

            return false;
        } while (true);
    }

    public final void addBitsOp(long bits, LayoutItem2 item) {
        // The low 32 bits, read as a float, go to marker 61 and the high float to marker 16; each
        // half is checked for infinity on its own.
        addOpB(Float.intBitsToFloat((int) bits), item);
        addOpA(FloatPacker.highFloat(bits), item);
    }

    public final void addOpB(float value, LayoutItem2 item) {
        addExtentOp(value, item.findMarker(61));
    }

    public final ArrayList<AbstractShape> getItems() {
        return items;
    }

    public final int size() {
        return items.size();
    }
}
