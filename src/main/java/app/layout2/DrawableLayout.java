package app.layout2;

import app.core.Document;
import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Rectangle;

/**
 * A three-dimensional rendering model.
 */
class DrawableLayout extends CategoryPlot {

	/**
	 * Depth translation across every category. It is built on first use and then kept, so later
	 * changes to offsetX or offsetY do not reach it.
	 */
	private FloatMatrix transform;
	protected float offsetY;
	protected float offsetX;
	
	/**
	 * scale defaults to 1 until setScale runs; scaleSet tells a stored value from the default.
	 */
	private boolean scaleSet;
	private float scale;
	/**
	 * depthValue is computed once by computeMaxDepth and never invalidated here.
	 */
	private boolean depthValid;
	private float depthValue;
	
	private float categoryWidth;
	
	/**
	 * The chart's 3-D view (c:view3D: rotX is the offset, rotY the angle, rAngAx the enabled flag,
	 * depthPercent the maximum width); without one, a view with the defaults.
	 */
	private ShapeOptions getView3D()
	{
		ShapeOptions view3D = this.chart.getGridlines();
		if (view3D == null)
		{
			view3D = new ShapeOptions();
			view3D.setMaxWidth(100);
			view3D.setMaxLength(100);
			view3D.setGap(30);
			view3D.setEnabled(true);
		}
		return view3D;
	}

	DrawableLayout(ChartElement chartElement, Parent parent, RenderContext context,
			Rectangle boundingBox, boolean referenceDiagram)
	{
		super(chartElement, parent, context, boundingBox, referenceDiagram);
		if (!getView3D().isEnabled())
			host.getSourceHandle().getErrorListener().onMessage(1, 2,
					"Perspective view of 3D charts is not supported.");
	}
	
	/***
     * Returns the depth translation across all categories, creating it on
     * first use.
     * 
     * @return The depth transformation matrix.
     */
	private FloatMatrix getTransform()
	{
		if (transform == null)
		{
			// Example: 4 categories, offsetX 5, offsetY 3 give a shift of (20, -12). The y part is
			// negated, so a positive offsetY moves points toward smaller y.
			transform = new FloatMatrix();
			transform.translate(getCategoryCount() * offsetX,
					-getCategoryCount() * offsetY, 0);
		}
		return transform;
	}
	
	/***
	 * returns the model for drawing.
	 */
	private ChartSeries2 getModel()
	{
		return ((ContentProvider2) plotOptions).getContent();
	}
	
	/***
	 * Returns the initial offset of an object within the the plot region,
	 * defaulting to the axes extension offset.
	 */
	private float getPlotOffset()
	{
		// Packed points keep x as float bits in the low 32 bits, which is why the origin is read
		// back with Float.intBitsToFloat.
		if (isConstrained() && hasOneSeries()) 
		{
			// The object is constrained to the plot region, so use the plot region boundary as the offset.
			if (isFrontFacing())
				return Float.intBitsToFloat((int) host.getDimensions()) - bounds.getRight() + topInset;
			else
				return bounds.getLeft() + leftInset;
		}
		else return host.getAxisOffset();
	}
	
	/***
	 * Computes the maximum depth of this plot.
	 */
	private float computeMaxDepth()
	{
		float maxDepth = 0;
		// Lays out every category label and keeps the widest. With no categories the depth is 0.
		for (ChartContext context : plotOptions.getSeriesCollection()) {
			maxDepth = Math.max(maxDepth, createDataPoint(context).getBounds().getWidth());
		}
		return maxDepth;
	}
	
	/***
	 * Updates the layout to account for translated surfaces.
	 */
	private void updateBounds()
	{
		// Insets only grow here, so calling this again never shrinks the plot margins.
		leftInset = Math.max(leftInset, getRightExtent());
		topInset = Math.max(topInset, getLeftExtent());
		rightInset = Math.max(rightInset, getLowerDepth());
		bottomInset = Math.max(bottomInset, getUpperDepth());
	}
	
	/***
	 * Centers the plot within the available width when there is only one
	 * series.
	 */
	private void centerVertically()
	{
		if (!hasOneSeries()) return;
		// Example: plot width 400 and categoryWidth 100 add 150 to both insets. This goes negative
		// if categoryWidth exceeds the plot width.
		float space = (this.getWidth() - this.categoryWidth) / 2;
		topInset += space;
		leftInset += space;
	}
	
