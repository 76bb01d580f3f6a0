/*
 * Fills the inherited forwardSteps slots 0 and 1 with two fixed seven-entry code lists.
 */
package app.layout2;

import app.core.IntList;

final class KeywordTable extends ColorFrameAnimator {

   KeywordTable() {
      super.forwardSteps[0] = new IntList(new int[]{13, 14, 16, 17, 18, 19, 20});
      super.forwardSteps[1] = new IntList(new int[]{21, 22, 24, 25, 26, 27, 28});
   }
}
