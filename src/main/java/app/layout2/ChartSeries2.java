package app.layout2;

import app.core.ChildList;
import app.core.FontLayout;
import app.core.Preconditions;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.StringUtils2;
import java.util.ArrayList;

/** 
 A series of the chart.
*/
public class ChartSeries2 implements Slot3, ItemHolder, Titled, Cloneable
{
	/**
	 * Nearly every setting of the series is stored in this map under an integer key. Getters cast
	 * the entry to the expected type, so a missing entry read as int or boolean fails with a
	 * NullPointerException during unboxing.
	 */
	private PropertyMap getTickSpacing;
	private Parent model;
	private ChartPlotArea chartGroup;
	private RenderContext chartArea;
	private int index;
	private AxisScale axisScale;
	private ChartSeries2 groupSeries;
	private boolean autoValue;
	private Rectangle bounds;
	private TextPositions title;
	private String cachedLabel;
	/** The tick label format taken from the data when the axis has no numFmt (setFormat). */
	private String autoFormatCode;
	private boolean marked;
	private float cachedPosition = Float.NaN;
	private ChildList<DocumentPart> entries;
	private ArrayList<ChartContext> children = new ArrayList<>();
	private boolean highlighted;
	private boolean hasOffset;
	private StrokeStyle scale;
	private FontLayout dataRange;
	private AxisLabelBand labelBand;
	private SeriesOptions options;
	
	ChartSeries2(int index, Parent parent)
	{
		this.index = index;
		model = parent;
		getTickSpacing = new PropertyMap(model);
	}
	
	@Override
	@Deprecated
	public ChildList<DocumentPart> getItems() {
		return entries;
	}
	
	@Override
	@Deprecated
	public void setItems(ChildList<DocumentPart> val) {
		entries = val;
	}
	
	final int getSeriesIndex()
	{
		return  (int) getTickSpacing.getEntry(7);
	}
	
	final Parent getModel() { return model; }
	
	/**
	 * Contexts are appended without clearing, so calling this twice leaves the earlier contexts in
	 * the list as well.
	 */
	final void setSource(Parent m) 
	{
		model = m;
		for ( ChartContext context : m.getSeriesCollection())
			children.add(context);
	}
	
	/** The line and fill format of the axis (c:spPr, key 23). */
	final FormatState2 getBasePlot()
	{
		return (FormatState2) getTickSpacing.getEntry(23);
	}
	
	final void setOrder(int val) { 
		 getTickSpacing.setValue(0, val);
	}
	
	final int getOrder() {
		return (int) getTickSpacing.getEntry(0);
	}
	
	/**
	 * Built once from the current data source and chartArea, then cached. A later setLayoutHelper
	 * call does not rebuild it.
	 */
	final FontLayout getLayout()
	{
		if (dataRange == null) 
			dataRange = ChartTextMeasurer.fontOf(getDataSource(), chartArea);
		return dataRange;
	}
	
	/**
	 * The extent of the tick labels along the axis (how far the first and last label overhang the
	 * plot edges). Measured once, on first use, after the axis scale is computed.
	 */
	final AxisLabelBand getLabelBand()
	{
		if (labelBand == null)
			labelBand = AxisLabelBand.measure(this);
		return labelBand;
	}
	
	/**
	 * Dereferences chartArea, so setLayoutHelper must run before the first call.
	 */
	final StrokeStyle getScale()
	{
		if (scale == null)
			scale = Formats.createState(getBasePlot(), chartArea.getLayout().getPlainCellLayout(), 0);
		return scale;
	}
	
	public int getWeight() {
		return  (int) getTickSpacing.getEntry(4);
	}
	
	public void setWeight(int val)
	{
		getTickSpacing.setValue(4, val);
	}
	
	/** Where the tick labels sit (key 24): 0 high, 1 low, 2 next to the axis, 3 none. */
	public int getCrossing()
	{
		return (int) getTickSpacing.getEntry(24);
	}
	
	/**
	 * Key 24 is the same key read by getCrossing, isVertical and isNoCrossing.
	 */
	public void setAlignment(int val)
	{
		getTickSpacing.setValue(24, val);
	}

	/** The tick label skip (key 25); automatic while isAutoOverlap holds. */
	public int getOverlap()
	{
		return (int) getTickSpacing.getEntry(25);
	}
	
