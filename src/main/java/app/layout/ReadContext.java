package app.layout;

import java.util.ArrayList;

/**
 * The reading of one archive-based document (the Numbers import): the document parts read so far
 * (DocumentContext: each part's file name, content, styles, cache and palette), in the order they
 * were read; an element refers to its part by index (IndexedElement.getElement).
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
