/*
 * Stores chart formatting values in an indexed collection under integer keys 0 to 7, with a parent
 * bag attached through InheritedValues, which hands the parent's collection to that indexed
 * collection. The public constructor chains each bag to a fresh default bag. Setting a marker
 * under key 4 links the marker's own property map to the parent's marker map. copy duplicates the
 * marker, format state, flags and extension list so the copy does not share them.
 */
package app.layout2;

final class PropertyBag implements java.lang.Cloneable {
    private app.layout2.PropertyBag parent;

    private app.layout2.IndexedCollection values;

    private PropertyBag() {
        this.values = new app.layout2.AttributeMap3();
    }

    /**
     * The byte argument is not read; it only tells this constructor apart from the private one.
     */
    PropertyBag(byte dummy) {
        this();
        this.inheritFrom(app.layout2.PropertyBag.createDefault());
    }

    private java.lang.Object cloneObject() {
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Needs parent to be set; createDefault stores null under key 4, so the early return keeps the
     * parent from being read on the default bag.
     */
    private void mirrorMarker(app.layout2.ChartMarker f) {
        if (f == null) {
            return;
        }

        app.layout2.ChartMarker parentMarker = ((app.layout2.ChartMarker)(this.parent.getValue(0x4)));
        if (parentMarker != null) {
            f.getPropertyMap().attachParent(parentMarker.getPropertyMap());
        }
    }

    /**
     * Default values: 0 for key 0, -1 for key 1, false for keys 2 and 3, null for keys 4 to 7.
     */
    private static app.layout2.PropertyBag createDefault() {
        app.layout2.PropertyBag bag = new app.layout2.PropertyBag();
        bag.setValue(0x0, 0);
        bag.setValue(0x1, -0x1);
        bag.setValue(0x2, false);
        bag.setValue(0x3, false);
        bag.setValue(0x4, null);
        bag.setValue(0x5, null);
        bag.setValue(0x6, null);
        bag.setValue(0x7, null);
        return bag;
    }

    /**
     * Returns true for a defined marker, when matchKeys reports a match for the key list built
     * below, or for an extension entry other than the one listed identifier. Key 5 joins the list
     * only when the format state is missing or empty.
     */
    final boolean hasCustomContent() {
        app.layout2.ChartMarker f = (app.layout2.ChartMarker) this.getValue(0x4);
        if (f != null && f.isDefined()) {
            return true;
        }

        // Keys that are ignored when looking for explicitly set values.
        app.core.IntList keys = new app.core.IntList();
        keys.add(0x0);
        keys.add(0x4);
        keys.add(0x7);

        app.layout2.FormatState2 format = (app.layout2.FormatState2) this.getValue(0x5);
        if (format == null || format.isEmpty()) {
            keys.add(0x5);
        }

        if (this.values.matchKeys(keys.toArray(), null)) {
            return true;
        }

        app.core.ChildList<DocumentPart> sets = (app.core.ChildList<DocumentPart>) this.getValue(0x7);
        if (sets != null) {
            for (java.lang.String item1 : sets.getItems()) {
                if (app.core.StringUtils3.equalsIgnoreCase(item1,
                    "{C3380CC4-5D6E-409C-BE32-E72D297353CC}")) {
                    // Only the listed identifier is skipped, compared ignoring case; any other key
                    // makes the bag count as custom.
                    continue;
                }
                return true;
            }
        }

        return false;
    }

    final void setValue(int key, java.lang.Object value) {
        this.values.setAt(key, value);
        if (key == 0x4) {
            this.mirrorMarker((app.layout2.ChartMarker) value);
        }
    }

    final boolean hasValue(int key) {
        return this.values.hasIndex(key);
    }

    final java.lang.Object getValue(int key) {
        return this.values.getAt(key);
    }

    /**
     * Reading through here removes the entry, since it calls removeAt.
     */
    final java.lang.Object getRawValue(int key) {
        return this.values.removeAt(key);
    }

    /**
     * The parent is attached before the marker lookup, so mirrorMarker can link an existing marker
     * to the parent's marker.
     */
    final void inheritFrom(app.layout2.PropertyBag bag) {
        this.values.addItem(new app.layout2.PropertyBag.InheritedValues(bag));
        this.parent = bag;

        app.layout2.ChartMarker marker = (app.layout2.ChartMarker) this.getValue(0x4);
        this.mirrorMarker(marker);
    }

    final app.layout2.PropertyBag copy() {
        app.layout2.PropertyBag f = ((app.layout2.PropertyBag)this.cloneObject());
        // Setting the marker through setValue reruns mirrorMarker, so the copied marker is linked
        // to the parent's marker; the parent itself is shared with the original.
        f.values = this.values.reverse();

        app.layout2.ChartMarker marker = (app.layout2.ChartMarker) this.getValue(0x4);
        if (marker != null) {
            f.setValue(0x4, marker.copy());
        }

        app.layout2.FormatState2 format = (app.layout2.FormatState2) this.getValue(0x5);
        if (format != null) {
            f.setValue(0x5, format.copy());
        }

        app.layout2.FlagSettings flags = (app.layout2.FlagSettings) this.getValue(0x6);
        if (flags != null) {
            f.setValue(0x6, flags.copy());
        }

        app.core.ChildList<DocumentPart> sets = (app.core.ChildList<DocumentPart>) this.getValue(0x7);
        if (sets != null) {
            f.setValue(0x7, app.layout2.ListHolder.copyItems(sets));
        }

        return f;
    }

    private static final class InheritedValues implements
        app.layout2.Chainable, java.lang.Cloneable {

        private app.layout2.PropertyBag owner;

        public InheritedValues(app.layout2.PropertyBag parent) {
            this.owner = parent;
        }

        private java.lang.Object cloneObject() {
            try {
                return this.clone();
            } catch (CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Returns a clone whose owner is a fresh copy of the parent bag, or a clone with a null
         * owner when there is none.
         */
        @Override
        public final app.layout2.Chainable getParent() {
            app.layout2.PropertyBag.InheritedValues copy = ((app.layout2.PropertyBag.InheritedValues)this.cloneObject());
            if (this.owner != null) {
                copy.owner = this.owner.copy();
            }
            return copy;
        }

        /**
         * Exposes the parent's collection, or null when there is no parent.
         */
        @Override
        public final app.layout2.IndexedCollection getResult() {
            if (this.owner != null) {
                return this.owner.values;
            }
            return null;
        }
    }
}
