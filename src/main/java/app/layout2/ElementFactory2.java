/*
 * Hands out a new Segment built from the stored first index, source offset and count each time
 * getDocument is called.
 */
package app.layout2;

import app.core.DrawCommand2;
import app.core.RectOffset;
import app.core.Segment;

final class ElementFactory2 implements StoryProvider {
    private int first;
    private RectOffset source;
    private int count;

    public ElementFactory2(int first, RectOffset source, int count) {
        this.source = source;
        this.first = first;
        this.count = count;
    }

    @Override
    public final DrawCommand2 getDocument() {
        return new Segment(first, source, count);
    }
}
