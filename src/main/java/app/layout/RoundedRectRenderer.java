/*
 * Draws a shape as a rectangle whose corners are cut off by straight lines. The cut size comes
 * from the shape's first data entry or a default.
 */
package app.layout;


class RoundedRectRenderer extends WidgetRenderer {
	RoundedRectRenderer(Canvas2 awidget, float x, float y, ShapeLayout circle) {
		super(awidget, x, y, circle);
	}
	
	/**
	 * Scales the shorter side by the first entry, converted and divided by 100000, or by 0.3 when
	 * there are no entries. A 200 by 100 rect gives 30 by default, or 50 if the entry converts to
	 * 50000.
	 */
	private float computeCornerSize(Rect3 ellipseRect) {
		float cornerSize;
		
		if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
			cornerSize = Math.min(ellipseRect.getWidth(), ellipseRect.getHeight()) * (AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F);
		} else {
			cornerSize = Math.min(ellipseRect.getWidth(), ellipseRect.getHeight()) * 0.3F; 
		}
		
		return cornerSize;
	}
	
	@Override
	Rect3 getAdjustedRect(Rect3 pathRect) {
		// Shrinks the passed rect in place before the base adjustment: a corner of 30 moves x and
		// y by 15 and cuts width and height by 30.
		float cornerSize = computeCornerSize(pathRect);
		
		pathRect.setX(pathRect.getX() + cornerSize / 2);
		pathRect.setY(pathRect.getY() + cornerSize / 2);
		pathRect.setWidth(pathRect.getWidth() - cornerSize);
		pathRect.setHeight(pathRect.getHeight() - cornerSize);
		
		return super.getAdjustedRect(pathRect);
	}
	
	@Override
	Path2 newAppearance(Rect3 pathRect) {
		Path2 path = new Path2();
		
		float cornerSize = computeCornerSize(pathRect);
		
		// A zero or negative size gives a plain rectangle.
		if (cornerSize <= 0) {
			path.addRectangle(pathRect);
		} else {
			// The eight points start from this.x and this.y and use only the rect's width and
			// height, not its position. They are joined by straight lines into an octagon.
			Point top_left = new Point(this.x + cornerSize, this.y);
			Point top_right = new Point(pathRect.getWidth() - cornerSize + this.x, this.y);
			Point right_top = new Point(pathRect.getWidth() + this.x, this.y + cornerSize);
			Point right_bottom = new Point(pathRect.getWidth() + this.x, pathRect.getHeight() - cornerSize + this.y);
			Point bottom_right = new Point(pathRect.getWidth() - cornerSize + this.x, pathRect.getHeight() + this.y);
			Point bottom_left = new Point(this.x + cornerSize, pathRect.getHeight() + this.y);
			Point left_bottom = new Point(this.x, pathRect.getHeight() - cornerSize + this.y);
			Point left_top = new Point(this.x, this.y + cornerSize);

			path.addLine(top_left, top_right);
			path.addLine(top_right, right_top);
			path.addLine(right_top, right_bottom);
			path.addLine(right_bottom, bottom_right);
			path.addLine(bottom_right, bottom_left);
			path.addLine(bottom_left, left_bottom);
			path.addLine(left_bottom, left_top);
			path.addLine(left_top, top_left);
		}
		
		path.closeFigure();
		
		return path;
	}
}
