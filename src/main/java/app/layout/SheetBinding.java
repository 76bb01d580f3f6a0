/*
 * Builds a SheetContext over the container, passing 0x6, and attaches its own ShapeContainer.
 */
package app.layout;

public class SheetBinding extends SheetContext {
  SheetBinding(Container source) {
    super(source, 0x6, source);
    shapeContainer = new ShapeContainer((source.getOwner()), this);
  }
}
