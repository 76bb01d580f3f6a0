/*
 * Computes the combined bounds of all path elements in an Options tree: the visitor starts from
 * Rectangle.EMPTY, measures each element through a TransformAccumulator, and returns the union
 * once traversal ends.
 */
package app.layout2;

import app.core.ContentVisitor;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.TransformAccumulator;

final class ValueReducer extends ContentVisitor {
  private Rectangle result;
  private TransformAccumulator visitor = new TransformAccumulator();

  static Rectangle evaluate(Options options) {
    return new ValueReducer().evaluateWith(options);
  }

  static Rectangle evaluateAll(PathElement[] paths) {
    Options options = new Options();
    options.setChildren(java.util.Arrays.asList(paths));
    return evaluate(options);
  }

  private Rectangle evaluateWith(Options options) {
    result = Rectangle.EMPTY;
    options.accept(this);
    return result;
  }

  @Override
  public final void visitPathElement(PathElement element) {
    // Measuring a copy with cleared state leaves the visited element untouched.
    PathElement copy = element.copy();
    copy.setState(null);
    Rectangle bounds = visitor.evaluate(copy);
    // The first measurement replaces EMPTY rather than being unioned with it.
    result = !Rectangle.areEqual(result, Rectangle.EMPTY) ? Rectangle.union(
        result, bounds) : bounds;
    super.visitPathElement(element);
  }
}