	/***
	 * Computes the bar span (the total base width used to render data points).
	 */
	private float getBarSpan()
	{
		if (swapped) {
			// Example: width 200 and height 300 give max(200, 390) = 390.
			if (isConstrained() && hasOneSeries())
				return Math.max(this.getWidth(), this.getHeight() * 1.3f);
			return this.getWidth();
		}
		return this.getHeight();
	}
	
	/***
	 * Draws the floor for this chart.
	 */
	private void drawFloor()
	{
		double minFirst, minSecond, maxFirst, maxSecond;
		// Swapped: the floor spans the primary range at the secondary crossing. Otherwise it spans
		// the secondary range at the primary crossing.
		if (swapped) {
			minFirst = primary.getAxisScale().getMin();
			minSecond = secondary.getAxisScale().getBaseValue();
			maxFirst = primary.getAxisScale().getMax();
			maxSecond = secondary.getAxisScale().getBaseValue();
		}
		else {
			minFirst = primary.getAxisScale().getBaseValue();
			minSecond = secondary.getAxisScale().getMin();
			maxFirst = primary.getAxisScale().getBaseValue();
			maxSecond = secondary.getAxisScale().getMax();
		}
		long p1 = toPixelPair(minFirst, minSecond);
		long p2 = toPixelPair(maxFirst, maxSecond);
		// p3 and p4 are p2 and p1 pushed through the full depth. The order p1, p2, p3, p4 walks
		// around the quad instead of across its diagonal.
		long p3 = getTransform().mapPackedPoint(p2);
		long p4 = getTransform().mapPackedPoint(p1);
		drawPolygon(p1, p2, p3, p4, getFloorFormat().getBorderProperties(), getFloorFormat().getFrameProperties(), 75, true);
	}
	
	/***
	 * Conditionally retrieves the floor properties.
	 */
	private PropertyContainer2 getFloorFormat()
	{
		// Callers never receive null; a missing floor yields a fresh default container on each
		// call.
		if (chart.getLegend() == null)
			return new PropertyContainer2();
		return chart.getLegend();
	}
	
	/// Methods to apply scaling

	/***
	 * Sets the scale factor of this plot.
	 * 
	 * @param n
	 *            The new scale factor.
	 */
	private void setScale(float n)
	{
		scale = n;
		scaleSet = true;
	}
	
	/***
	 * Changes the vertical positions for this plot, weighted by their vertical
	 * offset.
	 * 
	 * @param n
	 *            The scale factor.
	 */
	private void adjustVertical(float n)
	{
		// offsetY is negative in the else branch, so with n = 1 both branches add. Example:
		// offsetY -3, 4 categories, n 1 gives bottomInset += 12. With n = -1 the same amount is
		// removed.
		if (offsetY > 0) rightInset += n * offsetY * getCategoryCount();
		else bottomInset -= n * offsetY * getCategoryCount();
	}
	
	/***
	 * Changes the horizontal positions for this plot, weighted by their
	 * offsets.
	 * 
	 * @param n
	 *            The scale factor.
	 */
	private void adjustHorizontal(float n)
	{
		if (offsetX > 0) topInset += n * offsetX * getCategoryCount();
		else leftInset -= n * offsetX * getCategoryCount();
	}
	
	/***
	 * Changes the horizontal depth position.
	 * 
	 * @param n
	 *            The scale factor.
	 */
	private void adjustDepthSpan(float n)
	{
		// The else belongs to the inner if. Nothing changes unless the series is valid and the
		// plot is unconstrained.
		if (hasValidSeries() && !isConstrained())
			if (isFrontFacing()) topInset += n * getMaxDepth();
			else leftInset += n * getMaxDepth();
	}
	
	/***
	 * Translates horizontal and depth position using the start factor and stop
	 * factor.
	 * 
	 * @param n
	 *            The start factor.
	 */
	private void shiftBoth(float n)
	{
		adjustHorizontal(n);
		adjustDepthSpan(n);
	}
	
	/***
	 * Moves the horizontal axis without shifting the floor above the border of
	 * the data-series.
	 * 
	 * @param n
	 *            The maximum value.
	 */
	private void clampPosition(float n)
	{
		// Whichever inset is checked ends at n, and rightInset + bottomInset stays the same.
		float z, limit;
		if (primary.isReversed()) {
			z = bottomInset;
			limit = z - n;
		}
		else {
			z = rightInset;
			limit = n - z;
		}
		// Example (not reversed): rightInset 10, n 25 give limit 15, so rightInset becomes 25 and
		// bottomInset drops by 15. Reversed: bottomInset 10 gives limit -15, so bottomInset
		// becomes 25.
		if (z < n) {
			rightInset += limit;
			bottomInset -= limit;
		}
	}
	
