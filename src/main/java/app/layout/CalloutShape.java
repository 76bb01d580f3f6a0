/*
 * Builds an eleven-point arrow outline inside the shape's bounds, offset by the renderer's x and
 * y. Orientations 1 and 4 point the arrow up and orientations 2 and 3 point it down. The bar
 * width, head half-width, neck rise and body height come from the first four data-source entries,
 * scaled per 100000 of the shorter side (the height for body height). Without a data source, fixed
 * defaults apply.
 */
package app.layout;


class CalloutShape extends WidgetRenderer {

	CalloutShape (Canvas2 context, float xlate, float ylate, ShapeLayout layout) {
		super (context, xlate, ylate, layout);

	}
	
	@Override
	Path2 newAppearance (Rect3 bounds) {
		float xAdjust = this.x;
		float yAdjust = this.y;
		float width = this.shape.getBounds ().getWidth ();
		float height = this.shape.getBounds ().getHeight ();
		// The shorter side scales every size except body height, so a wide, flat shape keeps a
		// proportionate head.
		float box = Math.min (width, height);
		
		float hnwidth, headsize, neckrise, bodyHeight;
		
		// A non-empty source is read at indexes 0 to 3, so it must hold at least four entries.
		if (this.shape.getDataSource () != null && this.shape.getDataSource ().entries.size () > 0) {
			hnwidth = AngleMath.toFloat(this.shape.getDataSource ().entries.get (0)) / 100000f * box;
			headsize = AngleMath.toFloat(this.shape.getDataSource ().entries.get (1)) * box / 100000f;
			neckrise = box * AngleMath.toFloat(this.shape.getDataSource ().entries.get (2)) / 100000f;
			bodyHeight = AngleMath.toFloat(this.shape.getDataSource ().entries.get (3)) * height / 100000f;
		} else {
			// Default example: for a 200 by 100 shape, box is 100, so bar width, neck rise and
			// head half-width are all 25 and body height is about 66.
			hnwidth = box * .25f;
			bodyHeight = height * .66019f;
			neckrise = hnwidth;
			headsize = neckrise;
		}
		
		float neckTop = height - neckrise;
		float midX = width / 2f;
		float neckWide = midX - headsize;
		// With the 200-wide example, midX is 100, neckWide 75 and barWide 87.5, so the bar spans
		// 87.5 to 112.5 and the head spans 75 to 125.
		float barWide = midX - hnwidth / 2f;
		
		Point[] coords = new Point[11];
		Path2 shape = new Path2 ();
		switch (this.shape.orientation) {
			case 1:
			// Points run clockwise from the body's top-left, up the left bar edge, out to the
			// head, to the tip at the top centre, then mirrored down the right side to the bottom
			// corners.
			case 4: { // arrow points up
				float bottom = height + yAdjust;
				float bodyTop = bottom - bodyHeight;
				float leftBar = xAdjust + barWide;
				float neckBottom = neckrise + yAdjust;
				
				coords[0] = new Point (xAdjust, bodyTop);
				coords[1] = new Point (leftBar, bodyTop);
				coords[2] = new Point (leftBar, neckBottom);
				coords[3] = new Point (xAdjust + neckWide, neckBottom);
				coords[4] = new Point (midX + xAdjust, yAdjust);
				
				float right = width + xAdjust;
				float rightBar = right - barWide;
				coords[5] = new Point (right - neckWide, neckBottom);
				coords[6] = new Point (rightBar, neckBottom);
				coords[7] = new Point (rightBar, bodyTop);
				coords[8] = new Point (right, bodyTop);
				coords[9] = new Point (right, bottom);
				
				coords[10] = new Point (xAdjust, bottom);
				shape.addPolygon(coords);
				return shape;
			}
				
			case 2:
			// Mirror of the upward case: the body hangs from the top edge, and the neck starts
			// neckrise above the bottom, with the tip at the bottom centre.
			case 3: { // arrow points down
				float bodyBottom = bodyHeight + yAdjust;
				float leftBar = xAdjust + barWide;
				float neckBottom = neckTop + yAdjust;
				
				coords[0] = new Point (xAdjust, yAdjust);
				coords[1] = new Point (xAdjust, bodyBottom);
				coords[2] = new Point (leftBar, bodyBottom);
				coords[3] = new Point (leftBar, neckBottom);
				coords[4] = new Point (xAdjust + neckWide, neckBottom);

				coords[5] = new Point (midX + xAdjust, height + yAdjust);
				
				float right = xAdjust + width;
				float rightBar = right - barWide;
				coords[6] = new Point (right - neckWide, neckBottom);
				coords[7] = new Point (rightBar, neckBottom);
				coords[8] = new Point (rightBar, bodyBottom);
				coords[9] = new Point (right, bodyBottom);
				
				coords[10] = new Point (right, yAdjust);
				shape.addPolygon(coords);

				return shape;
			}

				
			default:
				shape.addPolygon(coords);
				return shape;
		}
	}
}
