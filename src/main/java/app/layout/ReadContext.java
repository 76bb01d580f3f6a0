package app.layout;

import java.util.ArrayList;

/**
 * The reading context of an archive-based document import: the DocumentContext objects read so far,
 * in the order they were read; an element refers to one by index (IndexedElement.getElement).
 * (DocumentContext is the Office web extension class, lay-DL; when the iWork import is written its
 * archive parts may want a class of their own here.)
 */
class ReadContext {

    private final ArrayList parts = new ArrayList();

    /** Adds a part read from the archive; returns its index. */
    int add(DocumentContext part) {
        this.parts.add(part);
        return this.parts.size() - 1;
    }

    int getCount() {
        return this.parts.size();
    }

    DocumentContext get(int index) {
        return (DocumentContext) this.parts.get(index);
    }
}
