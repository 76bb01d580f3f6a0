/*
 * Draws a shape's text and builds its outline from four corner points, which come from data source
 * entries or from fixed defaults. The text box and the outline are shifted so that corners outside
 * the content box still fit. The constructor mirrors the canvas by the shape's orientation before
 * anything is drawn. renderContent and newAppearance repeat one computation: scale the corners,
 * take their minimum and maximum X and Y, and turn any overflow past 0 or the content size into
 * offsets.
 */
package app.layout;


class ShapeTextPainter extends WidgetRenderer
{
	ShapeTextPainter(Canvas2 graphics2, float x, float y, ShapeLayout wdgtSpPr2)
	{
		super(graphics2, x, y, wdgtSpPr2);
		
		Transform matrix = null;
		// Orientation 2 mirrors vertically about the layout height, 3 turns the canvas by 180
		// degrees, and 4 mirrors horizontally about the layout width. Any other value returns
		// before the canvas is touched.
		switch (this.shape.orientation)
		{
			default:
				return;
			case 2:
				matrix = new Transform(1, 0, 0, -1, 0, this.shape.getLayoutBounds().getHeight());
				
				break;
			
			case 3:
				matrix = new Transform (-1, 0, 0, -1, this.shape.getLayoutBounds().getWidth(), this.shape.getLayoutBounds().getHeight());
				break;
			
			case 4:
				matrix = new Transform (-1, 0, 0, 1, this.shape.getLayoutBounds().getWidth(), 0);
				
				break;
		}
	
		// The state is saved only when one of the three transforms is applied.
		this.target.saveState();
		this.target.applyTransform(matrix);
	}
	
