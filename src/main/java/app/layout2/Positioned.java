package app.layout2;

/**
 * A node that covers a stretch of text of a given length, counted from its start.
 */
interface Positioned {
    int getLength();

    void setLength(int length);
}
