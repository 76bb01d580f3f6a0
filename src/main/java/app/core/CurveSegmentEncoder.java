/*
 * Produces an arc path packet for a curve segment whose box and two start values are read from the
 * input in init. isFinished is true once that box is empty. In relative mode each packet begins
 * with a line to the arc's start point. init must run before isFinished or buildPacket, because
 * curveData is null until then.
 */
package app.core;

final class CurveSegmentEncoder extends SegmentEncoder {
   private Rectangle curveData;
   private long startX;
   private long startY;
   private int segmentCount;
   private boolean relative;

   public CurveSegmentEncoder(boolean relative) {
      this.relative = relative;
   }

   @Override
   protected final void init() {
      this.curveData = this.getInput().readBox();
      this.startX = this.getInput().readIntPair();
      this.startY = this.getInput().readIntPair();
   }

   @Override
   public final boolean isFinished() {
      return this.curveData.isEmpty();
   }

   @Override
   public final boolean isRelative() {
      return this.relative;
   }

   @Override
   protected final Path2 buildPacket(long command) {
      // segmentCount stays 0 unless setSegmentCount is called before the packet is built.
      ArcPath arc = ArcGeometry.arcFromPointsMode(this.curveData, this.startX, this.startY, this.segmentCount);
      Path2 packet = new Path2(9);
      if (this.relative) {
         packet.lineTo(command, arc.getStartPoint());
      }

      packet.setArc(arc);
      return packet;
   }

   public final void setSegmentCount(int segmentCount) {
      this.segmentCount = segmentCount;
   }
}
