package app.layout2;

/**
 * Simple read interface for indexed item collections.
 */
interface ItemSource {
    /**
     * Returns the item at index i; no range rule is declared here.
     */
    Object getItem4(int i);
}
