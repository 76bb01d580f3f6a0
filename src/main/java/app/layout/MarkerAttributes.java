/*
 * Registers the end, mid and start marker names in the inherited list.
 */
package app.layout;

class MarkerAttributes extends PresentationAttributes {
    public MarkerAttributes() {
        this.names.add("marker-end");
        this.names.add("marker-mid");
        this.names.add("marker-start");
    }
}
