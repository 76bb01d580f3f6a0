/*
 * Holds gradient settings (a mode, an opacity set through setScale, a shape type) and a lazily
 * created stop list, and turns them into a fill for a path. createPaint asks buildGradient for
 * sorted, de-duplicated and padded stops, then builds a linear gradient for mode 0, a
 * GradientPaint around a shape from buildShape for modes 1 and 2, and a GradientPaint on the path
 * itself otherwise. isSameAs and copyFrom compare and copy the same settings and stops.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;
import app.font.cff.GradientPaint;
import app.layout.ImageResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StyleBuilder implements LayoutHost {

	/**
	 * mode selects the kind of paint and whether stops are reversed; shapeType chooses centred (4)
	 * or corner-anchored shapes.
	 */
	private int mode = 0;
	private float opacity = 0;
	private int shapeType = 4;

	private StopList items;

	@Override
	public void setScale(float scale) {
		this.opacity = scale;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setIndex(int shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * In centred mode other than 1, the circle's radius is half the diagonal so it passes through
	 * every corner; a 6 by 8 rectangle gives radius 5. Corner-anchored circles use the full
	 * diagonal (radius 10 here) so they reach the opposite corner.
	 */
	private Path2 buildShape(Rect3 rect) {
		Path2 shapePath = new Path2();

		// shape type 4 centres the shape on the rectangle, the others anchor it at a corner
		if (this.getShapeType() == 4) {
			if (this.getMode() == 1) {
				shapePath.addRectangle(rect);
			} else {
				float radius = (float) Math.sqrt((rect.getWidth() / 2f * rect.getWidth() / 2f) + (rect.getHeight() / 2f * rect.getHeight() / 2f));
				Point center = new Point(rect.getLeft() + rect.getWidth() / 2f,
						rect.getTop() + rect.getHeight() / 2f);
				shapePath.addEllipse(center.getX()
						- radius, center.getY() - radius, 2f * radius, 2f * radius);
			}
		} else {
			// Shape type 2 anchors at bottom-left, 3 at bottom-right, 0 at top-left, and any other
			// value at top-right.
			Point focus = Point.origin();

			if (this.getShapeType() == 2) {
				focus = new Point(rect.getLeft(), rect.getBottom());
			} else if (this.getShapeType() == 3) {
				focus = new Point(rect.getRight(), rect.getBottom());
			} else if (this.getShapeType() == 0) {
				focus = new Point(rect.getLeft(), rect.getTop());
			} else {
				focus = new Point(rect.getRight(), rect.getTop());
			}

			if (this.getMode() == 1) {
				// The rectangle is twice the size of the bounds and centred on the chosen corner.
				Rect3 boundingRect = Rect3.create();
				boundingRect.setLeft(focus.getX() - rect.getWidth());
				boundingRect.setTop(focus.getY() - rect.getHeight());
				boundingRect.setWidth(2 * rect.getWidth());
				boundingRect.setHeight(2 * rect.getHeight());
				shapePath.addRectangle(boundingRect);
			} else {
				float radius = (float) Math.sqrt(rect.getWidth() * rect.getWidth() + rect.getHeight() * rect.getHeight());
				shapePath.addEllipse(focus.getX()
						- radius, focus.getY() - radius, 2f * radius, 2f * radius);
			}
		}

		return shapePath;
	}

	/**
	 * Returns null when there are no stops, which createPaint turns into a fallback colour.
	 */
	private GradientStops buildGradient(float brightness) {
		if (this.items == null || this.items.getCount() == 0) {
			return null;
		}

		List<GradientStop> filteredItems = new ArrayList<GradientStop>();

		for (int i = 0; i < this.items.getCount(); i++) {
			GradientStop stop = this.items.getStop(i);
			ListUtil.add(filteredItems, stop);
		}

		// The duplicate check below only compares neighbours, so it depends on this ordering.
		Collections.sort(filteredItems, new StopComparator());

		// drop stops that sit at the same position as the previous one
		for (int i = 1; i < filteredItems.size(); i++) {
			GradientStop item1 = (GradientStop) filteredItems.get(i);
			GradientStop item2 = (GradientStop) filteredItems.get(i - 1);

			if (filteredItems.size() == 1) {
				break;
			}

			// A stop within 0.00001 of its predecessor is removed, and i steps back so the stop
			// that slides into its place is also checked.
			if (Math.abs(item1.getPosition() - item2.getPosition()) < 0.00001f) {
				filteredItems.remove(i);
				i--;
			}
		}

		int numColors = filteredItems.size();

		List<Color2> colors = new ArrayList<Color2>();
		List<Number> positions = new ArrayList<Number>();

		for (int i = 0; i < numColors; i++) {
			GradientStop stop = (GradientStop) filteredItems.get(i);
			// Alpha is kept while RGB is scaled by brightness; red 200 at brightness 0.5 becomes
			// 100.
			Color2 color = Color2.argb(stop.getColor().getAlpha() & 0xff,
					(int)(((stop.getColor().getRed() & 0xff )) * brightness), 
					(int)(((stop.getColor().getGreen() & 0xff )) * brightness), 
					(int)(((stop.getColor().getBlue() & 0xff )) * brightness) 
			);
			// Stop positions are on a 0 to 100 scale; 25 becomes 0.25.
			float offset = stop.getPosition() / 100f;

			ListUtil.add(colors, color);
			ListUtil.add(positions, Float.valueOf(offset));

			// The range is padded to cover 0 to 1. A first stop at 0.25 gets a copy inserted at 0,
			// and a last stop at 0.8 gets a copy at 1.
			if (i == 0 && offset != 0) {
				colors.add(0, color);
				positions.add(0, 0);
			}

			if (i == numColors - 1 && offset != 1) {
				ListUtil.add(colors, color);
				ListUtil.add(positions, 1);
			}
		}

		Color2[] colorValues = new Color2[colors.size()];
		float[] positionValues = new float[positions.size()];

		int index;
		// Modes other than 0 reverse the stops and mirror their positions (0.25 becomes 0.75), so
		// positions still rise.
		if (this.getMode() == 0) {
			index = 0;
		} else {
			index = 1;
		}

		for (int i = 0; i < colors.size(); i++) {
			int position;
			if (index != 0) {
				position = colors.size() - 1 - i;
			} else {
				position = i;
			}

			Color2 color = (Color2) colors.get(position);
			// The positions list mixes Float offsets with boxed Integer padding values 0 and 1.
			float offset = (float) AngleMath.toDouble(positions.get(position));

			if (index != 0) {
				offset = 1 - offset;
			}

			colorValues[i] = color;
			positionValues[i] = offset;
		}

		GradientStops colorsArray = new GradientStops();
		colorsArray.setColors(colorValues);
		colorsArray.setPositions(positionValues);

		return colorsArray;
	}

	ImageResource createPaint(Path2 path,
								 FillStyle initialColorPaint, boolean skipReversal, float brightness) {
		Rect3 pathRect = Geometry.getBounds(path);

		// Bounds with no area get a transparent fill before any stops are built.
		if (pathRect.getWidth() <= 0 || pathRect.getHeight() <= 0) {
			return new ColorFill(Color2.TRANSPARENT);
		}

		GradientStops colors = this.buildGradient(brightness);

		if (colors == null) {
			return new ColorFill(Color2.fallbackColor());
		}

		if (this.getMode() == 0) {
			LinearGradient2 gripPaint = new LinearGradient2(pathRect,
					Color2.gradientStart(),
					Color2.gradientEnd(),
					this.getOpacity());

			gripPaint.setStops(colors);

			return gripPaint;

		}

		else if (this.getMode() == 1) {
			Path2 shape = this.buildShape(pathRect);

			GradientPaint gradient = new GradientPaint(shape, 1);
			gradient.setStops(colors);
			return gradient;
		}

		else if (this.getMode() == 2) {

			Path2 shape2 = this.buildShape(pathRect);

			GradientPaint gradient2 = new GradientPaint(shape2, 2);
			gradient2.setStops(colors);
			return gradient2;
		}

		else {
			GradientPaint gradient3 = new GradientPaint(path, 3);

			if (colors != null) {
				gradient3.setStops(colors);
			}

			return gradient3;
		}
	}

	/**
	 * Creates the stop list on first use and exposes it as a ZoomableView.
	 */
	@Override
	public ZoomableView getGraphics() {
		if(this.items == null)
			this.items = new StopList();
		return this.items;
	}

	/**
	 * Returns false for null, and otherwise compares mode, opacity, shape type and stops. Reading
	 * the stop lists creates empty ones on both objects if absent.
	 */
	boolean isSameAs(StyleBuilder paint2) {
		if (paint2 != null) {
			if (this.getMode() != paint2.getMode()) {
				return false;
			}
			if (this.getOpacity() != paint2.getOpacity()) {
				return false;
			}
			if (this.getShapeType() != paint2.getShapeType()) {
				return false;
			}
			if (this.getMode() != paint2.getMode()) {
				return false;
			}

			if(!this.getItemList().sameStops(paint2.getItemList())) {
				return false;
			}

		} else
			return false;
		return true;
	}

	public float getOpacity() {
		return opacity;
	}

	/**
	 * Stops are replaced only when the source has a list; otherwise this object's stops are left
	 * as they are. The list is cleared first so each re-added stop lands at index i, where its
	 * attributes are then copied.
	 */
	void copyFrom(StyleBuilder paint1) {
		this.mode = paint1.mode;
		this.opacity = paint1.opacity;
		this.shapeType = paint1.shapeType;

		if(paint1.peekItems() != null) {
			if(this.items != null) {
				this.items.clear();
			}

			for(int i = 0; i < paint1.getItemList().getCount(); ++i) {
				this.getItemList().addStop(paint1.getItemList().getStop(i).getColor(), paint1.getItemList().getStop(i).getPosition());
				this.getItemList().getStop(i).setAttributes(paint1.getItemList().getStop(i).getAttributes());
			}
		}
	}

	StopList getItemList() {
		if(this.items == null)
			this.items = new StopList();
		return this.items;
	}

	/**
	 * Unlike getItemList, this never creates the list, so callers can test for its absence.
	 */
	ZoomableView peekItems() {
		return this.items;
	}

	public int getShapeType() {
		return shapeType;
	}

	/**
	 * Replaces every stop colour with its LayoutUtils.toGrayscale form, doing nothing when no list
	 * exists.
	 */
	public void normalizeItems() {
		if(this.peekItems() != null)
			for(int i = 0; i < this.getItemList().getCount(); i++)
				this.getItemList().getStop(i).setColor(LayoutUtils.toGrayscale(this.getItemList().getStop(i).getColor()));
	}


}
