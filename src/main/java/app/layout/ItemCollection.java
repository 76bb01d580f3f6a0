/*
 * Interface pairing addEntry for FormatInfo values with an int count.
 */
package app.layout;

interface ItemCollection {
    void addEntry(FormatInfo info) ;
    int getCount();
}
