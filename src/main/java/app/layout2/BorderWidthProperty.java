/*
 * Declares -aw-border-width as a QuadValueProperty over the top, right, bottom and left width
 * names, in that order.
 */
package app.layout2;

final class BorderWidthProperty extends QuadValueProperty {
    BorderWidthProperty() {
        super("-aw-border-width", "-aw-border-top-width", "-aw-border-right-width", "-aw-border-bottom-width", "-aw-border-left-width");
    }
}
