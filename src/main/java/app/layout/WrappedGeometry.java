/*
 * Wraps a GeometryBox built from a box and its top value.
 */
package app.layout;


class WrappedGeometry implements ImageAccess {
  GeometryBox geometry;

  WrappedGeometry(Rect2 box, int top) {
    geometry = new GeometryBox(box, top);
  }
}