	/***
	 * Applies the depth transform to the provided options.
	 */
	private void applyTransformTo(Options options)
	{
		// A fresh matrix replaces the current one, so repeated calls do not stack the depth shift.
		options.setCurrent(new FloatMatrix());
		options.getCurrent().concat(getTransform(), 0);
	}
	
	/***
	 * Creates a data point layout for the given category.
	 * 
	 * @param context
	 *            The category
	 */
	private BoxLayout createDataPoint(ChartContext context)
	{
		// Each call builds a new layout, so measuring in computeMaxDepth and placing in
		// positionLabel lay out labels separately.
		return BoxLayout.layoutDefault(Formats.parseContent(context.getName()),
			new RenderContext2(getModel().getDataSource(), getModel().getBasePlot(), this.host.getLayout().getDocumentStyles().getDocStyle(),
				this.host.getLayout().getDocumentStyles().getPrimaryMetrics(), this.host.getLayout().getDataLabelStyle(), getPlotOffset()), this.host,false);
	}
	
	/***
	 * Positions the label of the category with the given index between the
	 * given points.
	 * 
	 * @param index
	 *            The category index.
	 * @param start
	 *            The start position.
	 * @param end
	 *            The end position.
	 */
	private void positionLabel(int index, long start, long end)
	{
		// hasValidSeries also fails for a negative elevation, so no labels are placed below the
		// floor.
		if (!hasValidSeries()) return;  // Avoid exception if there is no model
		// Indexes outside the category range are ignored without a label.
		if (index >= 0 && index < plotOptions.getSeriesCollection().getCount())
		{
			// Layout the label
			BoxLayout contentLeftRulePx = createDataPoint(plotOptions.getSeriesCollection().get(index));
			
			
			// Retrieve the alignment margin of the label
			float dx;
			long p;
			// Front-facing: the label starts labelOffset after the point. Otherwise its right edge
			// ends labelOffset before it.
			if (isFrontFacing())
				dx = getModel().getLabelOffset();
			else
				dx = -(contentLeftRulePx.getBounds().getWidth() + getModel().getLabelOffset());
			// Example: start x 100 and end x 110 place the label at x 105 + dx, halfway in y as
			// well.
			if (isPerSeriesLayout())
				p = PackedPoint.pack(Float.intBitsToFloat((int) start) + dx, PackedPoint.getY(start));
			else p = PackedPoint.pack((Float.intBitsToFloat((int) start) + Float
					.intBitsToFloat((int) end)) / 2 + dx,
					(PackedPoint.getY(start) + PackedPoint.getY(end)) / 2);
			
			// Align the content to the calculated position.
			contentLeftRulePx.getTransform().getTransform().translate(Float.intBitsToFloat((int) p), PackedPoint.getY(p) - contentLeftRulePx.getBounds().getHeight() / 2, 0);
			// The label was shifted up by half its height, so its vertical center sits on the
			// computed y.
			host.getSlot(21).add(contentLeftRulePx.getTransform());
		}
	}

	/***
	 * Draws a line via the provided path.
	 */
	private PathElement createDrawingPath(long n, long n2, long n3, long n4, FormatState2 fillStyle,
			FlagSettings sizeSettings, boolean toPixelPair)
	{
		PathElement pathData = PathElement.create(new long[] { n, n2, n3, n4 }, false, true);
		HandlerRegistry2 handlers = host.getLayout();
		Formats.applyFormat(pathData,  fillStyle, null, 
				toPixelPair ? handlers.getZoomPresets() : handlers.getShapeStyleTable(), 0);
		host.getSlot(0).add(pathData);
		return pathData;
	}
	
	/***
	 * Draws a tick mark between the two horizontal positions at the height of
	 * the given point.
	 */
	private void drawPoint(float n, long n2, float n3, Options options)
	{
		// A major tick mark value of 3 draws no tick.
		if (getModel().getRow() == 3)
			return;
		// Both ends take the y of n2, so the tick is a horizontal segment from n to n3.
		renderLabel(PackedPoint.pack(n, PackedPoint.getY(n2)), 
					PackedPoint.pack(n3, PackedPoint.getY(n2)),
					getModel().getScale(), options, getModel().getBasePlot());
	}
	
	/***
	 * Positions the category label for the given step if it is due.
	 * 
	 * @param index
	 *            The step index
	 * @param offset
	 *            The start position of the step
	 * @param previousOffset
	 *            The end position of the step
	 */
	private void drawSeriesPoint(int index, long offset, long previousOffset)
	{
		// With more than one series the label interval must be non-zero, or the modulo throws
		// ArithmeticException.
		if (hasOneSeries() || (index % getLabelInterval()) == 0)
			positionLabel(plotOptions.getCategoryIndex(index), offset, previousOffset);
	}

