package app.layout;

import java.util.ArrayList;

/** The elements of a slicer style (SpriteEntry.getGroup): StyleRefs in file order. */
class ShapeGroup {

    private final ArrayList<StyleRef> elements = new ArrayList<StyleRef>();

    void add(StyleRef element) {
        this.elements.add(element);
    }

    int getCount() {
        return this.elements.size();
    }

    StyleRef get(int index) {
        return this.elements.get(index);
    }
}
