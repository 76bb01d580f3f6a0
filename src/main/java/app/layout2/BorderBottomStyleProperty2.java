/*
 * A StyleBase fixed to the property name "-aw-border-bottom-style", adding nothing else.
 */
package app.layout2;

final class BorderBottomStyleProperty2 extends StyleBase {
    BorderBottomStyleProperty2() {
        super("-aw-border-bottom-style");
    }
}
