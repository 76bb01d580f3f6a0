package app.layout2;

import java.util.ArrayList;

/**
 * The items of a drop-down list or combo box content control (w:listItem), in document order,
 * and the last value the control showed (w:lastValue).
 */
final class StyleCollection3 {
    private ArrayList<NamedValue2> items = new ArrayList<NamedValue2>();
    private Section2 owner;
    private String lastValue;

    /**
     * The content control the list belongs to.
     */
    final void setOwner(Section2 owner) {
        this.owner = owner;
    }

    final void setLastValue(String value) {
        this.lastValue = value;
    }

    final void add(NamedValue2 item) {
        this.items.add(item);
    }

    final NamedValue2 get(int index) {
        return this.items.get(index);
    }

    final int getCount() {
        return this.items.size();
    }

    /**
     * The index of the first item with the given value, or -1.
     */
    final int indexOf(String value) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    final void remove(NamedValue2 item) {
        this.items.remove(item);
    }

    /**
     * The item whose value is the last value of the control, or null when none is.
     */
    final NamedValue2 getPrimaryItem() {
        int index = this.lastValue == null ? -1 : this.indexOf(this.lastValue);
        return index >= 0 ? this.items.get(index) : null;
    }

    /**
     * A copy with its own item list; the items themselves are copied too.
     */
    final StyleCollection3 copy() {
        StyleCollection3 copy = new StyleCollection3();
        for (NamedValue2 item : this.items) {
            copy.items.add(item.duplicate());
        }
        copy.owner = this.owner;
        copy.lastValue = this.lastValue;
        return copy;
    }
}
