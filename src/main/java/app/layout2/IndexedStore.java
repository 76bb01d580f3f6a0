/*
 * Access by int index to stored objects: raw read, read, write and clear.
 */
package app.layout2;

interface IndexedStore {
    Object getRaw(int index);

    Object getAt(int index);

    void setAt(int index, Object value);

    void clearAt(int index);
}
