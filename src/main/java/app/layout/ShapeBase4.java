/*
 * Subclass of BaseShape that adds no members of its own.
 */
package app.layout;

class ShapeBase4 extends BaseShape {
}
