/*
 * Axis filter whose select returns the boxes found by selectAxis(0, box) and then appends the
 * given box itself as the last element.
 */
package app.layout2;

import app.core.Lists;

final class ChildListBuilder2 extends app.layout2.AxisFilter {
   public ChildListBuilder2(app.layout2.TransitionNavigator navigator, boolean flag) {
      super(navigator, flag);
   }

   @Override
   public final java.util.ArrayList<app.layout2.StyleBox> select(app.layout2.StyleBox box) {
      java.util.ArrayList<app.layout2.StyleBox> results = this.selectAxis(0, box);
      Lists.addAndGetIndex(results, box);
      return results;
   }
}
