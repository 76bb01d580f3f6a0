package app.core;

import java.util.List;

/**
 * A measured piece of text of a line: its kind as the tokenizer gave it (0 word, 1 spaces,
 * 2 line break, 3 tab), its size, its position in the line and the drawing of it.
 */
interface ElementInfo extends BoundingBox {

    int getKind();

    void setX(double x);

    List<Document> getChildren();
}
