/*
 * Builds the outline of an eight-pointed star that fills the target rectangle. Eight outer points
 * lie on the ellipse inscribed in the rectangle. They are joined through eight inner points on a
 * smaller ellipse, whose size comes from a ratio in 100000ths.
 */
package app.layout;



class FloatUtil extends WidgetRenderer {

	FloatUtil(Canvas2 input_member, float pageX, float pageY, ShapeLayout parent) {
		super(input_member, pageX, pageY, parent);
	}

	@Override
	Path2 newAppearance(Rect3 target) {
		float targetX = target.getX();
		float targetY = target.getY();
		float targetWidth = target.getWidth();
		float targetHeight = target.getHeight();
		EntryList6 adj = this.shape.getDataSource();
		// Inner point adjustment in 100000ths; the first data entry overrides it.
		float variance = 38542;
		float multiplicity;
		// With a missing or empty data source the ratio stays at its default. For 200×100 the base
		// is min(200, 100) = 100 and for 100×200 it is max = 200, so in both orientations the base
		// equals the height.
		if (adj != null) {
			if (this.shape.getDataSource().entries.size()>0) {
			if (targetWidth > targetHeight)
				multiplicity = Math.min(targetWidth, targetHeight);
			else
				multiplicity = Math.max(targetWidth, targetHeight);
			// The first entry, read with AngleMath.toFloat (100000ths), replaces the default 38542.
			variance = AngleMath.toFloat(this.shape.getDataSource().entries.get(0));
			}
			else {
				if (targetWidth > targetHeight)
					multiplicity = Math.min(targetWidth, targetHeight);
				else
					multiplicity = Math.max(targetWidth, targetHeight);
			}
		}
		else {
			if (targetWidth > targetHeight)
				multiplicity = Math.min(targetWidth, targetHeight);
			else
				multiplicity = Math.max(targetWidth, targetHeight);
		}
		multiplicity *= variance;
		multiplicity /= 100000;
		// This reduces to 2 × multiplicity, the inner ellipse's full height, and the width gap
		// scales it by width/height. For example, 200×100 with 38542 gives multiplicity 38.542,
		// mod 77.084 and textWidthGap 154.168, so the inner radii are 77.084 and 38.542 against
		// outer radii of 100 and 50.
		float mod = targetHeight - ((target.getHeight() / 2) - multiplicity) * 2;
		float textWidthGap = mod * targetWidth / targetHeight;
		float textHeightGap = mod;
		Path2 result = new Path2();
		// Build the eight-pointed star: outer points joined through inner points.
		Point[] vector = new Point[3];
		for (int i = 0; i < 8; i++) {
			// Each iteration draws two edges: outer point at i×45, inner point at the 22.5
			// midpoint, outer point at (i+1)×45. The last iteration reaches 360 and so closes the
			// outline. The sine is subtracted because y grows downward, and every coordinate is
			// truncated to int.
			vector[0] =
				new Point(
					(int)
						(((targetX + targetWidth / 2)
							+ (Math.cos(AngleMath.toRadians(i * 45))
								* (targetWidth / 2)))),
					(int)
						(((targetY + targetHeight / 2)
							- (Math.sin(AngleMath.toRadians(i * 45))
								* (targetHeight / 2)))));
			vector[2] =
				new Point(
					(int)
						(((targetX + targetWidth / 2)
							+ (Math.cos(AngleMath.toRadians((i + 1) * 45))
								* (targetWidth / 2)))),
					(int)
						(((targetY + targetHeight / 2)
							- (Math.sin(AngleMath.toRadians((i + 1) * 45))
								* (targetHeight / 2)))));
			vector[1] =
				new Point(
					(int)
						(((targetX + targetWidth / 2)
							+ (Math.cos(AngleMath.toRadians((i * 45) + 22.5))
								* (textWidthGap / 2)))),
					(int)
						(((targetY + targetHeight / 2)
							- (Math.sin(AngleMath.toRadians((i * 45) + 22.5))
								* (textHeightGap / 2)))));
			result.addLine(vector[0], vector[1]);
			result.addLine(vector[1], vector[2]);
		}
		return result;
	}
}
