/*
 * Keeps values under int keys in an IntKeyDictionary and adds a copy() that duplicates the holder
 * through clone(). Values are read with valueAt and written as booleans by setFlag. copy gives the
 * clone its own dictionary holding the same key/value pairs, then sets its items from
 * copyOfItems().
 */
package app.layout2;

import app.core.IntKeyDictionary;

final class AttributeMap4 extends ListHolder implements Cloneable {
    private IntKeyDictionary<Object> entries = new IntKeyDictionary<Object>();

    private Object cloneRaw() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final Object valueAt(int key) {
        return this.entries.get(key);
    }

    final AttributeMap4 copy() {
        AttributeMap4 clone = (AttributeMap4) this.cloneRaw();
        if (this.entries != null) {
            // Object.clone copies the entries reference, so without this new dictionary the clone
            // and the original would share one map and change each other.
            clone.entries = new IntKeyDictionary<Object>();
            IntKeyDictionary<Object>.Enumerator enumerator = this.entries.getEnumerator();

            while (enumerator.moveNext()) {
                clone.entries.add(enumerator.getCurrentKey(), enumerator.getCurrentValue());
            }
        }

        clone.setItems(this.copyOfItems());
        return clone;
    }

    final void setFlag(int key, boolean value) {
        this.entries.set(key, value);
    }

    final int getCount() {
        return this.entries.getCount();
    }
}
