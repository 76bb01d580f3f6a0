/*
 * Keeps an index and a list of VersionedValue items beside ListHolder's own list; items are looked
 * up by their raw value's data type, and copy() clones the group with duplicated items.
 */
package app.layout2;

import java.util.ArrayList;

final class ShapeGroup extends ListHolder implements Cloneable
{
    private int index;

    private ArrayList<VersionedValue> items = new ArrayList<>();

    final int getIndex() {
        return index;
    }

    final void setIndex(int value) {
        index = value;
    }

    /** Returns the first item whose value has the given code, or null. */
    final VersionedValue findByCode(int id)
    {
        for (VersionedValue f : items) {
            // Items whose raw value is null are skipped, and when several share a code the
            // earliest in the list wins.
            if (f.getRawValue() != null && f.getRawValue().getDataType() == id)
                return f;
        }

        return null;
    }

    final ArrayList<VersionedValue> getItems4()
    {
        return items;
    }

    final ShapeGroup copy()
    {
        ShapeGroup clone = getCloneObject();
        // clone() leaves the copy sharing this items list, so a fresh list is needed before adding
        // the duplicates.
        clone.items = new ArrayList<VersionedValue>();

        for (VersionedValue f : items) {
            clone.items.add(f.duplicate());
        }

        clone.setItems(this.copyOfItems());

        return clone;
    }

    private ShapeGroup getCloneObject()
    {
        try {
            return (ShapeGroup) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
