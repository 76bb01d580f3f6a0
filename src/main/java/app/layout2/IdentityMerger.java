/*
 * Merger that returns the accumulated rectangle and ignores each element.
 */
package app.layout2;

import app.core.Rectangle;

final class IdentityMerger extends GeometryHelper {
  @Override
  public final Rectangle apply(Rectangle accum, Rectangle element) {
    return accum;
  }

}
