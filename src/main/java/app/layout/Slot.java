/*
 * Pairs a CellRange with an int index in two package-visible fields.
 */
package app.layout;

class Slot {
    CellRange value;
    int index;
}