	/***
	 * Draws a polygon via the provided path.
	 * 
	 * @param x1
	 *            The first corner.
	 * @param x2
	 *            The second corner.
	 * @param y1
	 *            The third corner.
	 * @param y2
	 *            The fourth corner.
	 * @param lineStyle
	 *            The style formatting.
	 * @param flags
	 *            The option flags.
	 * @param fillStyle
	 *            The fill alpha.
	 * @param toPixelPair
	 *            True if the resolution should be horizontal first.
	 */
	private void drawPolygon(long x1, long x2, long y1, long y2,
			FormatState2 lineStyle, FlagSettings flags, int fillStyle, boolean toPixelPair)
	{
		PathElement p = createDrawingPath(x1, x2, y1, y2,
				lineStyle,  flags, toPixelPair);
		// The clip is scaled by the given value: 75 for the floor, 100 for the back wall, 50 for
		// the side wall.
		p.setClip(ShapeBuilder4.applyScale(p.getClip(), fillStyle));
	}
	
	/***
	 * Draws gridlines on both planes at every step of the given stride
	 * through the depth.
	 * 
	 * @param contentLeftRulePx
	 *            The gridline format
	 * @param strideFraction
	 *            The distance between two gridlines, in categories
	 * @param toPixelPair
	 *            True to render as vertical segments.
	 */
	private void drawSeriesArea(FormatState2 contentLeftRulePx,
			 double strideFraction, boolean toPixelPair)
	{
		// A null format means these gridlines are off.
		if (contentLeftRulePx == null)
			return;
		
		// Attain the needed bounds
		FloatMatrix transform = new FloatMatrix();
		// One step through the depth. Example: stride 0.5 and offsetX 4 move each gridline 2
		// pixels in x.
		transform.translate((float) strideFraction * offsetX,  (float) strideFraction * -offsetY, 0);
		long y1 = toPixelPair(this.primary.getAxisScale().getMin(), this.secondary.getAxisScale().getBaseValue());
		long y2 = toPixelPair(this.primary.getAxisScale().getMax(), this.secondary.getAxisScale().getBaseValue());
		long x1 = toPixelPair(this.primary.getAxisScale().getBaseValue(), this.secondary.getAxisScale().getMin());
		long x2 = toPixelPair(this.primary.getAxisScale().getBaseValue(), this.secondary.getAxisScale().getMax());
		
		// Render each individual stripe
		for (int i = 0, segments = (int) (getCategoryCount() / strideFraction); i <= segments; i++)
		{
			// The loop is inclusive, so both front and back planes get lines. Example: 4
			// categories at stride 0.5 give 9 lines.
			renderRange(y1, y2, contentLeftRulePx, toPixelPair);
			renderRange(x1, x2, contentLeftRulePx, toPixelPair);
			// Points advance after drawing, so the first lines sit at the front, untranslated.
			y1 = transform.mapPackedPoint(y1);
			y2 = transform.mapPackedPoint(y2);
			x1 = transform.mapPackedPoint(x1);
			x2 = transform.mapPackedPoint(x2);
		}
	}
	
	/***
	 * True if there is only one data-series.
	 */
	private boolean hasOneSeries()
	{
		return plotOptions.getSeriesCount() == 1;
	}
	
	/***
	 * The scale factor of this plot.
	 */
	private float getScale() {
		if (!scaleSet) {
			scale = 1;
			scaleSet = true;
		}
		return scale;
	}

	/***
	 * Computes the maximum depth, if necessary. Otherwise, returns the stored
	 * value of the maximum depth.
	 */
	private float getMaxDepth()
	{
		if (!depthValid) {
			depthValue = computeMaxDepth();
			depthValid = true;
		}
		return depthValue;
	}
	
	/***
	 * Returns the number of categories between two labelled categories.
	 */
	private int getLabelInterval()
	{
		// A manual skip is used as given; the automatic one is derived from the per-category
		// vertical offset.
		if (!getModel().isAutoOverlap()) return getModel().getOverlap();
		return Formats.computeLabelInterval(Math.abs(offsetY), getModel().getDataSource(), host);
	}
	
	/***
	 * Returns true if this plot can be drawn on the canvas.
	 */
	private boolean hasValidSeries()
	{
		return (getElevation() >= 0) && (getModel() != null
				&& getModel().isCrossing() && !getModel().isDeleted());
	}
	
