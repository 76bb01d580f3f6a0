/*
 * MoveableShape that places each applied point at the current width and then grows the width by
 * the point's advance. A tracked float offset seeds the x of the TextLineLayout that scaled
 * returns.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class FloatRun extends MoveableShape
{
  private float floatValue;

  public FloatRun(long packedPoint)
  {
    super(packedPoint);
    floatValue = Float.intBitsToFloat((int) (packedPoint&0xFFFFFFFFl));
  }

  @Override
  public final void applyPoint(BitUtil point)
  {
    setPosition(mapPoint(point));
    point.setPoint(PackedPoint.pack(getWidthValue(),this.getBounds().getTop()));
    getPoints().add(point);
    float justWidth = this.getWidthValue();
    setWidthValue((this.getWidthValue() + point.getAdvance()));
    // A final point leaves the offset at the width before its advance; any other point moves it to
    // the width after.
    if (!point.isFinal())
    {
      this.floatValue=this.getWidthValue();
    }
    else
      this.floatValue=justWidth;
  }

  @Override
  public final Rectangle mapPoint(BitUtil point)
  {
    float bottom = (float)Math.max(this.getBounds().getHeight(),point.getHeight());
    float left = this.getBounds().getLeft();
    float right = this.getBounds().getRight();
    if (point.isExtended())
    {
      // Extended points stretch the span to cover width through width plus point width. For
      // example, left 2, right 10, width 8 and point width 5 give left 2 and a span of 11.
      left = Math.min(left,this.getWidthValue());
      right = Math.max(right, (this.getWidthValue()+point.getWidth()));
    }
    right-=left;			//	Get Width
    return new Rectangle(left,this.getBounds().getTop(),right,bottom);
  }

  @Override
  public final MoveableShape scaled(boolean flag, float bottom)
  {
    if (flag)
    {
      return new TextLineLayout(PackedPoint.pack(this.floatValue, this.getBounds().getBottom()+bottom));
    }
    else
      return new FloatRun(PackedPoint.pack(0, this.getBounds().getBottom()+bottom));
  }
}
