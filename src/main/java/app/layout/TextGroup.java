package app.layout;

import java.util.ArrayList;

/** The elements of a timeline style (TextEntry.getGroup): TextObjects in file order. */
class TextGroup {

    private final ArrayList<TextObject> elements = new ArrayList<TextObject>();

    void add(TextObject element) {
        this.elements.add(element);
    }

    int getCount() {
        return this.elements.size();
    }

    TextObject get(int index) {
        return this.elements.get(index);
    }
}