	/**
	 * An explicit overlap switches automatic overlap off. Call setAutoOverlap(true) afterwards to
	 * return to automatic.
	 */
	public void setOverlap(int val)
	{
		Preconditions.requirePositiveInt(val, "value");
		getTickSpacing.setValue(25, val);
		setAutoOverlap(false);
	}
	
	public boolean isAutoOverlap()
	{
		return (boolean) getTickSpacing.getEntry(26);
	}
	
	public void setAutoOverlap(boolean val)
	{
		getTickSpacing.setValue(26, val);
	}

	public DrawingOptions getDirection()
	{
		return (DrawingOptions) getTickSpacing.getEntry(22);
	}
	
	/**
	 * The style is encoded in two flags. 0 sets key 1 and leaves key 2 alone, 1 clears both, and 2
	 * clears key 1 and sets key 2.
	 */
	public void setStyle(int val) {
		switch (val) {
			case 0: getTickSpacing.setValue(1, true); break;
			case 1: getTickSpacing.setValue(1, false);
				getTickSpacing.setValue(2, false);
				break;
			case 2: getTickSpacing.setValue(1, false);
				getTickSpacing.setValue(2, true); break;
			default:
				throw new IllegalArgumentException(
					StringUtils2.format("Wrong value is specified: {0}.", val)
				);
		}
	}
	
	public int getStyle() {
		// Key 1 is checked first, so style 0 wins whatever key 2 holds.
		if ((boolean) getTickSpacing.getEntry(1)) return 0;
		else if ((boolean) getTickSpacing.getEntry(2)) return 2;
		else return 1;
	}
	
	/** The minor tick mark (key 16): 0 cross, 1 out, 2 in, 3 none. */
	public void setDepth(int val) {
		getTickSpacing.setValue(16, val);
	}
	
	public int getDepth() {
		return (int) getTickSpacing.getEntry(16);
	}
	
	/** The major tick mark (key 17): 0 cross, 1 out, 2 in, 3 none. */
	public void setRow(int val) {
		getTickSpacing.setValue(17, val);
	}
	
	public int getRow() {
		return (int) getTickSpacing.getEntry(17);
	}
	
	public void setColumn(int val) {
		getTickSpacing.setValue(13, val);
	}
	
	public int getColumn() {
		return (int) getTickSpacing.getEntry(13);
	}
	
	public void setAutoScale(boolean val) {
		getTickOptions().setLocked(val);
	}
	
	public double getAutoScale() {
		return getTickOptions().getValue();
	}
	
	final ValueState2 getTickOptions()
	{
		return (ValueState2) getTickSpacing.getEntry(12);
	}

	/** The major unit of the axis (majorUnit); see isAutoMajorUnit. */
	final double getMajorUnit()
	{
		return getTickOptions().getValue();
	}

	/** True when the major unit is chosen automatically. */
	final boolean isAutoMajorUnit()
	{
		return getTickOptions().isActive();
	}

	/** The minor unit of the axis (minorUnit); see isAutoMinorUnit. */
	final double getMinorUnit()
	{
		return getTransform().getValue();
	}

	/** True when the minor unit is chosen automatically. */
	final boolean isAutoMinorUnit()
	{
		return getTransform().isActive();
	}

	/** Sets an explicit minor unit, which turns the automatic minor unit off. */
	final void setMinorUnit(double value)
	{
		getTransform().setValue(value);
	}

	/** True when the axis is deleted (c:delete), that is not shown; key 32, false by default. */
	final boolean isDeleted()
	{
		return isVisible2();
	}

	final void setDeleted(boolean value)
	{
		setVisible(value);
	}
	
	/** The value where the axis crosses the other one when the crossing mode is 3 (key 6). */
	public void setValue(double val)
	{
		getTickSpacing.setValue(6, val);
	}
	
	public double getValue()
	{
		return (double) getTickSpacing.getEntry(6);
	}
	
	public void setSpacing(int val)
	{
		Preconditions.requirePositiveInt(val, "value");
		getTickSpacing.setValue(28, (val));
	}
	
	public int getSpacing()
	{
		return (int) getTickSpacing.getEntry(28);
	}
	
	public void setScalar(double val)
	{
		Preconditions.requirePositiveDouble(val, "value");
		getTransform().setValue(val);
	}
	
	public double getScalar()
	{
		return getTransform().getValue();
	}
	
	public boolean isScalarActive()
	{
		return getTransform().isActive();
	}
	
	public boolean isZero()
	{
		return getSeriesIndexValue() == 0;
	}
	
