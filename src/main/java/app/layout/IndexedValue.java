/*
 * Pairs any object with an int index; the class holds no behaviour.
 */
package app.layout;

class IndexedValue {
    Object value;
    int index;
}
