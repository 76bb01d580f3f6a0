/*
 * A plain holder for a name, a cell range and a kind.
 */
package app.layout;

class ParsedEntry {
    String name;
    CellRange value;
    String kind;
}