	public void setLevel(int val)
	{
		getTickSpacing.setValue(15, val);
	}
	
	final void cachedCopy(int val)
	{
		getTickSpacing.setValue(7, val);
	}
	
	final AxisScale getAxisScale()
	{
		if (axisScale == null)
		{
			axisScale = AxisScale.createRoot(this);
		}
		return axisScale;
	}
	
	/** How the axis crosses the other one (key 5): 0 at zero, 1 at the maximum, 2 at the minimum, 3 at getValue. */
	public int getSize() 
	{
		return (int) getTickSpacing.getEntry(5);
	}
	
	public void setSize(int val)
	{
		getTickSpacing.setValue(5, val);
	}
	
	final int getGapWidth()
	{
		return (int) getTickSpacing.getEntry(10);
	}
	
	final void setGapWidth(int val) { getTickSpacing.setValue(10, val); }
	
	public int getGroupOffset() {
		return (int) getTickSpacing.getEntry(11);
	}
	
	/** Distance of the label from the point: an optional line gap plus the scaled font height. */
	final float getLabelDistance()
	{
		// The gap applies when the position is 1 or 2, when the model is inverted, or when the
		// label is not on the opposite side.
		boolean withGap = hasPositionOffset() || (model != null && model.isInverted()) || !isOnOppositeSide();
		return (withGap ? getLineGap() : 0.0F) + getFontHeight() * (getGroupOffset() / 200.0F);
	}
	
	final float getLineGap()
	{
		return (getLayout().getHeight() - getLayout().getDescent()) / 3.0F;
	}
	
	final float getFontHeight()
	{
		// NaN marks "not yet measured". Once set, the value is never recomputed here.
		if (Float.isNaN(cachedPosition))
			cachedPosition = getLayout().getHeight();
		return cachedPosition;
	}
	
	final boolean isPercent()
	{
		// Only the series at index 0 can be a percent series, and only with style 2.
		return isFirstSeries() && getStyle() == 2;
	}
	
	final boolean isHighlighted()
	{
		return isPercent() && getAxisScale().hasPoints() && getAxisScale().getPoints()[0].isSelectable();
	}
	
	@Override
	@Deprecated
	public boolean isLocked()
	{
		return false;
	}
	
	final float getDefaultHeight() {	
		return ChartTextMeasurer.lineHeight(new SectionState2(), chartArea);
	}
	
	final int getPosition()
	{
		return (int) getTickSpacing.getEntry(3);
	}
	
	final void setPosition(int val)
	{
		getTickSpacing.setValue(3, val);
	}
	
	public void setVisible(boolean val)
	{
		getTickSpacing.setValue(32, val);
	}
	
	@Override
	@Deprecated
	public boolean isVisible()
	{
		return getTitle() != null;
	}
	
	public boolean isVisible2()
	{
		return (boolean) getTickSpacing.getEntry(32);
	}
	
	final void setSeriesIndexValue(int val)
	{
		getTickSpacing.setValue(8, val);
	}
	
	public int getLevel()
	{
		return (int) getTickSpacing.getEntry(15);
	}
	
	final void setSeriesData(NamedValue val)
	{
		getTickSpacing.setValue(21, val);
	}
	
	@Override
	@Deprecated
	public void setBuffer(NamedValue val)
	{
		setSeriesData(val);
	}
	
	final NamedValue getDataSet()
	{
		Object r;
		return ((r = getTickSpacing.getEntry(21)) != null) ? (NamedValue) r : null;
	}
	
	/**
	 * The number format of the plot's category data (the numCache formatCode of its first
	 * series), which a source-linked axis format takes; null when there is none.
	 */
	final String getSourceFormatCode()
	{
		ChartContext series = getModel() == null ? null : getModel().getPrimarySeries();
		if (series == null || series.getCategories() == null || series.getCategories().getCursor() == null)
			return null;
		return series.getCategories().getCursor().getFormatCode();
	}
	
	/**
	 * The axis number format code (c:numFmt formatCode, key 21); without a numFmt the format the
	 * axis scale took from its first value (setFormat), else null.
	 */
	final String getFormatCode()
	{
		NamedValue format = getDataSet();
		return format == null ? autoFormatCode : format.getValue();
	}

	/**
	 * Sets the format of the tick labels of an axis without a numFmt of its own (AxisScale takes it
	 * from the data: "0%" on a percent axis, else the first value's format); it is not saved.
	 */
	final void setFormat(String formatCode)
	{
		autoFormatCode = formatCode;
	}
	
