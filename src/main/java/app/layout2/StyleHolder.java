/*
 * Holds one keyed style value, null until setStyle is called.
 */
package app.layout2;

class StyleHolder {
    private KeyedValue style;

    final KeyedValue getStyle() {
        return style;
    }

    final void setStyle(KeyedValue style) {
        this.style = style;
    }
}
