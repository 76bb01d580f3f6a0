/*
 * Builds the outline of a nine-point arrow whose shaft runs in from one side edge of the box and
 * turns a right angle into a triangular head. newAppearance reads up to three adjustment values
 * from the shape and scales them by the box size. From those it derives the shaft and head widths,
 * then picks one of four mirrored layouts from the shape's zoom value. The points go into a Path2
 * that is returned to the WidgetRenderer base.
 */
package app.layout;


class ArrowPathShape extends WidgetRenderer
{
	ArrowPathShape(Canvas2 canvas, float x, float y, ShapeLayout item)
	{
		super(canvas, x, y, item);
	}

	@Override
	Path2 newAppearance(Rect3 rect)
	{
		float width = rect.getWidth();
		float height = rect.getHeight();
		float novelX = rect.getX();
		float top = rect.getY();
		float firstAdjust;
		float secondAdjust;
		float headLength;
		// Each adjustment is read as a fraction of 21600 of the width or height. With width 200,
		// height 100 and values 5400, 16200, 7200 this gives firstAdjust 50, secondAdjust 150 and
		// headLength about 33.3.
		if (this.shape.getAdjustments().getCount() == 3)
		{
			firstAdjust = AngleMath.toFloat(((AdjustValue)this.shape.getAdjustments().get(0)).getValue()) / 21600.0F * width;
			secondAdjust = AngleMath.toFloat(((AdjustValue)this.shape.getAdjustments().get(1)).getValue()) * width / 21600.0F;
			headLength = AngleMath.toFloat(((AdjustValue)this.shape.getAdjustments().get(2)).getValue()) * height / 21600.0F;
		} else if (this.shape.getAdjustments().getCount() != 2)
		{
			// This branch is reached for any count other than two or three. One value sets only
			// firstAdjust; otherwise every dimension uses the fixed fractions below.
			if (this.shape.getAdjustments().getCount() == 1){
				firstAdjust = AngleMath.toFloat(Integer.valueOf(((AdjustValue)this.shape.getAdjustments().get(0)).getValue())) / 21600.0F * width;
			} else {
				firstAdjust = 0.41351852f * width;
			}

			secondAdjust = 0.8565278f * width;
			headLength = 0.33185184f * height;
		} else {
			// Exactly two values map to secondAdjust and headLength, and firstAdjust keeps its
			// fixed fraction.
			firstAdjust = 0.41351852f * width;
			secondAdjust = AngleMath.toFloat(((AdjustValue)this.shape.getAdjustments().get(0)).getValue()) * width / 21600.0F;
			headLength = AngleMath.toFloat(((AdjustValue)this.shape.getAdjustments().get(1)).getValue()) * height / 21600.0F;
		}

		// Continuing the example gives sideWidth 50, shaftWidth 200 - 50 - 100 = 50, halfShaft 25,
		// headCenter 75 and shaftOffset 50. The head base therefore spans 2 × headCenter = 150.
		float sideWidth = width - secondAdjust;
		float shaftWidth = width - firstAdjust - sideWidth * 2f;
		float halfShaft = shaftWidth / 2f;
		float headCenter = sideWidth + halfShaft;
		float shaftOffset = headCenter - halfShaft;
		Path2 path = new Path2();
		Point[] points = new Point[9];
		// the direction selects which corner the arrow turns towards
		switch (this.shape.zoom)
		{
			// The head sits at the top near the right edge and points up, and the tail runs along
			// the bottom to the left edge. In the example the tip is (125, 0), the shaft spans x
			// 100 to 150 and the tail fills y 50 to 100.
			case 1:
			{
				float headY = headLength + top;
				points[0] = new Point(width - headCenter * 2.0F + novelX, headY);
				points[1] = new Point(width - headCenter + novelX, top);
				points[2] = new Point(novelX + width, headY);
				float shaftX = width - shaftOffset + novelX;
				points[3] = new Point(shaftX, headY);
				float bottom = top + height;
				points[4] = new Point(shaftX, bottom);
				points[5] = new Point(novelX, bottom);
				float tailY = top + (height - shaftWidth);
				points[6] = new Point(novelX, tailY);
				float tailX = novelX + (width - shaftWidth - shaftOffset);
				points[7] = new Point(tailX, tailY);
				points[8] = new Point(tailX, headY);
				break;
			}
			// Vertical mirror of case 1: the head is at the bottom pointing down, and the tail
			// runs along the top to the left edge.
			case 2:
			{
				float bottom = height + top;
				float headY = bottom - headLength;
				points[0] = new Point(width - headCenter * 2.0F + novelX, headY);
				points[1] = new Point(width - headCenter + novelX, bottom);
				points[2] = new Point(novelX + width, headY);
				float shaftX = width - shaftOffset + novelX;
				points[3] = new Point(shaftX, headY);
				points[4] = new Point(shaftX, top);
				points[5] = new Point(novelX, top);
				float tailY = top + shaftWidth;
				points[6] = new Point(novelX, tailY);
				float tailX = novelX + (width - shaftWidth - shaftOffset);
				points[7] = new Point(tailX, tailY);
				points[8] = new Point(tailX, headY);
				break;
			}
			// The head is at the bottom near the left and points down, and the tail runs along the
			// top to the right edge.
			case 3:
			{
				float bottom = height + top;
				float headY = bottom - headLength;
				points[0] = new Point(headCenter * 2.0F + novelX, headY);
				points[1] = new Point(headCenter + novelX, bottom);
				points[2] = new Point(novelX, headY);
				float shaftX = novelX + shaftOffset;
				points[3] = new Point(shaftX, headY);
				points[4] = new Point(shaftX, top);
				float rightX = width + novelX;
				points[5] = new Point(rightX, top);
				float tailY = top + shaftWidth;
				points[6] = new Point(rightX, tailY);
				float tailX = novelX + shaftWidth + shaftOffset;
				points[7] = new Point(tailX, tailY);
				points[8] = new Point(tailX, headY);
				break;
			}
			// The head is at the top near the left and points up, and the tail runs along the
			// bottom to the right edge.
			case 4:
			{
				float headY = headLength + top;
				points[0] = new Point(novelX + headCenter * 2.0F, headY);
				points[1] = new Point(headCenter + novelX, top);
				points[2] = new Point(novelX, headY);
				float shaftX = novelX + shaftOffset;
				points[3] = new Point(shaftX, headY);
				float bottom = top + height;
				points[4] = new Point(shaftX, bottom);
				float rightX = width + novelX;
				points[5] = new Point(rightX, bottom);
				float tailY = bottom - shaftWidth;
				points[6] = new Point(rightX, tailY);
				float tailX = novelX + shaftWidth + shaftOffset;
				points[7] = new Point(tailX, tailY);
				points[8] = new Point(tailX, headY);
				break;
			}
		}
		
		path.addPolygon(points);
		return path;
	}
}
