/*
 * Tessellator variant that emits each quad as a four-point ToggleList ordered c, a, b, d and
 * supplies no join command.
 */
package app.layout2;

import app.core.DrawCommand;
import app.core.Point3;
import app.core.ToggleList;

final class OrderedPairFactory extends ShapeTessellator {
   @Override
   protected final ToggleList createQuad(Point3 a, Point3 b, Point3 c, Point3 d) {
      ToggleList path = new ToggleList();
      path.add(c);
      path.add(a);
      path.add(b);
      path.add(d);
      return path;
   }

   @Override
   protected final DrawCommand createJoin(int angleHint, DrawCommand next, DrawCommand previous) {
      // Every call returns null, whatever the arguments.
      return null;
   }
}