	/***
	 * Returns true if the horizontal rotation is below 180 degrees.
	 */
	private boolean isFrontFacing()
	{
		// Rotations from 180 up count as facing away, which flips label and tick sides.
		return getView3D().getOffset() < 180;
	}
	
	/***
	 * Returns the initial vertical position of this plot.
	 */
	private float getUpperDepth() {
		// Each extent returns the base inset on one sign of the offset and the full depth travel,
		// |offset| × category count, on the other.
		if (offsetY > 0) return getBaseVerticalInset();
		else return Math.abs(offsetY * getCategoryCount());
	}
	
	/***
	 * Returns the right-hand of the horizontal position of this plot.
	 */
	private float getLowerDepth() {
		if (offsetY < 0) return getBaseVerticalInset();
		else return Math.abs(offsetY * getCategoryCount());
	}
	
	/***
	 * Returns the right-hand of the depth position of this plot.
	 */
	private float getLeftExtent() {
		if (offsetX < 0) return getBaseHorizontalInset();
		else return Math.abs(offsetX * getCategoryCount());
	}
	
	/***
	 * Gets the left-hand if this plot.
	 */
	private float getRightExtent() {
		if (offsetX > 0) return getBaseHorizontalInset();
		else return Math.abs(offsetX * getCategoryCount());
	}
	
	/***
	 * Return the Maximum Depth
	 */
	private float getMaxDepthLimit()
	{
		// Example: plot height 400 and 5 categories allow at most 60 per category.
		return (getHeight() * 3f / 4f) / getCategoryCount();
	}
	
	/***
	 * The horizontal depth offset per category.
	 */
	@Override
	public final float getDepth() {
		return offsetX;
	}
	
	/***
	 * Returns the vertical rotation of the 3D view.
	 */
	protected int getElevation() {
		return getView3D().getAngle();
	}
	
	/***
	 * Returns true if labels are placed at the start of each category rather
	 * than between two positions.
	 */
	protected boolean isPerSeriesLayout() {
		return false;
	}

	/***
	 * Returns the category count of this chart.
	 */
	protected int getCategoryCount()
	{
		// Without a model the count is 1, so products and divisions by the count stay defined.
		if (getModel() == null) return 1;
		return plotOptions.getSeriesCollection().getCount();
	}
	
	/***
	 * Validates the scale of the axis.
	 */
	protected void layoutAxisScale()
	{
		// Example: bar span 300 with 3 series gives a categoryWidth of 100.
		categoryWidth = getBarSpan()
				/ (hasOneSeries() ? getCategoryCount() : plotOptions.getSeriesCount());
		applyScale(Formats.computeDepthScale(plotOptions, categoryWidth, getView3D()
				.getMaxWidth()));
	}
	
	/***
	 * Performs the initial calculations needed to prepare the floor layout
	 * ranges.
	 */
	protected void layoutFloor()
	{
		// Skipped when the secondary scale factor is below 1, there is no model, or there are no
		// categories.
		if (MathUtil.isLessThan(getScale(), 1.0f)
				|| getModel() == null || getCategoryCount() == 0)
			return;

		// Remove the depth added with the old offsets, recompute the offsets, then add them back.
		// Otherwise old and new depth would both stay in the insets.
		shiftBoth(-1);
		adjustVertical(-1);
		layoutAxisScale();
		shiftBoth(1);
		adjustVertical(1);

		if (hasOneSeries()) 
			centerVertically();
		else
		{
			float shift;
			if (getCategoryCount() == 1)
			{
				// One category reserves a third of the bounds height, several reserve half.
				shift = 0.33333334f;
			}
			else
			{
				shift = .5f;
			}
			// Example: plot height 300, bounds height 400 and shift 0.5 give r = 50 on both
			// insets.
			float r = (getHeight() - bounds.getHeight() * shift) / 2;
			rightInset += r;
			bottomInset += r;
			clampPosition(FloatPacker.highFloat(getPlotOrigin()) + primary.getLabelOffset());
			// A negative bottomInset is folded into rightInset, keeping their sum, and the axis
			// scale is recomputed.
			if (MathUtil.isLessThan(bottomInset, 0.0f)) {
				rightInset += bottomInset;
				bottomInset = 0;
				layoutAxisScale();
			}
		}
	}
	
