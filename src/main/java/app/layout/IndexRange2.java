/*
 * Holds a start/end pair; copyFrom overwrites both from another range.
 */
package app.layout;

class IndexRange2  {
    int start;
    int end;

    void copyFrom(IndexRange2 other) {
        this.start = other.start;
        this.end = other.end;
    }
}
