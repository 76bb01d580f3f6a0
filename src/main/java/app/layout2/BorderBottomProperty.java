/*
 * Declares -aw-border-bottom as a TwoKeyRule over the bottom border width and style property
 * names.
 */
package app.layout2;

final class BorderBottomProperty extends TwoKeyRule {
    BorderBottomProperty() {
        super("-aw-border-bottom", "-aw-border-bottom-width", "-aw-border-bottom-style");
    }
}