	/***
	 * Initiates the chart layout process.
	 */
	@Override
	protected void layoutPlot()
	{
		if (getCategoryCount() > 1) 
		{
			// Example: width 400 at scale 0.8 indents 40 on each side; a scale of 1 adds nothing.
			final float mFactor = (this.getWidth() - this.getWidth() * getScale()) / 2;
			topInset += mFactor;
			leftInset += mFactor;
		}
		layoutFloor();
	}
	
	/***
	 * Draws the background for this chart.
	 */
	@Override
	protected final void drawPlotBackground()
	{
		// Single-series plots draw no background.
		if (!hasOneSeries()) 
		{
			super.drawPlotBackground();
		}
	}

	/***
	 * Validates the scaling factor to apply.
	 * 
	 * @param factor
	 *            The scale factor.
	 */
	protected final void applyScale(float factor)
	{
		// Example: factor 20 at a rotation of 30 degrees gives offsetX 10.
		offsetX = (float) Math.sin(MathUtil.toRadians(getView3D().getOffset())) * factor;
		offsetY =  factor * (float) Math.sin(MathUtil.toRadians(getElevation()));
		// Both offsets shrink by the same ratio, keeping their direction. Example: limit 60 and
		// offsetY 80 give scale 0.75. The stored scale is kept even when a later call does not
		// clamp.
		if (Math.abs(getMaxDepthLimit()) < Math.abs(offsetY)) 
		{
			setScale(getMaxDepthLimit() / Math.abs(offsetY));
			offsetY *= getScale();
			offsetX *= getScale();
		}
	}
	
	/***
	 * Computes the vertical layout, including the depth offsets.
	 */
	@Override
	protected final void computeVerticalLayout()
	{
		super.computeVerticalLayout();
		if (isConstrained()) 
		{
			// A constrained plot restarts both insets from the host spacing before depth is added.
			rightInset = this.host.getLayout().spacing;
			bottomInset = this.host.getLayout().spacing;
		}
		shiftBoth(-1);
		layoutAxisScale();
		shiftBoth(1);
		adjustVertical(1);
	}

	/***
	 * Draws the axes lines for the chart.
	 */
	@Override
	protected final void drawAxes()
	{
		if (getModel() != null && !getModel().isDeleted()) 
		{
			// Unit defaults: major 1, minor half the major unit.
			double t = 1, s;
			if (!getModel().isAutoMajorUnit()) 
				t = getModel().getMajorUnit();
			if (!getModel().isAutoMinorUnit()) 
				s = getModel().getMinorUnit();
			else
				s = t / 2.0;
			if (getModel().getMarkerData() != null) 
				drawSeriesArea(getModel().getMarkerData().getProperties(), s, false);
			if (getModel().getOffsetData() != null) 
				drawSeriesArea(getModel().getOffsetData().getProperties(), t, true);
			super.drawAxes();
		}
	}

	/***
	 * Computes the horizontal layout, including the depth offsets.
	 */
	@Override
	protected final void computeHorizontalLayout()
	{
		super.computeHorizontalLayout();
		layoutAxisScale();
		shiftBoth(1);
	}
	
	/***
	 * Computes the horizontal axes label options.
	 */
	@Override
	protected final Options createFirstPlane()
	{
		Options renderTarget = super.createFirstPlane();
		float rotX = getView3D().getOffset();
		// The axis labels move to the back plane, in both the returned options and layer 22, when
		// the label side matches the rotation as listed.
		if ((rotX >= 180 && secondary.getCrossing() == 1)
				|| (rotX < 180 && secondary.getCrossing() == 2))
		{
			Options target = host.getSlot(22);
			applyTransformTo(renderTarget);
			applyTransformTo(target);
		}
		return renderTarget;
	}
	
	/***
	 * Computes the vertical axes label options.
	 */
	@Override
	protected final Options createSecondPlane()
	{
		Options renderTarget = super.createSecondPlane();
		// Below the floor, labels at position 0 are removed from both the plane and layer 23.
		if (getElevation() < 0 && primary.getCrossing() == 0) {
			renderTarget.clear();
			host.getSlot(23).clear();
		}
		if (primary.getCrossing() == 3) {
			Document title = renderTarget.getElement(0).getContent();
			host.getSlot(11).add(title);
			Options target = host.getSlot(23);
			applyTransformTo(renderTarget);
			applyTransformTo(target);
		}
		return renderTarget;
	}
	
	/***
	 * Adds the data table (c:dTable) to its layer.
	 */
	@Override
	protected final void onBeforeFinish()
	{
		// Without a data table nothing is added.
		if (chart.getChartData().getStyleSettings() == null) 
			return;  // The content is not provided.
		host.getSlot(10)
				.add(createLabelBox());
	}
	
