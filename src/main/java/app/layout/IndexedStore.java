/*
 * Per-index integer and double lookups, plus a scale setter.
 */
package app.layout;

interface IndexedStore {
    int lengthAt(int index);

    int offsetAt(int index);

    int rankAt(int index);

    void setScale(double value);

    double doubleAt(int index);

    int lastIndexAt(int index);
}
