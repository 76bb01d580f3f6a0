/*
 * Represents an integer interval from first up to but not including second, built from a block's
 * horizontal extent or its remaining height, and supports containment tests, shifting and cutting
 * holes out of it. Instances are never changed after construction by the code here, so operations
 * return new intervals.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

class Interval {
  static Interval EMPTY = new Interval(0, 0);
  private int first;
  private int second;

  Interval(int a, int b) {
    this.second = b;
    this.first = a;
  }

  static Interval ofBounds(BlockBox block) {
    return new Interval(block.getX(), block.getRight());
  }

  static Interval ofRemainingHeight(BlockBox block) {
    return new Interval(0, block.getBottom() - block.getY());
  }

  /**
   * The comparisons are strict, so intervals that only touch, such as [0,5) and [5,8), do not
   * overlap and are kept whole by subtractAll.
   */
  private boolean overlaps(Interval other) {
    return this.first < other.second && this.second > other.first;
  }

  final int getEnd() {
    return this.second;
  }

  final int getStart() {
    return this.first;
  }

  final int getLength() {
    return this.second - this.first;
  }

  final int getUpper() {
    return this.second;
  }

  final int getLower() {
    return this.first;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof Interval)) {
      return false;
    }
    Interval other = (Interval) o;
    return other.first == this.first && other.second == this.second;
  }

  final int getFirst() {
    return this.first;
  }

  final boolean isEmpty() {
    return this.second == this.first;
  }

  @Override
  public final int hashCode() {
    // For example (2,3) hashes to 2*397 ^ 3 = 794 ^ 3 = 793.
    int i = this.first;
    i *= 397;
    return i ^ this.second;
  }

  /**
   * True when position lies in [first, second).
   */
  final boolean contains(int position) {
    return this.first <= position && position < this.second;
  }

  /**
   * Tests whether this interval lies inside the argument, not the other way round.
   */
  final boolean contains(Interval other) {
    return other.first <= this.first && this.second <= other.second;
  }

  /**
   * Cuts every hole out of this interval in turn; each piece left so far either survives whole or
   * is split into the parts left and right of the hole. For example [0,10) minus [3,5) then [8,12)
   * gives [0,3),[5,10), then [0,3),[5,8). With no holes the result holds only this instance, and a
   * hole covering a piece removes it entirely.
   */
  final ArrayList<Interval> subtractAll(ArrayList<Interval> holes) {
    ArrayList<Interval> result = new ArrayList<Interval>();
    Lists.addAndGetIndex(result, this);
    for (Interval hole : holes) {
      ArrayList<Interval> next = new ArrayList<Interval>();
      for (Interval current : result) {
        if (!current.overlaps(hole)) {
          Lists.addAndGetIndex(next, current);
          continue;
        }
        if (hole.first > current.first) {
          Lists.addAndGetIndex(next, new Interval(current.first, hole.first));
        }
        if (hole.second < current.second) {
          Lists.addAndGetIndex(next, new Interval(hole.second, current.second));
        }
      }
      result = next;
    }
    return result;
  }

  final Interval shift(int delta) {
    return new Interval(this.first + delta, this.second + delta);
  }
}
