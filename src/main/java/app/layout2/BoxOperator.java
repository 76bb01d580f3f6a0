/*
 * Combines two rectangles by aligning the first horizontally against the second, then aligning
 * that result vertically against the second.
 */
package app.layout2;

import app.core.Rectangle;

final class BoxOperator extends GeometryHelper {

  @Override
  public final Rectangle apply(Rectangle first, Rectangle second) {
    return alignVertical(alignHorizontal(first, second), second);
  }
}