	@Override
	void renderContent()
	{
		
		float x;
		float y;
		float w;
		float h;
		// x and y come from the shape bounds, while w and h are the content size, used both for
		// the box and for the overflow tests.
		x = this.shape.getBoundsX();
		y = this.shape.getBoundsY();
		w = this.shape.getContentWidth();
		h = this.shape.getContentHeight();

		float actualTopLeftX;
		float actualTopLeftY;
		float actualTopRightX;
		float actualTopRightY;
		float actualBottomRightX;
		float actualBottomRightY;
		float actualBottomLeftX;
		float actualBottomLeftY;
		
		// Entries are in 100000ths of the content size, Y before X for each corner, in the order
		// top-left, top-right, bottom-right, bottom-left. An entry 1 of 50000 with width 200 puts
		// top-left X at 100. Once the list is non-empty it must hold at least eight entries.
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0)
		{
			actualTopLeftX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000f) * this.shape.getContentWidth();
			actualTopLeftY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f) * this.shape.getContentHeight();
			actualTopRightX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(3)) / 100000f) * this.shape.getContentWidth();
			actualTopRightY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(2)) / 100000f) * this.shape.getContentHeight();

			actualBottomRightX = (AngleMath.toFloat(this.shape.getDataSource().entries.get (5)) / 100000f) * this.shape.getContentWidth();
			actualBottomRightY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(4)) / 100000f) * this.shape.getContentHeight();

			actualBottomLeftX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(7)) / 100000f) * this.shape.getContentWidth();
			actualBottomLeftY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(6)) / 100000f) * this.shape.getContentHeight();

		}
		else
		{

			// The default corners lie left of the box. For width 120 and height 100 they are (-10,
			// 18.75), (-20, 18.75), (-20, 100) and (-10, 112.96).
			actualTopLeftX = this.shape.getContentWidth() * -0.08333f;
			actualTopLeftY = this.shape.getContentHeight() * 0.1875f;


			actualTopRightX = this.shape.getContentWidth() * -0.16667f;
			actualTopRightY = this.shape.getContentHeight() * 0.1875f;

			actualBottomRightX = this.shape.getContentWidth() * -0.16667f;
			actualBottomRightY = this.shape.getContentHeight() * (1);


			actualBottomLeftX = this.shape.getContentWidth() * -0.08333f;
			actualBottomLeftY = this.shape.getContentHeight() * 1.12963f;
		}

		
		float minimumLeftX;

		// Minimum of the four X values: take the smaller of the two top corners, then compare it
		// with bottom-right and finally with bottom-left.
		if (actualBottomRightX > (actualTopLeftX > actualTopRightX ? actualTopRightX : actualTopLeftX))
		{
			if (actualTopLeftX > actualTopRightX)
			{
				minimumLeftX = actualTopRightX;
			}
			else
			{
				minimumLeftX = actualTopLeftX;
			}
		}
		else
		{
			minimumLeftX = actualBottomRightX;
		}

		if (!(actualBottomLeftX > minimumLeftX))
		{

			minimumLeftX = actualBottomLeftX;
		}


		float maximumRightX;

		// Maximum X by the same pattern with the comparisons reversed.
		if (actualBottomRightX < (actualTopLeftX < actualTopRightX ? actualTopRightX : actualTopLeftX))
		{
			if (actualTopLeftX < actualTopRightX)
			{
				maximumRightX = actualTopRightX;
			}
			else
			{
				maximumRightX = actualTopLeftX;
			}
		}
		else
		{
			maximumRightX = actualBottomRightX;
		}

		if (!(actualBottomLeftX < maximumRightX))
		{
			maximumRightX = actualBottomLeftX;
		}


		// The same minimum and maximum steps, applied to the Y values.
		float minimumLeftY;
		if (actualBottomRightY > (actualTopLeftY > actualTopRightY ? actualTopRightY : actualTopLeftY))
		{

			if (actualTopLeftY > actualTopRightY)
			{
				minimumLeftY = actualTopRightY;
			}
			else
			{
				minimumLeftY = actualTopLeftY;
			}
		}
		else
		{
			minimumLeftY = actualBottomRightY;
		}

		if (!(actualBottomLeftY > minimumLeftY))
		{
			minimumLeftY = actualBottomLeftY;
		}

		float maximumRightY;
		if (actualBottomRightY < (actualTopLeftY < actualTopRightY ? actualTopRightY : actualTopLeftY))
		{

			if (actualTopLeftY < actualTopRightY)
			{
				maximumRightY = actualTopRightY;
			}
			else
			{
				maximumRightY = actualTopLeftY;
			}
		}
		else
		{
			maximumRightY = actualBottomRightY;
		}

		if (!(actualBottomLeftY < maximumRightY))
		{
			maximumRightY = actualBottomLeftY;
		}


		// These are how far the corners reach left of 0, right of w, above h and below 0. With the
		// default example, leftX is 20, rightX 0, topY about 12.96 and bottomY 0.
		float leftX = 0;
		if (minimumLeftX < 0)
		{
			leftX = -minimumLeftX;
		}


		float rightX = 0;
		if (maximumRightX > w)
		{
			rightX = maximumRightX - w;
		}


		float topY = 0;
		if (maximumRightY > h)
		{
			topY = maximumRightY - h;
		}


		float bottomY = 0;
		if (minimumLeftY < 0)
		{
			bottomY = -minimumLeftY;
		}


		// Flipped shapes shift by the right and top overflow, others by the left and bottom
		// overflow, so the unflipped default example moves the text 20 right and not at all
		// vertically.
		float xOffset = this.shape.isFlipped() ? rightX : leftX;
		float yOffset = !this.shape.isFlipped() ? bottomY : topY;
		
		
		Rect3 bounds = new Rect3(x+xOffset, y+yOffset, w, h);
		
		// Unless the border info is dirty, the box shrinks by half the line width on every side; a
		// line width of 4 takes 2 off each side.
		if (!this.shape.getBorderInfo().isDirty())
		{
			bounds.inflate(-(this.shape.getBorderInfo().getLineWidth()) / 2f, -(this.shape.getBorderInfo().getLineWidth()) / 2f);
		}
		
		// Corner codes 7 and 9 push the left edge right by the background offset, 0 and 8 pull the
		// right edge in by it, and other codes leave the box as it is.
		float border = PathFactory.getOffset(this.shape.getBackgroundStyle());
		
		int corner = this.shape.getCornerRadius();
		
		if (corner == 7 || corner == 9)
		{
			bounds.setX(bounds.getX() + border);
		}
		else if (corner == 0 || corner == 8)
		{
			bounds.setWidth(bounds.getWidth() - border);
		}

		
		// Text that is a single newline draws nothing, although the bounds have already been
		// worked out.
		if (this.shape.getText().equals("\n"))
		{
			return;
		}
		
		PathFactory.drawText(
				this.target,
				this.shape, 
				bounds, 
				this.shape.getText(),
				this.shape.getEdgeStyle(),
				this.shape.getBackgroundStyle(),
				this.shape.getFont(),
				this.shape.getCornerRadius(),
				this.shape.getStrokeWidth(),
				this.shape.getOpacity());
	}

	@Override
	Path2 newAppearance(Rect3 rect)
	{
		// Builds the outline within rect: a rectangle at the overflow offset, then line segments
		// from top-left to top-right, top-right to bottom-right, and bottom-right to bottom-left.
		Path2 gp = new Path2();
		float x = rect.getX();
		float y = rect.getY();
		float w = rect.getWidth();
		float h = rect.getHeight();

		float actualTopLeftX;
		float actualTopLeftY;
		float actualTopRightX;
		float actualTopRightY;
		float actualBottomRightX;
		float actualBottomRightY;
		float actualBottomLeftX;
		float actualBottomLeftY;
		// The corners are scaled by the shape's content size, while the overflow tests below
		// compare them with rect's width and height.
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0)
		{
			actualTopLeftX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(1)) / 100000f) * this.shape.getContentWidth();
			actualTopLeftY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f) * this.shape.getContentHeight();
			actualTopRightX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(3)) / 100000f) * this.shape.getContentWidth();
			actualTopRightY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(2)) / 100000f) * this.shape.getContentHeight();

			actualBottomRightX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(5)) / 100000f) * this.shape.getContentWidth();
			actualBottomRightY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(4)) / 100000f) * this.shape.getContentHeight();
			actualBottomLeftX = (AngleMath.toFloat(this.shape.getDataSource().entries.get(7)) / 100000f) * this.shape.getContentWidth();
			actualBottomLeftY = (AngleMath.toFloat(this.shape.getDataSource().entries.get(6)) / 100000f) * this.shape.getContentHeight();
		}
		else
		{
			actualTopLeftX = this.shape.getContentWidth() * -0.08333f;
			actualTopLeftY = this.shape.getContentHeight() * 0.1875f;
			actualTopRightX = this.shape.getContentWidth() * -0.16667f;
			actualTopRightY = this.shape.getContentHeight() * 0.1875f;
			actualBottomRightX = this.shape.getContentWidth() * -0.16667f;
			actualBottomRightY = this.shape.getContentHeight() * (1);
			actualBottomLeftX = this.shape.getContentWidth() * -0.08333f;
			actualBottomLeftY = this.shape.getContentHeight() * 1.12963f;
		}

		float minimumLeftX;
		if (actualBottomRightX > (actualTopLeftX > actualTopRightX ? actualTopRightX : actualTopLeftX))
		{
			if (actualTopLeftX > actualTopRightX)
				minimumLeftX = actualTopRightX;
			else
			{
				minimumLeftX = actualTopLeftX;
			}
		}
		else
			minimumLeftX = actualBottomRightX;
		if (!(actualBottomLeftX > minimumLeftX))
		{
			minimumLeftX = actualBottomLeftX;
		}
		float maxRightX;
		if (actualBottomRightX < (actualTopLeftX < actualTopRightX ? actualTopRightX : actualTopLeftX))
		{
			if (actualTopLeftX < actualTopRightX)
				maxRightX = actualTopRightX;
			else
			{
				maxRightX = actualTopLeftX;
			}
		}
		else
			maxRightX = actualBottomRightX;
		if (!(actualBottomLeftX < maxRightX))
		{
			maxRightX = actualBottomLeftX;
		}
		float minimumLeftY;
		if (actualBottomRightY > (actualTopLeftY > actualTopRightY ? actualTopRightY : actualTopLeftY))
		{
			if (actualTopLeftY > actualTopRightY)
				minimumLeftY = actualTopRightY;
			else
			{
				minimumLeftY = actualTopLeftY;
			}
		}
		else
			minimumLeftY = actualBottomRightY;
		if (!(actualBottomLeftY > minimumLeftY))
		{
			minimumLeftY = actualBottomLeftY;
		}
		float maxRightY;
		if (actualBottomRightY < (actualTopLeftY < actualTopRightY ? actualTopRightY : actualTopLeftY))
		{
			if (actualTopLeftY < actualTopRightY)
				maxRightY = actualTopRightY;
			else
			{
				maxRightY = actualTopLeftY;
			}
		}
		else
			maxRightY = actualBottomRightY;
		if (!(actualBottomLeftY < maxRightY))
		{
			maxRightY = actualBottomLeftY;
		}

		// Same overflow amounts as in renderContent, computed from the corners before any
		// mirroring.
		float leftX = 0;
		if (minimumLeftX < 0)
			leftX = -minimumLeftX;
		float rightX = 0;
		if (maxRightX > w)
			rightX = maxRightX - w;
		float topY = 0;
		if (maxRightY > h)
		{
			topY = maxRightY - h;
		}
		float bottomY = 0;
		if (minimumLeftY < 0)
		{
			bottomY = -minimumLeftY;
		}
		// Flipping mirrors each corner's X across w and takes the right overflow as the horizontal
		// offset. A top-left X of -10 with w 120 becomes 130.
		if (this.shape.isFlipped())
		{
			actualTopLeftX = -actualTopLeftX + w;
			actualTopRightX = -actualTopRightX + w;
			actualBottomRightX = -actualBottomRightX + w;
			actualBottomLeftX = -actualBottomLeftX + w;

			leftX = rightX;
		}
		// Flipping also mirrors Y across h and keeps topY; otherwise the bottom overflow becomes
		// the vertical offset.
		if (this.shape.isFlipped())
		{
			actualTopLeftY = -actualTopLeftY + h;
			actualTopRightY = -actualTopRightY + h;
			actualBottomRightY = -actualBottomRightY + h;
			actualBottomLeftY = -actualBottomLeftY + h;
		}
		else
		{
			topY = bottomY;
		}
		// Every point below gets the same x + leftX, y + topY shift as this rectangle.
		gp.addRectangle(new Rect3(x + leftX, y + topY, w, h));
		gp.addLine(
				actualTopLeftX + x + leftX, 
				actualTopLeftY + y + topY, 
				actualTopRightX + x + leftX, 
				actualTopRightY + y + topY);
		
		gp.startFigure();
		
		gp.addLine(
				actualTopRightX + x + leftX, 
				actualTopRightY + y + topY,
				actualBottomRightX + x + leftX, 
				actualBottomRightY + y + topY);
		
		gp.startFigure();
		
		gp.addLine(
				actualBottomRightX + x + leftX,
				actualBottomRightY + y + topY,
				actualBottomLeftX + x + leftX,
				actualBottomLeftY + y + topY);
		
		return gp;
	}
}

;
