/*
 * Supplies the ComputedStyle of a shape.
 */
package app.layout2;

interface ShapeSource {
    ComputedStyle getComputedStyle();
}
