/*
 * Fills the first forward and reverse step lists of the inherited animator with fixed index
 * sequences.
 */
package app.layout2;

import app.core.IntList;

final class TableDefaults extends ColorFrameAnimator
{
  TableDefaults()
  {
    forwardSteps[0] = new IntList(new int[] { 3, 4, 5, 6, 25, 26 });
    forwardSteps[1] = new IntList(new int[] { 17, 18, 19, 20, 21, 22 });
    reverseSteps[0] = new IntList(new int[] { 28, 29, 30, 31 });
  }
}
