/*
 * Two indexed coordinates combined with horizontal and vertical tab stop sets. Indexed access
 * checks pointA first, then pointB. leftEdge adds pointA's value to the horizontal set's value and
 * topEdge adds pointB's to the vertical one; getLength, getSlope, getIntercept and getDistance
 * pass both sums to a FloatOperation made from the two indexes. Both sets start null, so
 * setHorizontal and setVertical must come before those four.
 */
package app.layout2;

final class PointPair2
{
  private DigitList pointA = new DigitList();
  private DigitList pointB = new DigitList();
  private TabStopSet horizontal;
  private TabStopSet vertical;
  
  public PointPair2() {}
  
  private DigitList findPoint(int index)
  {
    if (pointA.getIndex() == index) {
      return pointA;
    }
    if (pointB.getIndex() == index) {
      return pointB;
    }
    return null;
  }
  
  private float topEdge()
  {
    return pointB.getValue() + vertical.getValue();
  }
  
  private float leftEdge()
  {
    return pointA.getValue() + horizontal.getValue();
  }
  
  private FloatOperation createLine()
  {
    return FloatOperation.create(pointA.getIndex(), pointB.getIndex());
  }
  
  public final float getLength()
  {
    return Math.abs(createLine().add2(leftEdge(), topEdge()));
  }
  
  public final float getCoord(int index)
  {
    // Throws NullPointerException when neither point has the index; hasPoint tells beforehand.
    return findPoint(index).getValue();
  }
  
  public final boolean hasPoint(int index)
  {
    return findPoint(index) != null;
  }
  
  public final void setCoord(int index, float value)
  {
    DigitList point = findPoint(index);
    // An index matching neither point is ignored.
    if (point != null) {
      point.setValue(value);
    }
  }
  
  public final void setVertical(TabStopSet tabStops)
  {
    vertical = tabStops;
  }
  
  public final void setHorizontal(TabStopSet tabStops)
  {
    horizontal = tabStops;
  }
  
  public final DigitList getPointB()
  {
    return pointB;
  }
  
  public final DigitList getPointA()
  {
    return pointA;
  }
  
  public final float getSlope()
  {
    return createLine().subtract2(leftEdge(), topEdge());
  }
  
  public final float getIntercept()
  {
    return createLine().multiply2(leftEdge(), topEdge());
  }
  
  public final float getDistance()
  {
    return createLine().divide2(leftEdge(), topEdge());
  }
  
  public final void reset()
  {
    // Only the values change; indexes and tab stop sets stay as they were.
    pointA.setValue(Float.POSITIVE_INFINITY);
    pointB.setValue(Float.POSITIVE_INFINITY);
  }
}
