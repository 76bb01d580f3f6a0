/*
 * A named, dated reference that carries a style index; duplicate and next both return a
 * field-by-field clone.
 */
package app.layout2;

import app.core.CalendarDate;

class IndexedStyle extends NamedValueRef implements Navigable, Cloneable {
    private int styleIndex;

    IndexedStyle(int styleIndex, String name, CalendarDate date) {
        super(name, date);
        this.styleIndex = styleIndex;
    }

    private Object cloneObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final int getStyleIndex() {
        return this.styleIndex;
    }

    final IndexedStyle duplicate() {
        return (IndexedStyle)this.cloneObject();
    }

    @Override
    @Deprecated
    public boolean hasNext() {
        return false;
    }

    /**
     * hasNext always answers false, yet next still returns a fresh clone instead of throwing.
     */
    @Override
    public Navigable next() {
        return (IndexedStyle)this.cloneObject();
    }
}