	@Override
	@Deprecated
	public NamedValue getBuffer()
	{
		return getDataSet();
	}
	
	final void setLayoutHelper(RenderContext val)
	{
		chartArea = val;
	}
	
	final void setIndex(int val) { index = val; }
	
	final void setScale(ChartSeries2 series)
	{
		groupSeries = series;
	}
	
	final RenderContext getChartArea() { return chartArea; }
	
	final int getSeriesIndexValue()
	{
		return (int) getTickSpacing.getEntry(8);
	}
	
	final ChartPlotArea getChartGroup() { return chartGroup; }
	
	final void setParent(ChartPlotArea group) { chartGroup = group; }
	
	public int getIndex()
	{
		return index;
	}
	
	@Override
	@Deprecated
	public TextRun8 bindTo(RenderContext context) {
		return (title != null) 
			? ((title.getText() == null) 
				? ChartTextRuns.plain("Axis Title")
				: title.getText())
			: null;
	}
	
	@Override
	@Deprecated
	public void setTitle(TextPositions title) {
		this.title = title;
	}
	
	@Override
	@Deprecated
	public TextPositions getTitle() {
		return title;
	}
	
	@Override
	@Deprecated
	public boolean isReady() {
		return false;
	}
	
	final ValueState2 getTransform()
	{
		return (ValueState2) getTickSpacing.getEntry(14);
	}
	
	/**
	 * Mirrors the position according to size and the group series layer. Size 1 with layer 1 maps
	 * 1 to 2 and 0 to 3. Size 2 with layer 1 maps 2 to 1 and 3 to 0. Other combinations keep the
	 * stored position.
	 */
	final int getEffectivePosition()
	{
		if (getSize() == 1 && getGroupSeries().getDirection().getOrientation() == 1
			|| getSize() == 2 && getGroupSeries().getDirection().getOrientation() == 0)
		{
			if (getPosition() == 1) return 2;
			if (getPosition() == 0) return 3;
		}
		if (getSize() == 2 && getGroupSeries().getDirection().getOrientation() == 1
			|| getSize() == 1 && getGroupSeries().getDirection().getOrientation() == 0)
		{
			if (getPosition() == 2) return 1;
			if (getPosition() == 3) return 0;
		}
		if (getSize() == 0 && getPosition() == 2 && getGroupSeries().getDirection().getOrientation() == 1) return 1;
		return getPosition();
	}
	
