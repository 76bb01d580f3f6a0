/*
 * Growable array list of Rectangle values with element-wise equality, an order-dependent hash and
 * a space-separated string form. Only the first count slots of items are in use. Capacity grows
 * through ensureCapacity and setCapacity, and freed slots are reset on remove and clear. Reads and
 * removals are checked against count rather than capacity, while inserts accept any position from
 * 0 through count.
 */
package app.core;

public class ElementList3 {
    /**
     * Stored into the slot that removeAt frees at the end of the used range.
     */
    private static Rectangle defaultElement;
    /**
     * Shared by all empty lists; because its length is 0, ensureCapacity always replaces it before
     * any element is stored.
     */
    private static Rectangle[] EMPTY = new Rectangle[0];
    private Rectangle[] items;
    private int count;

    public ElementList3() {
        this.items = EMPTY;
    }

    public ElementList3(Rectangle[] array) {
        this(array, (byte) 0);
    }

    private ElementList3(Rectangle[] array, byte i) {
        Preconditions.requireNonNull(array, "array");
        // Copies the argument, so later changes to the caller's array do not reach the list;
        // capacity equals the size exactly.
        this.items = new Rectangle[count = array.length];
        System.arraycopy(array, 0, this.items, 0, array.length);
    }

    /**
     * Growth rule: from empty the new capacity is 4, otherwise twice the current length, but never
     * less than requested; 4 slots needing 5 become 8, while 4 slots needing 20 become 20.
     */
    private void ensureCapacity(int intValue) {
        if (items.length >= intValue) {
            return;
        }
        int n = 0;
        if (this.items.length == 0) {
            n = 4;
        } else {
            n = this.items.length * 2;
        }
        setCapacity(n >= intValue ? n : intValue);
    }

    /**
     * Reallocates to exactly i slots and copies the used prefix; an i of 0 reuses EMPTY, and an i
     * that is negative or below count throws.
     */
    private void setCapacity(int i) {
        if (i == items.length) {
            return;
        }
        Preconditions.requireNonNegative(i, "value");
        if (i < count) {
            throw new IllegalArgumentException("The specified capacity is less than the current size.\r\nParameter name: value");
        }
        if (i > 0) {
            Rectangle[] objectArray = new Rectangle[i];
            if (this.count > 0) {
                ArrayUtils.arrayCopyConverting(items, 0, objectArray, 0, count);
            }
            items = objectArray;
            return;
        }
        items = ElementList3.EMPTY;
    }

    private boolean contentEquals(ElementList3 list) {
        if (ObjectUtils.isSameObject(null, list)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, list)) {
            return true;
        }
        if (count != list.count) {
            return false;
        }
        for (int i = 0; i < count; ++i) {
            if (!Rectangle.areEqual(this.get(i), list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts the tail right by count to open a gap at i, then fills the gap; a count of 0 changes
     * nothing. When the source is this list, A B C inserted at 1 becomes A B C _ B C after the
     * shift. The prefix A is then copied to slot 1 and B C to slots 2 and 3, giving A A B C B C.
     */
    private void insertRange(int i, Rectangle[] objectArray, int count) {
        checkInsertIndex(i);
        if (count == 0) {
            return;
        }
        this.ensureCapacity(this.count + count);
        int n = this.count;
        if (i < n) {
            ArrayUtils.arrayCopyConverting(items, i, items, i + count, n - i);
        }
        // Inserting the list into itself: the moved tail must be copied back separately
        if (items == objectArray) {
            ArrayUtils.arrayCopyConverting(items, 0, items, i, i);
            ArrayUtils.arrayCopyConverting(items, i + count, items, i * 2, this.count - i);
        } else {
            ArrayUtils.arrayCopyConverting(objectArray, 0, items, i, count);
        }
        this.count += count;
    }

    private void checkInsertIndex(int i) {
        Preconditions.requireInRange(i, 0, count, "index");
    }

    private void checkIndex(int i) {
        Preconditions.requireInRange(i, 0, count - 1, "index");
    }

    public final void clear() {
        // Clears the used references so the array holds no stale elements; capacity is kept.
        ArrayUtils.clearObjects(items, count);
        count = 0;
    }

    public final int size() {
        return count;
    }

    public final void removeAt(int index) {
        checkIndex(index);
        // Shifts the elements after index one place left, then overwrites the now unused last
        // slot; removing index 0 from A B C leaves B C, with slot 2 set to defaultElement.
        --count;
        if (index < this.count) {
            ArrayUtils.arrayCopyConverting(items, index + 1, items, index, count - index);
        }
        this.items[count] = ElementList3.defaultElement;
    }

    @Override
    public boolean equals(Object object) {
        if (ObjectUtils.isSameObject(null, object)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, object)) {
            return true;
        }
        // The exact class check means that no instance of a subclass compares equal to an instance
        // of this class.
        if (object.getClass() != ElementList3.class) {
            return false;
        }
        return contentEquals((ElementList3) object);
    }

    public final Rectangle get(int i) {
        checkIndex(i);
        return items[i];
    }

    public final void addAll(ElementList3 list) {
        insertAll(count, list);
    }

    @Override
    public int hashCode() {
        Rectangle[] objectArray = items;
        int length = count;
        int i = 0;
        for (int j = 0; j < length; ++j) {
            // Order matters: each step multiplies by 397 before XORing in the next element's hash;
            // an empty list hashes to 0.
            i = i * 397 ^ objectArray[j].hashCode();
        }
        return i;
    }

    public final void insertAll(int i, ElementList3 list) {
        Preconditions.requireNonNull(list, "list");
        // Passing this list to itself takes insertRange's self-copy path and doubles the contents.
        insertRange(i, list.items, list.count);
    }

    public final void add(Rectangle object) {
        // Grows the array if needed before storing, so the write at count is always in bounds.
        ensureCapacity(count + 1);
        items[count++] = object;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            // The separator goes only between elements, so an empty list gives an empty string.
            if (i != 0) {
                StringBuilders.appendIfNotNull(stringBuilder, " ");
            }
            StringBuilders.appendObject(stringBuilder, items[i]);
        }
        return stringBuilder.toString();
    }
}
