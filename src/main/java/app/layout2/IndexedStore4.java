/*
 * Stores and fetches text segments by integer handle; implementations decide how they are kept.
 */
package app.layout2;

interface IndexedStore4 {
    void put(int handle, TextSegment value);

    TextSegment get(int handle);
}
