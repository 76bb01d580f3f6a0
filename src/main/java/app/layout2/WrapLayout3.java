/*
 * Supplies a box's wrap-layout rules: horizontal clamping against occupied areas, whether the box
 * may be placed or wrapped at a position, and its flow and block ranges. Results hinge on the box
 * type, its style's wrap mode, drop cap and position mode, and the relation reported by the base
 * class.
 */
package app.layout2;

import app.core.IntRect;
import app.core.PointPacker;

final class WrapLayout3 extends WrapLayoutBase {
  WrapLayout3(LayoutBox2 box, IntRect area) {
    super(box, area);
  }

  /**
   * Narrows the placement's vertical span against each intersecting occupied area: above rises to
   * the lowest occupied bottom, below drops to the highest occupied top, and the interval is built
   * as below then above.
   */
  private Interval computeBounds(int x) {
    IntRect placement = new IntRect(getAnchor().getOrigin(), x, getHeight(), getWidth());

    int above = placement.getY();
    int below = placement.getBottom();

    for (IntRect occupied : getOccupiedAreas()) {
      if (placement.intersects(occupied)) {
        above = Math.max(above, occupied.getBottom());
        below = Math.min(below, occupied.getTop());
      }
    }

    placement.getY();
    placement.getBottom();

    return new Interval(below, above);
  }

  @Override
  protected final int clampLeft(int x) {
    // x is first capped at the anchor position; the larger of that and the bounds' lower value,
    // minus the box width, is returned.
    if (getAnchor().getPosition() < x)
      x = getAnchor().getPosition();

    return Math.max(computeBounds(x).getLower(), x) - getWidth();
  }

  @Override
  protected final int clampRight(int x) {
    return Math.min(computeBounds(x).getEnd(), x + getWidth());
  }

  @Override
  protected final boolean isSupportedAt(int x) {
    if (getBox().getType() == 25604)
      return false;

    if (getBox().getStyle().getWrapMode() != 3)
      return false;

    return super.isSupportedAt(x);
  }

  @Override
  protected final Interval computeFlow(BlockBox host) {
    Interval interval = null;

    if (getBox().getType() == 25604) {
      // Inside a container only relations 0 to 2 proceed, shifting both host limits left by the
      // high 32 bits of the container offset; other relations give null.
      if (getBox().isInContainer()) {
        long offset = getBox().getContainer().getOffset();
        int relation = getRelation();
        if (relation == 0) {
        } else if (relation == 1) {
        } else if (relation == 2) {
        } else
          return interval;
        int xs = (int) (offset >> 32);
        return new Interval(host.computeRightLimit(false) - xs, host.computeLeftLimit(false) - xs);
      }

      int relation = getRelation();
      if (relation == 0) {
      } else if (relation == 1) {
      } else if (relation == 2) {
        if (getBox().isRoot()) {
          return new Interval(host.computeRightLimit(false), host.computeLeftLimit(false));
        } else {
          ColumnItem frame = (ColumnItem) getBox().getStart()
              .getAncestorWithFlag(1024);
          // A centred frame yields 0 to half the host width plus a non-negative hanging indent, so
          // indent -5 and width 200 give 0 to 100; an uncentred frame gives null.
          if (frame.isCentered()) {
            TextColumnLayout column = (TextColumnLayout) host.getSession();
            ParagraphProperties4 props = (ParagraphProperties4) column.getProperties();
            int indent = props.getHangingCharIndent();
            indent = Math.max(0, indent);
            int width = host.getWidth();
            indent = indent + width / 2;
            interval = new Interval(0, indent);
            return interval;
          } else {
            return interval;
          }
        }
      } else if (relation == 4) {
      } else if (relation == 5) {
      } else if (relation == 6) {
      } else if (relation == 7) {
      } else
        return interval;
    } else {
      if (getBox().isInContainer()) {
        return interval;
      }

      int relation = getRelation();
      if (relation == 0) {
      } else if (relation == 1) {
      } else if (relation == 2) {
        if (getBox().getType() == 21537)
          return getBox().getInnerBounds();
        return interval;
      } else
        return interval;
    }

    // Reached for relations 0 and 1 of a box outside a container, and also for relations 4 to 7
    // when the type is 25604.
    return getBox().computeBounds();
  }

  @Override
  protected final Interval computeBlockRange(BlockBox host) {
    boolean afterPara = getBox().getStyle().getPositionMode() == 2;
    // With position mode 2, a root box outside a container uses its first line's padded inner span
    // instead of the base range.
    if (afterPara && getBox().isRoot() && !getBox().isInContainer()) {
      BlockNode2 firstLine = (BlockNode2) getBox().getStart()
          .getAncestorWithFlag(2);
      return new Interval(firstLine.getX() + firstLine.getLeftPadding(),
          firstLine.getRight() - firstLine.getRightPadding());
    }

    return super.computeBlockRange(host);
  }

  @Override
  protected final long convertOffset(long offset) {
    return PointPacker.pack(getAnchor().getOrigin(), (int) (offset >> 32));
  }

  @Override
  protected final boolean shouldWrap(int x, int w) {
    if (getBox().getType() == 25604)
      return false;

    if (getBox().getStyle().getDropCap() != 3)
      return false;

    boolean hasSpace = getRelation() == 0 || getRelation() == 1;
    // Wrapping needs drop cap 3, relation 0 or 1, and a limit whose lower value is at most x.
    return hasSpace && hasLimit() && getLimit().getLower() <= x;
  }

  @Override
  protected final boolean canPlaceAt(int x, int w) {
    if (x < getAnchor().getPosition()) {
      return false;
    }

    if (getBox().getType() == 25604 && getBox().getStyle().getDropCap() == 3)
      return false;

    if (getBox().getStyle().getDropCap() == 3)
      return false;

    if (!hasLimit())
      return true;

    // For x 10 and width 30 with a limit ending at 40 the box fits, since 40 does not exceed 40.
    return x + getWidth() <= getLimit().getEnd();
  }
}
