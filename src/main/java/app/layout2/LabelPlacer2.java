/*
 * Draws leader lines from data labels to their points. placeLabels sends position codes 7, 8, 9
 * and 12 through placeLabel, which takes the anchor at the end of an arc over the label's layout
 * rectangle and may decide to draw nothing. All other codes go through placeLabelSimple, which
 * uses the label's stored anchor. Both then build a two- or three-point polyline with
 * computeAnchorPoints and pass it to emitPath, which formats it with the series and point stroke
 * and adds it to slot 21 of the label's context.
 */
package app.layout2;

import app.core.ArcPath;
import app.core.FixedMath;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;

final class LabelPlacer2 {
  // Packed points keep x as float bits in the low 32 bits.
  private static boolean isAcuteAngle(long left, long main, long right) {
    double v1 = Math.atan2(PackedPoint.getY(left) - PackedPoint.getY(main),
        Float.intBitsToFloat((int) left) - Float.intBitsToFloat((int) main));
    double v2 = Math.atan2(PackedPoint.getY(right) - PackedPoint.getY(main),
        Float.intBitsToFloat((int) right) - Float.intBitsToFloat((int) main));
    double angle = MathUtil.normalizeAngle(MathUtil.radiansToDegrees(v1 - v2));
    if (angle > 180.0D)
      angle = 360.0D - angle; 
    return (angle < 90.0D);
  }
  
  private static void placeLabel(DataLabel lbl) {
    ArcPath arcPath;
    // For code 9 the arc runs inside the layout rectangle, shrunk on every side by half the
    // start-to-end distance.
    boolean isInsideEdge = (lbl.getLabelPosition() == 9);
    float radius = FixedMath.distance(lbl.getStartPos(), lbl.getEndPos()) / 2.0F;
    if (isInsideEdge) {
      arcPath = new ArcPath(Rectangle.inflate(lbl.getLayoutRect(), -radius, -radius), 0.0D, lbl
          .getAngle());
    } else {
      arcPath = new ArcPath(lbl.getLayoutRect(), 0.0D, lbl.getAngle());
    } 
    // The arc's end point is where the leader line starts.
    long center = arcPath.getEndPoint();
    long[] anchors = computeAnchorPoints(center, lbl);
    // Code 9 draws no line when any of the four corners of the label bounds falls inside the
    // slice's sector, whose radius is the arc centre's distance to the start position.
    if (isInsideEdge) {
      float arcRadius = FixedMath.distance(arcPath.getCenterPoint(), lbl.getStartPos());
      long[] outline = FixedMath.corners(lbl.getBounds());
      long sectorCenter = FixedMath.centerOf(lbl.getLayoutRect());
      float xRadius = lbl.getLayoutRect().getWidth() / 2.0F;
      float yRadius = lbl.getLayoutRect().getHeight() / 2.0F;
      boolean hitInsideArc = (SunburstRenderer.isInSector(outline[0], sectorCenter, lbl.getStartAngle(), lbl.getSweepAngle(), xRadius, yRadius, arcRadius) || SunburstRenderer.isInSector(outline[1], sectorCenter, lbl.getStartAngle(), lbl.getSweepAngle(), xRadius, yRadius, arcRadius) || SunburstRenderer.isInSector(outline[2], sectorCenter, lbl
          .getStartAngle(), lbl.getSweepAngle(), xRadius, yRadius, arcRadius) || SunburstRenderer.isInSector(outline[3], sectorCenter, lbl.getStartAngle(), lbl.getSweepAngle(), xRadius, yRadius, arcRadius));
      if (hitInsideArc)
        return; 
    } else {
      // Other codes draw no line when angleDeviation between the arc centre, the start and the
      // first elbow point exceeds 90 degrees.
      double angle = angleDeviation(arcPath, center, anchors[1]);
      if (angle > 90.0D)
        return; 
    } 
    emitPath(lbl, anchors);
  }
  
  private static void placeLabelSimple(DataLabel lbl) {
    long anchor = lbl.getAnchorPos();
    long[] points = computeAnchorPoints(anchor, lbl);
    emitPath(lbl, points);
  }
  
