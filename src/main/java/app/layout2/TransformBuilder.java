/*
 * Keeps four line segments, each in its own path inside one of the four cache slots, and fills
 * them with points as edge segments are recorded. The constructor builds and registers the
 * segments, so onRecord can append points from its first call. Geometry read from the slots
 * therefore reflects every point recorded so far.
 */
package app.layout2;

import app.core.LineSegment;
import app.core.Lists;
import app.core.Path2;

final class TransformBuilder extends MultiSlotCache {

  private LineSegment segment0, segment1, segment2, segment3;

  TransformBuilder() {
    this.buildSegments();
  }

  /**
   * Each segment is placed in a fresh path, which is added to the geometry of the slot with the
   * same number.
   */
  private void buildSegments() {
    segment0 = new LineSegment();
    Path2 path0 = new Path2();
    Lists.addAndGetIndex(path0.getPoints(), segment0);
    Lists.addAndGetIndex(this.getSlot0().getGeometry().getPaths(), path0);

    segment1 = new LineSegment();
    Path2 path1 = new Path2();
    Lists.addAndGetIndex(path1.getPoints(), segment1);
    Lists.addAndGetIndex(this.getSlot1().getGeometry().getPaths(), path1);

    segment2 = new LineSegment();
    Path2 path2 = new Path2();
    Lists.addAndGetIndex(path2.getPoints(), segment2);
    Lists.addAndGetIndex(this.getSlot2().getGeometry().getPaths(), path2);

    segment3 = new LineSegment();
    Path2 path3 = new Path2();
    Lists.addAndGetIndex(path3.getPoints(), segment3);
    Lists.addAndGetIndex(this.getSlot3().getGeometry().getPaths(), path3);
  }

  /**
   * Slots 2 to 5 each append the recorded segment's two points to two of the four segments. Slot 2
   * adds them forward to segments 2 and 3. Slots 3 and 4 add them reversed to one segment and
   * forward to the next lower one. Slot 5 adds them reversed to segments 0 and 3. Other slots are
   * ignored, and each recorded segment must hold at least two points.
   */
  @Override
  final void onRecord(int slot, LineSegment seg) {
    LineSegment target;
    switch (slot) {
      case 2:
        this.segment2.getPoints().add(seg.getPoints().get(0));
        this.segment2.getPoints().add(seg.getPoints().get(1));
        this.segment3.getPoints().add(seg.getPoints().get(0));
        target = this.segment3;
        break;
      case 3:
        this.segment2.getPoints().add(seg.getPoints().get(1));
        this.segment2.getPoints().add(seg.getPoints().get(0));
        target = this.segment1;
        this.segment1.getPoints().add(seg.getPoints().get(0));
        break;
      case 4:
        this.segment1.getPoints().add(seg.getPoints().get(1));
        this.segment1.getPoints().add(seg.getPoints().get(0));
        this.segment0.getPoints().add(seg.getPoints().get(0));
        target = this.segment0;
        break;
      case 5:
        this.segment0.getPoints().add(seg.getPoints().get(1));
        this.segment0.getPoints().add(seg.getPoints().get(0));
        this.segment3.getPoints().add(seg.getPoints().get(1));
        this.segment3.getPoints().add(seg.getPoints().get(0));
        return;
      default:
        return;
    }

    // For slots 2 to 4, this completes the forward copy by adding its second point.
    target.getPoints().add(seg.getPoints().get(1));
  }

}
