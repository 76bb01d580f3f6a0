/*
 * Getters and setters for an int size and an int offset.
 */
package app.layout2;

interface Dimensional {
    int getSize();

    void setSize(int size);

    int getOffset();

    void setOffset(int offset);
}
