/*
 * Combines two rectangles by delegating straight to GeometryHelper.alignHorizontal, with no logic
 * of its own.
 */
package app.layout2;

import app.core.Rectangle;

final class MaxCombiner2 extends GeometryHelper {

   @Override public final Rectangle apply(Rectangle r1,
      Rectangle r2) {
      return GeometryHelper.alignHorizontal(r1, r2);
   }

}
