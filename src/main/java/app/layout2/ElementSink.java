/*
 * Declares a receiver of one element's properties and computed style, which can be cleared, tested
 * for emptiness and flushed.
 */
package app.layout2;

interface ElementSink {
    void setAttribute(String name, String value);

    void setId(String id);

    void setName(String name);

    void setType(String type);

    void clear();

    boolean isEmpty();

    void setStyle(String style);

    void setTitle(String title);

    void setText(String text);

    void setValue(ComputedStyle styleSheet);

    void flush();
}
