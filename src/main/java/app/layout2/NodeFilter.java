/*
 * Declares a test and an action on RepeatedCellState items.
 */
package app.layout2;

interface NodeFilter {
    
    void apply(RepeatedCellState item);
    
    boolean accepts(RepeatedCellState item);
}