	@Deprecated
	public int getLegacyPosition()
	{
		// Effective positions 0, 1 and 2 map to 1, 2 and 3. Every other value, including 3, maps
		// to 0.
		switch (getEffectivePosition()) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			default: return 0;
		}
	}
	
	/**
	 * Resolved lazily through chartGroup, so setParent must have run first. The cached series is
	 * replaced only by setScale or by cloneSeries.
	 */
	final ChartSeries2 getGroupSeries() {
		if (groupSeries == null)
		{
			groupSeries = chartGroup.getCell(getSeriesIndex());
		}
		return groupSeries;
	}
	
	/**
	 * A crossing value's meaning flips when the group series has layer 0.
	 */
	final boolean isOnOppositeSide()
	{
		return (((getEffectivePosition() == 1) || (getEffectivePosition() == 0))
            && !(getGroupSeries().isNone() ? getCrossing() == 1 : getCrossing() == 0))
            || (getGroupSeries().isNone() ? getCrossing() == 0 : getCrossing() == 1);
	}
	
	final boolean isFirstSeries() { return getIndex() == 0; }
	
	final void setLabelLoaded(boolean val) {
		marked = val;
	}
	
	final boolean isLabelled() {
		return getDataSource().getActive().isModified()
				&& isFirstSeries()
				&& !isPercent();
	}
	
	final SectionState2 getDataSource() { return (SectionState2) getTickSpacing.getEntry(31); }
	
	final PropertyMap getProperties() { return getTickSpacing; }
	
	final boolean isSelected()
	{
		return highlighted;
	}
	
	final void setDataRange(boolean val) { highlighted = val; }
	
	final boolean isOffset() { return hasOffset; }
	
	/**
	 * Same flag as isOffset: the plot layout sets it with setTickSpacing(groupSeries() | parent.isGrouped()),
	 * and the value-axis scaling then fits its ticks the relaxed way.
	 */
	final boolean groupSeries() { return hasOffset; }
	
	final void setTickSpacing(boolean val) { hasOffset = val; }
	
	/** True for a logarithmic axis (c:logBase set, scale type 1). */
	final boolean isLogarithmic() { return getDirection().getScaleType() == 1; }
	
	final boolean isVertical()
	{
		Object r;
		// A null value gives false instead of failing the cast.
		return ((r = getTickSpacing.getValue(24)) != null) 
			&& ((int) r == 2);
	}
	
	final boolean isNoCrossing()
	{
		return getCrossing() == 3;
	}
	
	final void setMarkerData(CopyableProperties val)
	{
		getTickSpacing.setValue(18, val);
	}
	
	final void setLabelOffset(boolean val)
	{
		getTickSpacing.setValue(20, val);
	}
	
	final void setData(CopyableProperties val)
	{
		getTickSpacing.setValue(19, val);
	}
	
	final void setAutoValue(boolean val)
	{
		autoValue = val;
	}
	
	final void setArea(Rectangle val)
	{
		bounds = val;
	}
	
	final Rectangle getArea()
	{
		return bounds;
	}
	
	final void setChildren(SimpleRecord val)
	{
		// The record is linked back to this series before it is stored.
		if (val != null) val.setSeries(this);
		getTickSpacing.setValue(9, val);
	}
	
	/**
	 * The divisor of the axis display units (c:dispUnits, key 9): 1 without units, the custom
	 * divisor, or the power of ten of the built-in unit (ids as ChartEnumTags.parseDisplayUnit
	 * gives them; percentage divides by 0.01).
	 */
	final double getDisplayUnitDivisor()
	{
		SimpleRecord units = (SimpleRecord) getTickSpacing.getEntry(9);
		if (units == null)
			return 1.0;
		switch (units.getUnitType())
		{
			case 1: return units.getCustomUnit();
			case 2: return 1e9;
			case 3: return 1e8;
			case 4: return 1e2;
			case 5: return 1e5;
			case 6: return 1e6;
			case 7: return 1e7;
			case 8: return 1e4;
			case 9: return 1e3;
			case 10: return 1e12;
			case 11: return 0.01;
			default: return 1.0;
		}
	}

	/** The display units of the axis with their label (made on first use, see getRecord). */
	final SimpleRecord getMarkerStyle()
	{
		return getRecord();
	}

	public SimpleRecord getRecord()
	{
		SimpleRecord record = (SimpleRecord) getTickSpacing.getEntry(9);
		// Created on first access and stored, so later calls return the same record.
		if (record == null)
		{
			record = new SimpleRecord();
			record.setSeries(this);
			getTickSpacing.setValue(9, record);
		}
		return record;
	}
	
	final void setLayoutCache(AxisScale val)
	{
		axisScale = val;
	}
	
	final void setLegend(ChildList<DocumentPart> val)
	{
		getTickSpacing.setValue(27, val);
	}
	
	final void setCachedLabel(String val)
	{
		cachedLabel = val;	
	}
	
	final String getLabel()
	{
		// Empty string when there is no data set. Passing null to setCachedLabel forces this to be
		// recomputed.
		if (cachedLabel == null)
			cachedLabel = (getDataSet() != null) ? getDataSet().getNormalizedValue() : "";
		return cachedLabel;
	}
	
	final CopyableProperties getOffsetData()
	{
		Object r;
		return ((r = getTickSpacing.getEntry(18)) != null) ? (CopyableProperties) r : null;
	}
	
	final CopyableProperties getMarkerData()
	{
		Object r;
		return ((r = getTickSpacing.getEntry(19)) != null) ? (CopyableProperties) r : null;
	}
	
	/** The distance between the axis and its labels, as the planes offset the labels by it. */
	final float getLabelOffset()
	{
		return getLabelDistance();
	}
	
	final boolean isAutoValue()
	{
		return autoValue;
	}
	
	final ChildList<DocumentPart> getLegend()
	{
		return (ChildList<DocumentPart>) getTickSpacing.getEntry(27);
	}
	
	@Override
	public DocumentNode2 getContent()
	{
		return model.getChart().getOwner().getContent();
	}
	
	public SeriesOptions getOptions()
	{
		if (options == null)
			options = new SeriesOptions(this, model);
		return options;
	}
	
	protected Object copy()
	{
		// Cannot fail because the class implements Cloneable. The clone is shallow.
		try { return clone(); }
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/** Creates a copy with its own properties, title, axis scale and items. */
	final ChartSeries2 cloneSeries()
	{
		// The shallow clone shares every field. The steps below give the copy its own state
		// wherever sharing would tie it to this series.
		ChartSeries2 result = (ChartSeries2) copy();
		// Must be cleared before result.getAxisScale(); otherwise the copy would receive this
		// series' scale object.
		result.axisScale = null;
		getAxisScale().copyPointsTo(result.getAxisScale());
		PropertyMap properties = getTickSpacing;
		if (properties != null)
		{
			SimpleRecord record = (SimpleRecord) (result.getTickSpacing = properties.duplicate()).getValue(9);
			// The copied record still points at this series until it is relinked here.
			if (record != null) record.setSeries(result);
		}
		TextPositions title = this.title;
		if (title != null) (result.title = title.copy()).setOwner(result);
		// Cleared so the copy resolves its own group series and options. Children, model, bounds
		// and the cached layouts stay shared.
		result.groupSeries = null;
		result.options = null;
		ChildList<DocumentPart> items = entries;
		if (items != null) result.entries = ListHolder.copyItems(items);
		return result;
	}
	
	/** True when the axis runs from its maximum to its minimum (c:orientation maxMin). */
	final boolean isReversed()
	{
		return getDirection().getOrientation() == 0;
	}
	
	public boolean isNone()
	{
		return getDirection().getOrientation() == 0;
	}
	
	final boolean hasPositionOffset()
	{
		return (getPosition() == 1 || getPosition() == 2);
	}
	
	final boolean isMarked() {
		return marked;
	}
	
	final boolean isCrossing()
	{
		return getCrossing() != 3;
	}
	 
	final boolean hasNoLabel()
	{
		return getTickSpacing.getValue(28) == null;
	}
	
	final boolean isZeroInGroup()
	{
		return getGroupSeries().isZero() && isFirstSeries();
	}
	
	final app.core.ChildList<DocumentPart> getSecondaryOverlay()
	{
		return (app.core.ChildList<DocumentPart>) getTickSpacing.getEntry(29);
	}
	
	final app.core.ChildList<DocumentPart> getOverlay()
	{
		return (app.core.ChildList<DocumentPart>) getTickSpacing.getEntry(30);
	}
	
	public boolean isInverted2()
	{
		return getTickOptions().isActive();
	}
	final double getTimeOffset() {
		// Example: a raw value of 120000 gives 2.0.
		return getDataSource().getActive().getRotation().getMinutes();
	}

	final void setTimeOffset(boolean val) {
		// 2 makes isVertical true, and 3 makes isNoCrossing true.
		setAlignment(val ? 2 : 3);
	}

	/** The length of a tick mark in EMU (5 points). */
	static final float TICK_LENGTH = 63500F;

	/** The length of the tick marks of the axis, in EMU. */
	final float getTickLength()
	{
		return TICK_LENGTH;
	}

	/**
	 * The room the tick marks take on the label side of the axis: one tick length when the major or
	 * the minor marks cross the axis or point out of it (0 cross, 1 out), else 0.
	 */
	final float getTickSpacing()
	{
		int major = getRow();
		int minor = getDepth();
		return (major == 0 || major == 1 || minor == 0 || minor == 1) ? getTickLength() : 0F;
	}

	/** The base time unit of a date axis (c:baseTimeUnit, key 33): 0 automatic, 1 days, 2 months, 3 years. */
	final int getBaseTimeUnit()
	{
		return getTimeUnit(33);
	}

	final void setBaseTimeUnit(int value)
	{
		getTickSpacing.setValue(33, value);
	}

	/** The time unit of the major unit of a date axis (c:majorTimeUnit, key 34); 0 automatic. */
	final int getMajorTimeUnit()
	{
		return getTimeUnit(34);
	}

	final void setMajorTimeUnit(int value)
	{
		getTickSpacing.setValue(34, value);
	}

	/** The time unit of the minor unit of a date axis (c:minorTimeUnit, key 35); 0 automatic. */
	final int getMinorTimeUnit()
	{
		return getTimeUnit(35);
	}

	final void setMinorTimeUnit(int value)
	{
		getTickSpacing.setValue(35, value);
	}

	private int getTimeUnit(int key)
	{
		Object r = getTickSpacing.getValue(key);
		return (r == null) ? 0 : (int) r;
	}

	final ArrayList<ChartContext> getChildren2() {
		return children;
	}
}
