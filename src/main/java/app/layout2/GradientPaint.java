/*
 * Describes a gradient fill: a list of stops, a fill renderer that defaults to a LineStyle, a tile
 * rectangle of fractional insets, and reversed and flip settings. defaultStyle turns it into a
 * drawable: it picks the renderer, shrinks the bounds by the tile insets, lets the renderer create
 * the layout and attaches a stop array built from a sorted copy of the stops, which is cached and
 * cleared at the start of each such call. The colour hooks from the base class act on the first or
 * last stop in list order.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Collections;

import app.core.Casts;
import app.core.Color2;
import app.core.ColorInterpolator;
import app.core.GradientStop;
import app.core.Lists;
import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;
import app.core.Rectangle;
import app.core.SkinnedShape;
import app.core.Template;

class GradientPaint extends LayoutBox3
{
	// Returns the fill of the enclosing gradient, if there is one
	private static Renderer findParentFill(ListContext context)
	{
		// The enclosing group's fill, as the group resolves it (a group fill defers further up).
		Object shape = context.getShape();
		// The walk ends with null at the first shape that is not a DmlShape.
		while (shape instanceof DmlShape)
		{
			ShapeElement group = ((DmlShape) shape).getParentShape();
			GradientPaint parent = group instanceof StyledNode ? Casts.castTo(((StyledNode) group).getFormatter(), GradientPaint.class) : null;
			if (parent == null)
				return null;
			if (parent.fillSet)
				return parent.getFill();
			shape = group;
		}
		return null;
	}
	private GradientStop[] buildStopArray(final ListContext context)
	{
		if (this.getStops().size() == 0)
			return null;

		// The order matters: the array is sized for synthesized ends first, reversal works on the
		// filled array, and the two-stop expansion runs last. E.g. stops at 0.3 and 0.7 give four
		// entries with synthesized ends at 0 and 1, while a lone stop at 0 gives two entries,
		// which are then expanded to six.
		GradientStop[] stops = createStopArray();
		setEndStops(stops, context);
		fillMiddleStops(stops, context);
		stops = normalizeStops(stops);
		stops = interpolateTwoStops(stops);

		return stops;
	}
	private Rectangle getTransformedBounds(ListContext context)
	{
		// Reads the field rather than getTransform(), so rendering never creates a default
		// transform as a side effect.
		// The tile rectangle holds the left, top, right and bottom insets as fractions of the bounds.
		Rectangle bounds = context.getBounds();
		// E.g. bounds 200 by 100 at the origin with insets 0.1, 0.2, 0.1 and 0.2 give left 20, top
		// 20, right 180 and bottom 80; negative insets enlarge the rectangle.
		return transform != null ? Rectangle.fromLTRB(bounds.getLeft() + transform.getX() * bounds.getWidth(),
				bounds.getTop() + transform.getY() * bounds.getHeight(), bounds.getRight() - transform.getWidth() * bounds.getWidth(),
				bounds.getBottom() - transform.getHeight() * bounds.getHeight()) : bounds;
	}
	/**
	 * Expands a gradient with exactly two stops into six evenly spaced stops.
	 */
	private static GradientStop[] interpolateTwoStops(GradientStop[] stops)
	{
		// The original positions are dropped: the six stops always run from 0 to 1 in steps of
		// 0.2, with the two input colours at the ends.
		if (stops.length != 2)
			return stops;
		
		Color2 c0 = stops[0].getColor();
		Color2 c1 = stops[1].getColor();
		
		return new GradientStop[]{
				new GradientStop(c0, 0), 
				new GradientStop(ColorInterpolator.interpolate(c0, c1, 0.2f), 0.2f),
				new GradientStop(ColorInterpolator.interpolate(c0, c1, 0.4f), 0.4f),
				new GradientStop(ColorInterpolator.interpolate(c0, c1, 0.6f), 0.6f),
				new GradientStop(ColorInterpolator.interpolate(c0, c1, 0.8f), 0.8f),
				new GradientStop(c1, 1)};
		
	}
	/**
	 * Reverses the stops when the fill asks for it.
	 */
	private GradientStop[] normalizeStops(final GradientStop[] stopArray)
	{
		if (!getFill().isReady())
			return stopArray;
		
		return TransformUtils.reverseFrames(stopArray);
	}
	private void setEndStops(final GradientStop[] stopArray, final ListContext context)
	{
		// A start stop is added only when the first sorted stop is not at 0, and an end stop only
		// when the last is not close to 1; each is made from that stop by makeShape with position
		// 0 or 1.
		if (this.hasStartStop())
			stopArray[0] = this.getFirstSortedStop().makeShape(0, context.getTheme(), context.getColorTransform());

		if (this.hasEndStop())
			stopArray[stopArray.length - 1] = this.getLastSortedStop().makeShape(1, context.getTheme(), context.getColorTransform());
	}
	private void fillMiddleStops(GradientStop[] stopArray, ListContext context)
	{
		// Slot 0 and the last slot stay free for synthesized ends, since createStopArray counted
		// them in the length.
		int start = 0;
		if (this.hasStartStop())
			start++;

		for (int i = 0; i < this.getSortedStops().size(); i++)
		{
			GradientStop stop = this.getSortedStops().get(i)
					.toShape(context.getTheme(), context.getColorTransform());
			stopArray[start + i] = stop;
		}
	}
	private boolean hasEndStop()
	{
		return this.getLastSortedStop() != null && !MathUtil.approxEquals(this.getLastSortedStop().getValue(), 1);
	}
	private boolean hasStartStop()
	{
		return this.getFirstSortedStop() != null && !MathUtil.isZero(this.getFirstSortedStop().getValue());
	}
	private SortableValue getLastSortedStop()
	{
		if (this.getSortedStops().size() == 0)
			return null;

		return this.getSortedStops().get(this.getSortedStops().size() - 1);
	}
	private SortableValue getFirstSortedStop()
	{
		if (this.getSortedStops().size() == 0)
			return null;

		return this.getSortedStops().get(0);
	}
	private ArrayList<SortableValue> sortedStops;
	/**
	 * Sorts a copy by the stops' natural order, leaving the stops list itself in insertion order.
	 */
	private ArrayList<SortableValue> getSortedStops()
	{
		if (this.sortedStops == null)
		{

			this.sortedStops = Lists.newArrayList(this.getStops());
			Collections.sort(sortedStops);
		}
		return this.sortedStops;
	}
	private SortableValue getLastStop()
	{
		if (this.getStops().size() == 0)
			return null;

		return this.getStops().get(this.getStops().size() - 1);
	}
	private SortableValue getFirstStop()
	{
		if (this.getStops().size() == 0)
			return null;

		return this.getStops().get(0);
	}
	/**
	 * E.g. stops at 0.25 and 1 give length 3: one synthesized start and no synthesized end.
	 */
	private GradientStop[] createStopArray()
	{
		int len = this.getStops().size();
		if (this.hasStartStop())
			len++;
		if (this.hasEndStop())
			len++;

		GradientStop[] stopArray = new GradientStop[len];
		return stopArray;
	}
	@Override
	final void onBorderApplied(Color3 value)
	{
		// The first stop in list order takes the value; with no stops it is dropped.
		if (this.getFirstStop() != null)
			this.getFirstStop().setFormula(value);
	}
	@Override
	public final void onFillApplied(Color3 color)
	{
		// Each stop in list order copies its formula's extras into the same colour object.
		for (SortableValue stop : this.getStops())
		{
			stop.getFormula().copyExtrasTo(color);
		}
	}
	@Override
	final void applyInheritedStyles(ColumnSource source)
	{
		// Reads the field, so no list is created here; only formulas of kind 5 are rebound to the
		// source.
		if (stops != null)
			for (SortableValue stop : stops)
			{
				if (stop.getFormula().getKind() == 5)
					stop.setFormula(((Log2) stop.getFormula()).withContext(source));
			}
	}
	@Override
	final Color2 buildShape(ListContext context)
	{
		// Uses the first stop in list order, not the first in sorted order.
		if (this.getStops().size() > 0)
			return this.getStops().get(0).getFormula().getColor(context.getTheme(), context.getColorTransform());
		return Color2.DEFAULT;
	}
	@Override
	final Template defaultStyle(ListContext context)
	{
		// Clearing the cache makes the stop array reflect the current stops list.
		sortedStops = null;
		boolean reverse = reversed;
		Renderer fillIn = findParentFill(context);
		// This gradient's own renderer wins when setFill was called or no ancestor fill exists;
		// getFill creates a LineStyle when none is set.
		if (fillSet || fillIn == null)
			fillIn = getFill();

		if (fillIn == null)
			return Template.create();

		Rectangle rect;
		fillIn.setContext(context);
		rect = getTransformedBounds(context);
		// nothing to draw when both width and height are unset; a single unset one becomes 1
		if (MathUtil.isUnset(rect.getWidth()) && MathUtil.isUnset(rect.getHeight()))
			return Template.create();

		// E.g. an unset width with height 50 gives a 1 by 50 rectangle at the same origin.
		Rectangle bounds = new Rectangle(rect.getX(),
				rect.getY(),
				MathUtil.isUnset(rect.getWidth()) ? 1 : rect.getWidth(),
				MathUtil.isUnset(rect.getHeight()) ? 1 : rect.getHeight());

		SkinnedShape renderable = fillIn.createLayout(bounds, context, reverse);
		GradientStop[] stops = buildStopArray(context);
		renderable.setBones(stops);
		// Spread 3 reflects the gradient beyond its ends (tile flipped in x and y).
		renderable.setSpreadMethod(3);
		return renderable;
	}
	@Override
	final Color3 parentStyle()
	{
		return getLastStop() == null ? null : getLastStop().getFormula();
	}
	@Override
	final Color3 ownStyle()
	{
		return getFirstStop() == null ? null : getFirstStop().getFormula();
	}
	@Override
	final int getType()
	{
		return 1;
	}
	@Override
	final LayoutBox3 getContainer()
	{
		// Stops are copied one by one; reading getTransform and getFill means the copy always gets
		// a rectangle and a renderer, and any missing ones are created on the source as well;
		// fillSet is kept so the copy picks its renderer the same way.
		GradientPaint copy = new GradientPaint();
		copy.reversed = this.reversed;
		copy.flip = this.flip;
		for (SortableValue stop : this.getStops())
		{
			copy.getStops().add(stop.copy());
		}
		copy.fill = this.getFill().getCopy();
		copy.fillSet = this.fillSet;
		copy.transform = this.getTransform();
		return copy;
	}
	private ArrayList<SortableValue> stops;
	final void setStops(ArrayList<SortableValue> value)
	{
		stops = value;
	}
	private int flip;
	final void setFlip(int value)
	{
		flip = value;
	}
	/** The tile rectangle (a:tileRect): insets as fractions; Rectangle is immutable, so it is shared by copies. */
	private Rectangle transform;
	final void setTransform(Rectangle value)
	{
		transform = value;
	}
	/**
	 * Sets the tile rectangle from the insets a:tileRect gives as a parsed rectangle (left, top,
	 * right and bottom in x, y, width and height).
	 */
	final void setFillRect(app.layout2.Rectangle value)
	{
		transform = new Rectangle((float) value.getX(), (float) value.getY(), (float) value.getWidth(), (float) value.getHeight());
	}
	/** The tile rectangle as a:tileRect writes it (insets in x, y, width and height); null when none is set. */
	final app.layout2.Rectangle getFillRect()
	{
		return transform == null ? null
				: new app.layout2.Rectangle(transform.getX(), transform.getY(), transform.getWidth(), transform.getHeight());
	}
	/**
	 * Only a LineStyle renderer takes an angle; with any other renderer the call does nothing.
	 */
	public final void setAngle(double val)
	{
		LineStyle lineStyle = Casts.castTo(this.getFill(), LineStyle.class);
		if (lineStyle != null)
			lineStyle.setAngle(ClockTime.ofMinutes(val));
	}
	private boolean reversed;
	public final void setReversed(boolean value)
	{
		reversed = value;
	}
	private boolean fillSet;
	private Renderer fill;
	/**
	 * fillSet makes defaultStyle prefer this renderer and lets gradients in child shapes inherit
	 * it through findParentFill.
	 */
	final void setFill(Renderer value)
	{
		fill = value;
		fillSet = true;
	}
	@Override
	public final int getFormat()
	{
		// A path renderer reports its own kind, a LineStyle 7 or 10 by isScaled, anything else 4.
		PathGeometry geo = Casts.castTo(this.getFill(), PathGeometry.class);
		if (geo != null)
			return geo.getKind();
		LineStyle lineStyle = Casts.castTo(this.getFill(), LineStyle.class);
		if (lineStyle != null)
			return lineStyle.isScaled() ? 7 : 10;
		return 4;
	}
	@Override
	public boolean equals(Object o)
	{
		if (!super.equals(o))
			return false;
		GradientPaint other = (GradientPaint) o;
		// The transform and fill getters create defaults on both objects when unset.
		return other.reversed == reversed && other.flip == flip && 
				ObjectUtils.equalsNullSafe(other.getTransform(), this.getTransform()) &&
				ObjectUtils.equalsNullSafe(other.getFill(), this.getFill()) &&
				java.util.Objects.equals(other.getStops(), this.getStops());
	}
	final Rectangle getTransform()
	{
		if (transform == null)
			transform = new Rectangle();
		return transform;
	}
	final Renderer getFill()
	{
		if (fill == null)
			fill =  new LineStyle();
		return fill;
	}
	@Override
	public final BorderDescriptor createLayer(ListContext context)
	{
		// Takes the colour of the first stop in sorted order, or Color3.identity when there are no
		// stops.
		Color3 color = this.getFirstSortedStop() == null ? Color3.identity : this.getFirstSortedStop().getFormula();
		BorderDescriptor result = TokenFactory.createEmptyToken(color.getColor(context.getTheme(), context.getColorTransform()));
		return result;
	}
	final ArrayList<SortableValue> getStops()
	{
		if (stops == null)
			stops = new ArrayList<SortableValue>();
		return stops;
	}
	@Override
	public int hashCode()
	{
		// Stop hashes are combined by XOR, so the hash does not depend on stop order.
		int result = super.hashCode() ^ getTransform().hashCode() ^ flip ^ NumberFormatter.booleanHash(reversed) ^ getFill().hashCode();
		for(SortableValue stop : this.getStops())
			result ^= stop.hashCode();
		
		return result;
	}
	@Override
	public final double getScale()
	{
		return super.getScale();
	}
	final int getFlip()
	{
		return flip;
	}
	public final boolean getReversed()
	{
		return this.reversed;
	}
	@Override
	public final void setOpacity(double value)
	{
		for (SortableValue stop : getStops())
		{
			if (stop.getFormula() != null)
				stop.getFormula().withAmount(value);
		}

	}
	@Override
	public final double getWidth()
	{
		LineStyle lineStyle = Casts.castTo(this.getFill(), LineStyle.class);

		return lineStyle != null ? lineStyle.getAngle().getMinutes() : 0;

	}
	@Override
	public final app.layout2.GradientStop[] getChildren()
	{
		return ShapeAnchors.buildGradientStops(this.getSortedStops(), this.resolveContext());
	}
	@Override
	final void onFillSet(Color3 value)
	{
		// The last stop in list order takes the value; with no stops it is dropped.
		if (getLastStop() != null)
			this.getLastStop().setFormula(value);
	}
}
