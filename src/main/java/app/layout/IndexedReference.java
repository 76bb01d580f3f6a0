/*
 * Plain holder pairing a target object with an integer index.
 */
package app.layout;

class IndexedReference {
    Object target;
    int index;

    IndexedReference() {
    }
}
