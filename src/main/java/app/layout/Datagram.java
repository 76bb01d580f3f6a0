package app.layout;

/**
 * A request handed to the workbook controller's dispatcher: its kind (1: a typed column of a sheet
 * being copied within the same file is about to keep its index), the name it concerns and an int
 * value (the column index); a handler may answer by setting the tag (an Integer: the index to use
 * instead, which ContourPoint records as the column's mapping).
 */
class Datagram {
    final int kind;
    final String name;
    int value;
    private Object tag;

    Datagram(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    /** The handler's answer; null when no handler answered. */
    Object getTag() {
        return this.tag;
    }

    void setTag(Object tag) {
        this.tag = tag;
    }
}