	/***
	 * Projects each data point of the series.
	 */
	@Override
	public final long[] getPoints(ChartContext series)
	{
		long[] result = new long[series.getPointCount()];
		for (int i = 0; i < series.getPointCount(); i++)
		{
			NumericValue2 xCoord = series.getCategories().lookup(i);
			NumericValue2 yCoord = series.getValues().lookup(i);
			// Skipped points stay 0 in the result array.
			if (yCoord == null || NumericValue2.isNaNOrNull(xCoord))
				continue;
			result[i] = getPointsAt(xCoord.asDouble(), yCoord.asDouble(), true);
		}
		return result;
	}
	
	/***
	 * Draws the depth axis line with its tick marks and category labels.
	 */
	@Override
	protected final void drawSeriesMarkers()
	{
		// No depth axis is drawn below the floor or without a live model.
		if (getElevation() < 0) return;
		if (getModel() == null || getModel().isDeleted()) return;
		long x1 = toPixelPair(this.primary.getAxisScale().getMin(), this.secondary.getAxisScale().getBaseValue());
		long x2 = toPixelPair(this.primary.getAxisScale().getMax(), this.secondary.getAxisScale().getBaseValue());
		long n4;
		// n4 is the end with the smaller x and n5 the larger. A front-facing axis starts from the
		// larger one.
		if (Float.intBitsToFloat((int) x1) < Float.intBitsToFloat((int) x2)) 
			n4 = x1;
		else
			n4 = x2;
		long n5;
		if (Float.intBitsToFloat((int) x1) > Float.intBitsToFloat((int) x2)) 
			n5 = x1;
		else
			n5 = x2;
		if (isFrontFacing()) {
			n4 = n5;
		}
		float n7;
		if (isFrontFacing()) 
		{
			n7 = -1;
		}
		else 
		{
			n7 = 1;
		}
		FloatMatrix m1 = new FloatMatrix();
		m1.translate(offsetX, -offsetY, 0);
		Options renderTarget = host.getSlot(13);
		long previous = n4;
		long current = previous;
		// Inclusive, so the count + 1 category boundaries each get a tick. The label sits between
		// a boundary and the next.
		for (int i = 0; i <= getCategoryCount(); i++) 
		{
			float tickStart = Float.intBitsToFloat((int) current);
			float tickEnd = Float.intBitsToFloat((int) current);
			int tickMark = getModel().getRow();
			float n8;
			// Mark 0 spans both sides of the line, start + length to start - length. Other marks
			// reach to one side, picked by n7 and whether the mark is 1. Example: start 100,
			// length 5, n7 -1, mark 1 reach 95.
			if (tickMark != 0)
			{
				n8 = tickMark != 1 ? tickStart - secondary.getTickLength() * n7
						: tickStart + secondary.getTickLength() * n7;
			}
			else
			{
				n8 = tickStart + secondary.getTickLength();
				tickEnd -= secondary.getTickLength();
			}
			drawPoint(n8, current, tickEnd, renderTarget);
			long next = m1.mapPackedPoint(current);
			this.drawSeriesPoint(i, current, next);
			previous = current;
			current = next;
		}
		// previous holds the last boundary, so the axis line runs through all categories.
		this.renderLabel(n4, previous,
				getModel().getScale(), renderTarget, new FormatState2());
	}
	
	/***
	 * Returns the depth displacement for the given category and position
	 * within it.
	 */
	@Override
	public final FloatMatrix getFrontOffsetMatrix(int index, int offset)
	{
		// offset / 100 is integer division. Example: offset 50 gives xStep 0 and step 0.25. Offset
		// 150 gives xStep 1, step 0.75, and half the offset scaled by 0.75.
		float xStep = offset / 100;
		float step = offset / 200.0f;
		FloatMatrix transform = new FloatMatrix();
		float deltaY = offsetY;
		float deltaX = offsetX;
		
		// Displace by whole categories plus a fraction of the scaled offset.
		
		transform.translate(deltaX * (float) index + deltaX / (1 + xStep) * (float) step,
				-(deltaY * (float) index + deltaY / (1 + xStep) * (float) step), 0);
		return transform;
	}
	