  /**
   * Result is |v1 - v2| in degrees folded around 180, so it ranges from 0 to 180.
   */
  private static double angleDeviation(ArcPath a, long point, long third) {
    double v1 = Math.atan2(PackedPoint.getY(a.getCenterPoint()) - PackedPoint.getY(point),
        Float.intBitsToFloat((int) a.getCenterPoint()) - Float.intBitsToFloat((int) point));
    double v2 = Math.atan2(PackedPoint.getY(point) - PackedPoint.getY(third),
        Float.intBitsToFloat((int) point) - Float.intBitsToFloat((int) third));
    double deviation = MathUtil.radiansToDegrees(Math.abs(v1 - v2));
    return (deviation > 180.0D) ? (360.0D - deviation) : deviation;
  }
  
  static void placeLabels(DataLabel lbl) {
    switch (lbl.getLabelPosition()) {
      case 7:
      case 8:
      case 9:
      case 12:
        placeLabel(lbl);
        break;
      default:
        placeLabelSimple(lbl);
        break;
    } 
  }
  
  /**
   * Paths of fewer than two points are dropped.
   */
  private static void emitPath(DataLabel lbl, long... path) {
    if (path.length < 2)
      return; 
    PathElement elem = PathElement.create(path, false, false);
    Formats.applyPathFormat(elem, lbl.getSeries(), null, lbl
        .getContext().getLayout().getHeaderBox(), lbl
        .getPoint().getStroke());
    lbl.getContext().getSlot(21).add(elem);
  }
  
  /**
   * The label style's preferred length, or a font measurement when none is set, is used only as
   * the vertical offset for a special, hidden label; otherwise the line meets the label at half
   * its height. Candidate points sit half a spacing unit outside each side, and the side nearer
   * the anchor is chosen.
   */
  private static long[] computeAnchorPoints(long anchorPoint, DataLabel lbl) {
    long midRight, otherEnd;
    float labelWidth = (lbl.getPoint().getLabelStyle() != null) ? lbl.getPoint().getLabelStyle().getPreferredLength() : Float.NaN;
    if (Float.isNaN(labelWidth))
      labelWidth = Formats.measureLabel(lbl.getPoint().getFont(), lbl.getContext()); 
    float verticalOffset = (lbl.isSpecialPosition() && !lbl.isVisible()) ? labelWidth : (lbl.getBounds().getHeight() / 2.0F);
    float baselineY = lbl.getBounds().getTop() + verticalOffset;
    // Half of the registry's spacing unit.
    float armLength = lbl.getContext().getLayout().spacing / 2.0F;
    long left = PackedPoint.toFixed(lbl.getBounds().getLeft() - armLength, baselineY);
    long right = PackedPoint.toFixed(lbl.getBounds().getRight() + armLength, baselineY);
    boolean attachLeftSide = (FixedMath.distance(anchorPoint, left) < FixedMath.distance(anchorPoint, right));
    float outerX = attachLeftSide ? Float.intBitsToFloat((int) left) : Float.intBitsToFloat((int) right);
    // The elbow runs from one arm length further out to the label's own edge. Example: with
    // spacing 10 and a left edge at 100 on the chosen left side, left is at 95, the inner point at
    // 90 and the outer point at 100.
    long insideMidRightSide = PackedPoint.toFixed(outerX + (attachLeftSide ? -armLength : armLength), PackedPoint.getY(left));
    long outsideMidRightSide = PackedPoint.toFixed(outerX + (attachLeftSide ? armLength : -armLength), PackedPoint.getY(left));
    // An acute angle at the inner point means the anchor lies on the label's side of it. In that
    // case the line goes straight to the middle of the top or bottom edge, whichever is nearer,
    // and a tie picks the top.
    boolean needsBend = isAcuteAngle(anchorPoint, insideMidRightSide, outsideMidRightSide);
    if (needsBend) {
      midRight = PackedPoint.toFixed(lbl.getBounds().getLeft() + lbl.getBounds().getWidth() / 2.0F, lbl.getBounds().getTop());
      otherEnd = PackedPoint.toFixed(lbl.getBounds().getLeft() + lbl.getBounds().getWidth() / 2.0F, lbl.getBounds().getBottom());
      long bent = (FixedMath.distance(anchorPoint, midRight) > FixedMath.distance(anchorPoint, otherEnd)) ? otherEnd : midRight;
      return new long[] { anchorPoint, bent };
    } 
    return new long[] { anchorPoint, insideMidRightSide, outsideMidRightSide };
  }
}
