package app.core;

import java.util.ArrayList;

/**
 * The metafile object table: the pens, brushes, fonts and regions a metafile has created, by
 * index. Records delete objects by index, and a new object takes the lowest free index.
 */
final class GdiObjectTable implements GdiObjectLookup {
    private final ArrayList<GdiObject> objects = new ArrayList<>();

    /** The object at index, or null when there is none. */
    public final GdiObject get(int index) {
        return index >= 0 && index < objects.size() ? objects.get(index) : null;
    }

    /** Stores the object at index, replacing what was there. */
    public final void set(int index, GdiObject object) {
        while (objects.size() <= index) {
            objects.add(null);
        }
        objects.set(index, object);
    }

    /** Stores the object at the lowest free index and returns that index. */
    public final int add(GdiObject object) {
        int index = objects.indexOf(null);
        if (index < 0) {
            index = objects.size();
            objects.add(object);
        } else {
            objects.set(index, object);
        }
        return index;
    }

    public final void remove(int index) {
        if (index >= 0 && index < objects.size()) {
            objects.set(index, null);
        }
    }
}