	/***
	 * Draws the walls and the floor of the chart.
	 */
	@Override
	public final void drawDataSeries()
	{
		// Select bounds
		long n5, y2, n6, boundsLeftRulePx;
		n5 = toPixelPair(this.primary.getAxisScale().getMin(), this.secondary.getAxisScale().getMin());
		y2 = toPixelPair(this.primary.getAxisScale().getMin(), this.secondary.getAxisScale().getMax());
		n6 = toPixelPair(this.primary.getAxisScale().getMax(), this.secondary.getAxisScale().getMin());
		boundsLeftRulePx = toPixelPair(this.primary.getAxisScale().getMax(), this.secondary.getAxisScale().getMax());
		// The mark points are the front corners pushed to the back plane.
		final long mark1a = getTransform().mapPackedPoint(n5);
		final long mark1b = getTransform().mapPackedPoint(n6);
		long mark2b = getTransform().mapPackedPoint(y2);
		long mark2a = getTransform().mapPackedPoint(boundsLeftRulePx);
		
		// Render the bounds
		if (chart.getSeriesLabels() != null)
			this.drawPolygon(mark1a, mark1b, mark2a, mark2b,
					chart.getSeriesLabels().getBorderProperties(), 
					chart.getSeriesLabels().getFrameProperties(), 100, false);
		// The side wall joins the primary-minimum edge to its back copy.
		if (chart.getOverlay() != null)
			this.drawPolygon(n5, y2, mark2b, mark1a,
					chart.getOverlay().getBorderProperties(),  chart.getOverlay().getFrameProperties(), 50, true);
		// Both branches use the floor format; they only choose the maximum or minimum secondary
		// edge.
		if (swapped) 
		{
			FormatState2 style;
			FlagSettings flags;
			if (secondary.getSize() == 1) {
				style = getFloorFormat().getBorderProperties();
				flags = getFloorFormat().getFrameProperties();
			}
			else
			{
				style = getFloorFormat().getBorderProperties();
				flags = getFloorFormat().getFrameProperties();
				y2 = n5;
				boundsLeftRulePx = n6;
				mark2a = mark1b;
				mark2b = mark1a;
			}
			this.drawPolygon(y2, boundsLeftRulePx, mark2a, mark2b, style, flags, 75, true);
		}
		// When swapped and crossing at the minimum, drawFloor would repeat the edge drawn just
		// above.
		if (!swapped || !MathUtil.isEqual(secondary.getAxisScale().getBaseValue(), secondary.getAxisScale().getMin()))
			drawFloor();
	}
	
	/***
	 * Returns the plot bounds, extended by the depth of all categories.
	 */
	@Override
	public final Rectangle getInnerBounds()
	{
		float lowerEdge, upperEdge, width, height;
		// Example: offsetX -5, 4 categories, leftInset 30 give a left edge of 10 and 20 more
		// width.
		lowerEdge = (this.offsetX < 0) ? this.leftInset + this.offsetX
				* getCategoryCount() : this.leftInset;
		upperEdge = (this.offsetY > 0 ? rightInset - offsetY
				* getCategoryCount() : rightInset);
		width = getWidth() + Math.abs(this.offsetX)
				* getCategoryCount();
		height = this.getHeight() + Math.abs(this.offsetY)
				* getCategoryCount();
		return new Rectangle(lowerEdge, upperEdge, width,height);
	}
	
	/***
	 * Returns the depth displacement of a single step for the given index.
	 */
	@Override
	public final FloatMatrix getRearOffsetMatrix(int index)
	{
		// Integer division: below 100 every index shifts by the full offset.
		float xStep = index / 100;
		FloatMatrix transform = new FloatMatrix();
		transform.translate(offsetX / (xStep + 1), -(offsetY / (xStep + 1)), 0);
		return transform;
	}
	
	/***
	 * Draws the chart onto the device content.
	 */
	@Override
	public final void layout()
	{
		super.layout();
		// Insets grow only after the base redraw.
		updateBounds();
	}
	
	/***
	 * Draws the segment between the two points extruded through the depth.
	 */
	@Override
	protected final void drawSeriesPath(long n, long n2,
			FormatState2 contentLeftRulePx, boolean toPixelPair, boolean flat2)
	{
		final long roundedStart = getTransform().mapPackedPoint(n);
		final long roundedStop = getTransform().mapPackedPoint(n2);
		final long[] points;
		// Three points form an L along the depth: back-to-front on the far side when viewed from
		// behind, otherwise front-to-back.
		if (flat2 && !isFrontFacing()) {
			points = new long[] { roundedStart, roundedStop, n2 };
		}
		else {
			points = new long[] { n, roundedStart, roundedStop };
		}
		renderArray(points, contentLeftRulePx, toPixelPair);
	}
	
	/***
	 * The vertical depth offset per category.
	 */
	@Override
	public final float getZOrigin()
	{
		return offsetY;
	}
	
}
