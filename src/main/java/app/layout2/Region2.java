/*
 * Abstract region that can apply itself and test intersection with another.
 */
package app.layout2;

abstract class Region2 {
    abstract void apply();

    abstract boolean intersects(Region2 other);
}
