/*
 * Builds the -aw-border-style property from its four side properties, passed in top, right,
 * bottom, left order.
 */
package app.layout2;

final class BorderStyleProperty2 extends QuadValueProperty {

    BorderStyleProperty2() {
        super("-aw-border-style",
                "-aw-border-top-style",
                "-aw-border-right-style",
                "-aw-border-bottom-style",
                "-aw-border-left-style");
    }
}
