/*
 * Models one chart series: its value, category, bubble-size and title formulas, its own formatting
 * parts, and the chart group (ShapeInfo) of its owning collection's chart that it is drawn with.
 * Most queries delegate to that group, and the formatting getters fall back to the group's series
 * defaults while the series has no properties of its own; the getOrCreate methods build parts
 * lazily and keep them. setChartType and moveToAxisGroup move the series between groups, reusing,
 * retyping, creating or removing groups. The chart group starts null, so setChartGroup,
 * resetChartGroup or copyFrom must run before the methods that read it.
 */
package app.layout;

import java.util.ArrayList;


public class NumberUtil4
{
	/**
	 * The series' name formula; setImageData also stores image bytes and items on it, creating it
	 * if needed.
	 */
	FormulaRef titleText;
	
	String name;
	private FormulaRef valueFormula;
	private FormulaRef categoryFormula;
	private FormulaRef bubbleSizes;
	private ShapeProperties seriesData;

	/**
	 * Set by refresh; nothing in this class clears it.
	 */
	boolean modified = false;
	FormatInfo formatInfo = null;
	int sourceIndex = 0;
	private int seriesIndex;
	int axisIndex = -1;
	int axisId = -1;
	
	/**
	 * Per-point formats, created by getOrCreatePointList and dropped by setChartType, so points
	 * lose their own formats when the series changes type.
	 */
	private Container2 pointList;
	
	private SeriesList3 errorBars;
	
	CellValueFormat dataTable;
	
	/**
	 * Set once setValueFormulaText stores a formula and copied by copyFrom; an empty formula text
	 * does not clear it.
	 */
	private boolean nameSet;
	/**
	 * getIndex returns seriesIndex while this is true or customIndex is negative; setCustomIndex
	 * clears it.
	 */
	private boolean useDefaultIndex = true;
	private int customIndex = -1;
	private ChartElement2 legendEntry = null;

	private ErrorBars xErrorBars;
	private ErrorBars yErrorBars;
	private ChartElement2 trendline = null;
	/** The line of the series' kind-16 and kind-19 parts (ElementState); null until one is set. */
	private ChartElement2 alternateBorder;
	private ChartElement2 extraBorder;

	/**
	 * ElementState parts by kind: lines is kind 15 and is only filled by copyFrom here, dataLabels
	 * is kind 8, textState is kind 19.
	 */
	private ElementState lines;
	private ElementState dataLabels;
	private ElementState textState;

	FormatDetail formatDetail;
	MarkerFormat markerFormat;
	
	private ShapeInfo chartGroup;
	
	int flagValues;
	int flagMask;
	
	private final SeriesCollection chartCollection;

	private boolean visibleFlag = false;

	/**
	 * chartGroup is left null here, so the methods that read it throw NullPointerException until a
	 * group is assigned.
	 */
	NumberUtil4(SeriesCollection seriesCollection, int index)
	{
		seriesIndex = index;
		chartCollection = seriesCollection;
		// formatInfo stays null: FormatInfo is an interface now (PageView's) and nothing reads the field.
	}

	/**
	 * Trims, strips one leading '=', and returns null for null, blank or a lone '='. Example: "
	 * =Sheet1!A1 " gives "Sheet1!A1", and " = " trims to "=" and then becomes empty, so null.
	 */
	private String normalizeFormula(String formulaText)
	{
		if (formulaText == null)
			return null;
		formulaText = formulaText.trim();
		if (formulaText == null || "".equals(formulaText))
			return null;
		if (formulaText.charAt(0) == '=')
		{
			formulaText = formulaText.substring(1);
		}
		if (formulaText == null || "".equals(formulaText))
		{
			return null;
		}
		return formulaText;
	}

	void setCategoryFormula(FormulaRef formula)
	{
		categoryFormula = formula;
	}

	public boolean hasLegendEntry()
	{
		return chartGroup.hasLegendEntry();
	}

	Container2 getPointList()
	{
		return pointList;
	}

	public boolean isVaryColors()
	{
		return chartGroup.isVaryColors();
	}

	void setFormatIndex(int formatIndex)
	{
		getSeriesData().setTypeCode(formatIndex);
	}

	SeriesCollection getChartCollection()
	{
		return chartCollection;
	}

	void setBubbleSizes(FormulaRef formula)
	{
		bubbleSizes = formula;
	}

	public boolean hasLabels()
	{
		return chartGroup.hasLabels();
	}

	void clearPointList()
	{
		pointList = null;
	}

	public boolean isReversed()
	{
		return chartGroup.isReversed();
	}

	/**
	 * The type argument is not read: the series always rejoins the chart's first group (index 0).
	 */
	void resetChartGroup(int type)
	{
		chartGroup = chartCollection.getParentChart().groups.getGroup(0);
	}

	Sheet getChartFormat()
	{
		return chartCollection.getOwnerSheet();
	}

	/** The workbook of the series' chart (its shared string table resolves the series' text values). */
	Workbook2 getWorkbookRef()
	{
		return chartCollection.getParentChart().getWorkbook();
	}

	/**
	 * Peeks only: returns null instead of creating the series' properties, unlike getAreaFormat.
	 */
	ActorHandle getLineHandle()
	{
		if (seriesData == null)
		{
			return null;
		}
		return seriesData.peekLineProps();
	}

	boolean hasTitleText()
	{
		return titleText != null && !titleText.isEmpty();
	}

	/**
	 * Sets line visibility, smoothing and data-label position for a new type code. Polar types
	 * always return from their branch; the listed area types return after setting the label
	 * position, and every other type goes on to the funnel check.
	 */
	void applyChartType(int type)
	{
		if (ChartTypes.isPolarType(type))
		{
			// 60 hides the line and 61 shows a smoothed one, both ending at label position 0
			// below; 62 to 64 show the line and set position 5, smoothed only for 62; other polar
			// types change nothing.
			switch (type)
			{
			case 60:
				getLineFormat().setVisible(false);
				break;
			case 61:
				getLineFormat().setVisible(true);
				setSmoothLines(true);
				break;
			case 62:
				getLineFormat().setVisible(true);
				setSmoothLines(true);
				getDataLabelFormat().setPosition(5);
				return;
			case 63:
			case 64:
				getLineFormat().setVisible(true);
				setSmoothLines(false);
				getDataLabelFormat().setPosition(5);
				return;
			default:
				return;
			}
			getDataLabelFormat().setPosition(0);
			return;
		}
		else if (ChartTypes.isAreaType(type))
		{
			getLineFormat().setVisible(true);
			switch (type)
			{
			case 37:
				getDataLabelFormat().setPosition(5);
				return;
			case 38:
				getDataLabelFormat().setPosition(5);
				return;
			case 39:
				getDataLabelFormat().setPosition(5);
				return;
			case 40:
				getDataLabelFormat().setPosition(0);
				return;
			case 41:
				getDataLabelFormat().setPosition(0);
				return;
			case 42:
				getDataLabelFormat().setPosition(0);
				return;
			}
		}
		
		// Tests the group's current type, not the new one. With group type 58, new type 57 sets
		// area mode 1 and label position 5, and new type 58 sets position 0; a group of type 59 is
		// retyped, and new type 59 always retypes the group.
		if(ChartTypes.isFunnelType(chartGroup.getType()))
		{
			switch (type)
			{
				case 57:
				{
					int typeCode = chartGroup.getType();
					switch(typeCode)
					{
                      case 58:
	                     getAreaFormat().setMode(1);
	                     getDataLabelFormat().setPosition(5);
	                     break;
	                  case 59:
		                 chartGroup.changeType(type);
	                     break;
					}
					break;
				}
				case 58:
				{
					int typeCode = chartGroup.getType();
					switch(typeCode)
					{
	                  case 58:
		                 getAreaFormat().setMode(1);
		                 getDataLabelFormat().setPosition(0);
		                 break;
	                  case 59:
		                 chartGroup.changeType(type);
	                     break;
					}
					break;
				}
				case 59:
					chartGroup.changeType(type);
					break;
			}
		}
	}

	FormulaRef getValueFormula()
	{
		return valueFormula;
	}

	ChartElement2 getSeriesShape()
	{
		if (seriesData == null)
		{
			return null;
		}
		return seriesData.peekFillProps();
	}

	// The series' own area and line formats as ElementState (kind 8) reads them: the primary range
	// and start border are peeked (null while unset), the secondary range and end border are
	// created when missing (the targets ElementState copies into).

	ActorHandle getPrimaryRange()
	{
		return getLineHandle();
	}

	ActorHandle getSecondaryRange()
	{
		return getAreaFormat();
	}

	ChartElement2 getStartBorder()
	{
		return getSeriesShape();
	}

	ChartElement2 getEndBorder()
	{
		return getLineFormat();
	}

	// The two line-only parts of the series (ElementState kinds 16 and 19: no ranges, only a line):
	// as for kind 8, the start border is peeked (null while unset) and the end border is created
	// when missing, as the target ElementState copies into.

	ChartElement2 getAlternateStartBorder()
	{
		return alternateBorder;
	}

	/**
	 * Creates the border on first request, owned by this series and the parent chart, and returns
	 * the same one afterwards; getAlternateStartBorder stays null until then.
	 */
	ChartElement2 getAlternateEndBorder()
	{
		if (alternateBorder == null)
		{
			alternateBorder = new ChartElement2(chartCollection.getParentChart(), this);
		}
		return alternateBorder;
	}

	ChartElement2 getExtraStartBorder()
	{
		return extraBorder;
	}

	/**
	 * Created lazily in the same way as the alternate end border.
	 */
	ChartElement2 getExtraEndBorder()
	{
		if (extraBorder == null)
		{
			extraBorder = new ChartElement2(chartCollection.getParentChart(), this);
		}
		return extraBorder;
	}

	FormulaRef getCategoryFormula()
	{
		return categoryFormula;
	}

	/**
	 * A negative index still turns the default off, yet getIndex then falls back to seriesIndex;
	 * setCustomIndex(-1) leaves getIndex equal to getSeriesIndex().
	 */
	void setCustomIndex(int index)
	{
		customIndex = index;
		useDefaultIndex = false;
	}

	FormulaRef getBubbleSizesFormula()
	{
		return bubbleSizes;
	}

	/**
	 * Creates the series' own properties on first call, seeded once from the group's series
	 * defaults with no mapper; later changes to those defaults do not reach a series that already
	 * has properties.
	 */
	ShapeProperties getSeriesData()
	{
		if (seriesData == null)
		{
			seriesData = new ShapeProperties(this);
			if (chartGroup.getSeriesDefaults() != null)
			{
				seriesData.copyFrom(chartGroup.getSeriesDefaults(), null);
			}
		}
		return seriesData;
	}

	SeriesList3 getErrorBars()
	{
		return errorBars;
	}

	/**
	 * True when any bit of flag was recorded by updateFlags, whatever value was recorded.
	 */
	boolean hasFlag(int flag)
	{
		return (flag & flagMask) != 0;
	}

	/**
	 * Falls back to the group's value format without creating one; null when neither exists.
	 */
	CellValueFormat getDataTable()
	{
		CellValueFormat table = dataTable;
		if (table == null)
			if (chartGroup == null)
				table = null;
			else
				table = chartGroup.valueFormat;
		return table;
	}

	/**
	 * Creates the series' properties if needed through getSeriesData, unlike getLineHandle, which
	 * only peeks.
	 */
	public ActorHandle getAreaFormat()
	{
		return getSeriesData().getLineProps();
	}

	int getGroupIndex()
	{
		return chartGroup.getGroupIndex();
	}

	/**
	 * 0 for types ChartTypes.is3D rejects; otherwise the default size of the series' own
	 * properties, or of the group's series defaults while the series has none, or 0 when neither
	 * exists.
	 */
	public int getValueCount()
	{
		if (!ChartTypes.is3D(getChartTypeId()))
			return 0;
		if (seriesData == null)
		{
			if (chartGroup.getSeriesDefaults() == null)
				return 0;
			return chartGroup.getSeriesDefaults().getDefaultSize();
		}
		return getSeriesData().getDefaultSize();
	}

	int getChartTypeCode()
	{
		return chartGroup.getType();
	}

	public ChartElement2 getLineFormat()
	{
		return getSeriesData().getFillProps();
	}

	/**
	 * Only scatter and pie groups take the flag. The series' picture is created if missing, while
	 * the defaults' picture is updated only when the group already has defaults with a picture.
	 */
	public void applyFlag(int flag)
	{
		if (ChartTypes.isScatterType(chartGroup.getType())
				|| ChartTypes.isPieType(chartGroup.getType()))
		{
			getSeriesData().getOrCreatePicture().applyFlag(flag);

			if (chartGroup.peekSeriesDefaults() != null
					&& chartGroup.getSeriesDefaults().getPictureProps() != null)
			{
				chartGroup.getSeriesDefaults().getOrCreatePicture().applyFlag(flag);
			}

		}
	}

	public int getGroupCount()
	{
		return chartGroup.getGroupCount();
	}

	/**
	 * Group types 45 and 48 also pass the subtype to the chart of the group's parent.
	 */
	public void setChartSubtype(short subtype)
	{
		chartGroup.setSubtype(subtype);
		int type = chartGroup.getType();
		if(type == 45 || type == 48) {
			chartGroup.getParent().getChart().setSubtype(subtype);
		}
	}

	public int getValueSize()
	{
		if (valueFormula == null)
			return 0;
		return valueFormula.getCount();
	}

	public void setSmoothedFlag(short flag)
	{
		chartGroup.setStyleFlags(flag);
	}

	/**
	 * On first creation the format copies the group's value format through a new
	 * ReferenceMapper(0); later calls return the same object without copying again.
	 */
	public CellValueFormat getOrCreateValueFormat()
	{
		if (dataTable == null)
		{
			dataTable = new CellValueFormat(this, getChartCollection()
					.getParentChart());
			if (chartGroup != null && chartGroup.valueFormat != null)
			{
				ReferenceMapper mapper = new ReferenceMapper(0);
				dataTable.copyAllFrom(chartGroup.valueFormat, mapper);
			}
		}
		return dataTable;
	}

	/**
	 * Only ring types store the value, as the hidden flag of the series' properties; isShowValues
	 * reads that same flag back for ring types.
	 */
	public void setInvertIfNegative(boolean negative)
	{
		if (ChartTypes.isRingType(getChartTypeId()))
			getSeriesData().setHidden(negative);
	}

	public int getAxisGroup()
	{
		return chartGroup.getAxisGroup();
	}

	/** Whether the series' chart group is drawn on the secondary axes. */
	boolean isOnSecondaryAxis()
	{
		return chartGroup.isSecondary();
	}

	/**
	 * Records flag 1 as well, so isAutoScale returns useSecondary instead of the group's own
	 * setting.
	 */
	public void setSecondaryAxis(boolean useSecondary)
	{
		chartGroup.setAutoScale(useSecondary);
		updateFlags(1, useSecondary);
	}

	public PatternFormat getFormatCollection()
	{
		return chartGroup.getFormatCollection();
	}

	/**
	 * titleText is never null after this call: a null title drops the old reference, and a new
	 * FormulaRef is created and given the null text.
	 */
	public void setTitleText(String title)
	{
		if (title == null)
			titleText = (FormulaRef) null;
		if (titleText == null)
		{
			titleText = new FormulaRef(chartCollection.getParentChart());
		}
		titleText.setText(title);
	}

	public ChartElement2 getSeriesRange()
	{
		return chartGroup.getSeriesRange();
	}

	/**
	 * Moves the series to the secondary (true) or primary (false) side. It does nothing when its
	 * group is already there, and 3-D groups throw.
	 */
	public void moveToAxisGroup(boolean targetGroup)
	{
		if (chartGroup.isSecondary() == targetGroup)
			return;

        if (ChartTypes.is3D(chartGroup.getType())) {
           throw new FormatException(0, "If the chart type is 3-D chart type, you could not plot the series to the second axis ");
        }

		ChartModel chart = chartCollection.getParentChart();
		// A primary group whose collection reports at most one for countSeriesWithFlag(false): if
		// countSeriesWithFlag(true) is 0 nothing moves. Otherwise the series' group is removed,
		// the group findGroup(true) returns is made primary and adopted, and the secondary axes'
		// settings are copied onto the primary axes before the secondary axes are hidden.
		if ((!chartGroup.isSecondary())
				&& (chartCollection.countSeriesWithFlag(false) <= 1))
		{
			if (chartCollection.countSeriesWithFlag(true) == 0)
				return;
			ShapeInfo existingGroup = chart.groups
					.findGroup(true);
			if (!ChartTypes.areCompatible(existingGroup.getType(),
					chartGroup.getType()))
			{
				throw new FormatException(
						0,
						"Some chart types could not be combined with other chart types");
			}
			chart.groups.removeGroup(chartGroup);
			if (existingGroup.isSecondary())
			{
				existingGroup.setSecondary(false);
			}
			chartGroup = existingGroup;
			ReferenceMapper mapper = new ReferenceMapper(0);
			chart.getCategoryAxis().copyFrom(chart.getSecondaryCategoryAxis(), mapper);
			chart.getValueAxis().copyFrom(chart.getSecondaryValueAxis(), mapper);
			chart.getSecondaryCategoryAxis().setVisible(false);
			chart.getSecondaryValueAxis().setVisible(false);
			return;
		}

		// A series alone in its group takes the group away with it, so no empty group stays
		// behind.
		if (chartGroup.getSeriesCount() == 1)
		{
			chart.groups.removeGroup(chartGroup);
		}
		ShapeInfo existingGroup = chart.groups
				.findGroup(targetGroup);
		// No group on the target side: a copy of the current group's settings is marked for that
		// side and added. On the secondary side, when both category axes are hidden and the
		// secondary value axis sits at position 0, the secondary category axis moves to position
		// 1.
		if (existingGroup == null)
		{
			ShapeInfo groupCopy;

			groupCopy = new ShapeInfo(chart.groups);

			groupCopy.copyFrom(chartGroup, null);

			groupCopy.setSecondary(targetGroup);
			chartGroup = groupCopy;
			chart.groups.addGroup(groupCopy);
			if (targetGroup)
			{
				if ((!chart.getCategoryAxis().isVisible())
						&& (!chart.getSecondaryCategoryAxis().isVisible())
						&& (chart.getSecondaryValueAxis().getPosition() == 0))
				{
					chart.getSecondaryCategoryAxis().setPosition(1);
				}
			}
		}
		else
		{
			// A target-side group exists and must be compatible. The series joins the first
			// target-side group of the same type, else retypes and joins one of the same family,
			// else a copy of the current group is added.
			if (!ChartTypes.areCompatible(existingGroup.getType(),
					chartGroup.getType()))
			{
				throw new FormatException(
						0,
						"Some chart types could not be combined with other chart types");
			}
			for (ShapeInfo group : chart.groups)
			{
				if (group.isSecondary() != targetGroup)
					continue;
				if (group.getType() == chartGroup.getType())
				{
					chartGroup = group;
					return;
				}
				if (ChartTypes.sameChartGroup(group.getType(),
						chartGroup.getType()))
				{
					group.changeType(chartGroup.getType());
					chartGroup = group;
					return;
				}
			}

			existingGroup = new ShapeInfo(chart.groups);
			existingGroup.copyFrom(chartGroup, null);
			existingGroup.setSecondary(targetGroup);
			chartGroup = existingGroup;
			chart.groups.addGroup(existingGroup);
		}
	}

	/**
	 * Reads the series' picture when it has one, else the picture of the group's defaults, and
	 * returns 0 when neither exists.
	 */
	public int getPointCount()
	{
		PictureProps pictureData = null;
		if (seriesData != null && seriesData.getPictureProps()!=null)
			pictureData = seriesData.getPictureProps();
		else if (chartGroup.peekSeriesDefaults() != null
				&& chartGroup.getSeriesDefaults().getPictureProps() != null)
			pictureData = chartGroup.getSeriesDefaults().getOrCreatePicture();
		else
			return 0;
		return pictureData.getPointCount();
	}

	/**
	 * Stored as the selected flag of the series' properties, which isCategoryFixed and
	 * isSplitByGroup also read.
	 */
	public void setAutoCategory(boolean value)
	{
		getSeriesData().setSelected(value);
	}

	/**
	 * Whether the series keeps categories of its own: its categories are not automatic
	 * (setAutoCategory), so a new category formula of the chart leaves them.
	 */
	boolean isCategoryFixed()
	{
		return !getSeriesData().isSelected();
	}

	public short getMarkerSize()
	{
		return (short) chartGroup.getMarkerSize();
	}

	public void setSmoothLines(boolean value)
	{
		getSeriesData().setFlagged(value);
	}

	/**
	 * Whether the series' lines are smoothed: the flag setSmoothLines sets on the series' own
	 * properties; false while the series has none.
	 */
	boolean isSmoothLines()
	{
		return seriesData != null && seriesData.isGrouped();
	}

	public short getBubbleScale()
	{
		return (short) chartGroup.getBubbleScale();
	}

	/**
	 * Changes the series' type and regroups it within the chart; a type equal to the group's does
	 * nothing.
	 */
	public void setChartType(int type)
	{
		if (chartGroup.getType() == type)
			return;
		ChartModel chart = chartCollection.getParentChart();
		int count = chartCollection.getCount();
		boolean sourceWasSecondaryAxis = true;
		// With a single series the whole chart takes the type, after the series' formatting is
		// adjusted.
		if (count == 1)
		{
			applyChartType(type);
			chart.setChartType(type);
			return;
		}

		// A 3-D new type, or a chart that is 3-D now, changes the whole chart instead of one
		// series.
		if (ChartTypes.is3D(type))
		{
			chart.setChartType(type);
			return;
		}

		if (ChartTypes.is3D(chart.getChartType()))
		{
			chart.setChartType(type);
			return;
		}

		if (ChartTypes.isBoxType(type))
		{
		   throw new FormatException(0,
                   "Some chart types could not be combined with other chart types.");
		}

		applyChartType(type);
		// Captured before any regrouping: whether the series is alone in its group, and which side
		// the group is on.
		boolean targetGroupFlag = chartGroup.getSeriesCount() == 1;
		boolean wasSecondary = chartGroup.isSecondary();

		// Per-point formats are dropped before the type changes.
		clearPointList();
		// Incompatible types: a secondary group throws. Without any secondary group, a lone series
		// retypes its own group and marks it secondary, while a shared one gets a new secondary
		// group of the type; for example, one of three series in a primary group that takes an
		// incompatible type gets a new secondary group. With a secondary group present, that group
		// must accept the type, and the search below runs on the secondary side.
		if (!ChartTypes.areCompatible(chartGroup.getType(), type))
		{
			if (chartGroup.isSecondary())
			{
				throw new FormatException(0, "Some chart types could not be combined with other chart types.");
			}
			if (!chart.groups.hasSecondaryGroup())
			{
				if(targetGroupFlag){
					chartGroup.changeType(type);
					if(!this.getChartGroup().isSecondary())this.getChartGroup().setSecondary(true);
				}
				else
				{
					chartGroup.getGroupIndex();
					chartGroup = new ShapeInfo(chart.groups, type, true);
					chart.groups.addGroup(chartGroup);
				}
				return;
			}
			if (!ChartTypes.areCompatible(chart.groups.findGroup(true).getType(), type))
			{
				throw new FormatException(0, "Some chart types could not be combined with other chart types.");
			}
		}
		else
		{
			// Compatible types keep the search on the side the group was on.
			sourceWasSecondaryAxis = wasSecondary;
		}

		// A lone series removes its group. The series then joins the first group on the chosen
		// side with the same type, or of the same family (retyped), or else a new group of the
		// type on that side.
		if (targetGroupFlag)
		{
			chart.groups.removeGroup(chartGroup);
		}
		for (ShapeInfo group : chart.groups)
		{
			if (group.isSecondary() != sourceWasSecondaryAxis)
				continue;
			if (group.getType() == type)
			{
				chartGroup = group;
				return;
			}
			if (ChartTypes.sameChartGroup(group.getType(), type))
			{
				chartGroup = group;
				group.changeType(type);
				return;
			}
		}

		chartGroup = new ShapeInfo(chart.groups, type, sourceWasSecondaryAxis);
		chart.groups.addGroup(chartGroup);
	}

	/**
	 * Ring types only. The series' own properties answer when their bit 1 is set, otherwise the
	 * group's series defaults, and the result is false when there are none; the answer is their
	 * hidden flag, as setInvertIfNegative stores it.
	 */
	public boolean isShowValues()
	{

		if (ChartTypes.isRingType(getChartTypeId()))
		{
			ShapeProperties pointData;

			if (seriesData != null && seriesData.isBit1Set())
			{
				pointData = getSeriesData();
			}
			else
			{

				if (chartGroup.getSeriesDefaults() == null)
				{
					return false;
				}

				pointData = chartGroup.getSeriesDefaults();
			}
			return pointData.isHidden();
		}
		return false;
	}

	/**
	 * The new FormulaRef receives the previous one. Existing point formats are switched back to
	 * automatic text and size and the point list is invalidated, so points follow the new values;
	 * a null or empty text only clears the formula.
	 */
	public void setValueFormulaText(String formulaText)
	{
		formulaText = normalizeFormula(formulaText);
		if (formulaText == null || "".equals(formulaText))
		{
			valueFormula = (FormulaRef)null;
		}
		else
		{
			valueFormula = new FormulaRef(chartCollection.getParentChart(),
					formulaText, valueFormula);
			nameSet = true;
			if (pointList != null)
			{
				pointList.invalidate();
				for (CellRef2 point : pointList.points)
				{
					if (point.peekFormat() == null)
						continue;
					point.getFormat().setAutoText(true);
					point.getFormat().setAutoSize(true);
				}

			}
		}
	}

	public ChartElement2 getDataPointFormat()
	{
		return chartGroup.getDataPointFormat();
	}

	/**
	 * Same normalization as setValueFormulaText, without touching nameSet or the points.
	 */
	public void setCategoryFormulaText(String formulaText)
	{
		formulaText = normalizeFormula(formulaText);
		if (formulaText == null || "".equals(formulaText))
		{
			categoryFormula = (FormulaRef)null;
		}
		else
		{
			categoryFormula = new FormulaRef(chartCollection.getParentChart(),
					formulaText, categoryFormula);
		}
	}

	int[] getIndexes()
	{
		return chartGroup.getIndexes();
	}

	public FormatDetail getOrCreateFormatDetail()
	{
		if (formatDetail == null)
			formatDetail = new FormatDetail();
		return formatDetail;
	}

	ShapeInfo getChartGroup()
	{
		return chartGroup;
	}

	/**
	 * Whether the series draws a line through its points unless formatted otherwise: the series of
	 * a line or scatter group.
	 */
	boolean hasDefaultLine()
	{
		int type = getChartTypeCode();
		return ChartTypes.isLineType(type) || ChartTypes.isScatterType(type);
	}

	/** Set when the series is hidden (a protection state of 2 on its format hides it). */
	private boolean hidden;

	void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/** Marks the series as changed (a point label's format changed), so it is laid out again. */
	void refresh()
	{
		modified = true;
	}

	boolean isHidden()
	{
		return hidden;
	}

	boolean hasNoGroup()
	{
		if (seriesData != null && seriesData.getPictureProps() != null) {
			return false;
		}

		return chartGroup.peekSeriesDefaults() == null
				|| chartGroup.getSeriesDefaults().getPictureProps() == null;
	}

	public ChartElement2 getDataLabelShape()
	{
		return chartGroup.getDataLabelShape();
	}

	boolean isNameSet()
	{
		return nameSet;
	}

	/**
	 * Returns customIndex only after setCustomIndex with a non-negative index, as copyFrom calls
	 * it; otherwise seriesIndex.
	 */
	int getIndex()
	{
		if ((useDefaultIndex) || (customIndex < 0))
		{
			return getSeriesIndex();
		}
		return customIndex;
	}

	public TextProps getDataLabelFormat()
	{
		ShapeProperties props = getSeriesData();
		return props.getTextProps();
	}

	/**
	 * Every series is enabled unless the chart's label scope is below; then only a series whose
	 * value formula reports a label is enabled.
	 */
	boolean isLabelEnabled()
	{

		boolean labelScopeBelow = this.chartCollection.getParentChart().isLabelScopeBelow();

		if (!labelScopeBelow)
		{
			return true;
		}
		if (valueFormula == null)
			return false;
		
		return valueFormula.hasLabel();
	}

	ChartElement2 getLegendEntry()
	{
		return legendEntry;
	}

	/**
	 * Formats with the group's type, or with the chart's type while the series has no group.
	 */
	public String getFormattedTitle()
	{
		if (titleText == null)
		{
			return null;
		}

		int currentType = -1;
		if (chartGroup != null)
		{
			currentType = chartGroup.getType();
		}
		else
		{
			currentType = chartCollection.getParentChart().getChartType();
		}
		return titleText.format(true, currentType);
	}

	TextProps getDataLabelFormatFromSeries()
	{
		if (seriesData == null)
		{
			return null;
		}
		return seriesData.peekTextProps();
	}

	/**
	 * Searches by identity; a series not in the collection gets 0, the same as the first series.
	 */
	int indexInCollection()
	{
		for (int i = 0; i < chartCollection.getCount(); i++)
		{
			if (chartCollection.get(i) == this)
			{
				return i;
			}
		}
		return 0;
	}

	public short getGroupType()
	{
		return (short) chartGroup.getGroupType();
	}

	/**
	 * Peeks only: returns the series' text properties when present, else those of the group's
	 * series defaults (possibly null), and null when there are no defaults.
	 */
	TextProps getDataLabelFormatForGroup()
	{
		ShapeProperties props = null;

		if (seriesData != null && seriesData.peekTextProps() != null)
			props = seriesData;
		else if (chartGroup.peekSeriesDefaults() != null)
			props = chartGroup.peekSeriesDefaults();
		else
			return null;

		return props.peekTextProps();
	}

	int findGroupIndex()
	{
		for (int i = 0; i < chartCollection.getCount(); i++)
		{
			NumberUtil4 series = chartCollection.get(i);
			if (series.chartGroup != chartGroup)
				continue;
			chartCollection.get(i);
			return 0;
		}
		return 0;
	}

	public boolean isGroupFlagged()
	{
		return chartGroup.isSecondary();
	}

	ErrorBars getXErrorBars()
	{
		return xErrorBars;
	}

	/**
	 * Returns the locked flag of the series' properties, else that of the group's series defaults,
	 * and false when neither exists.
	 */
	boolean isFormulaLinked()
	{
		if (seriesData == null)
		{
			if (chartGroup.peekSeriesDefaults() != null)
			{
				return chartGroup.getSeriesDefaults().locked;
			}
			return false;
		}
		return seriesData.locked;
	}

	public Container2 getOrCreatePointList()
	{
		if (pointList == null)
		{
			pointList = new Container2(this);
		}
		return pointList;
	}

	ErrorBars getYErrorBars()
	{
		return yErrorBars;
	}

	ElementState getDataLabels()
	{
		return dataLabels;
	}

	public short getGroupId()
	{
		return (short) chartGroup.getGroupId();
	}

	boolean isVisibleFlag()
	{
		return visibleFlag;
	}

	public ChartElement2 getTitleShape()
	{
		return chartGroup.getTitleShape();
	}

	ChartElement2 getOrCreateTrendline()
	{
		if (trendline == null)
		{
			trendline = new ChartElement2(
					chartCollection.getParentChart(), this);
		}
		return trendline;
	}

	public boolean isSplitByGroup()
	{
		if (seriesData == null)
		{
			return false;
		}
		else
			return getSeriesData().isSelected();
	}

	ChartElement2 getTrendline()
	{
		return trendline;
	}

	/**
	 * Kind 8 with the collection's chart; getOrCreatePointLabels uses kind 19 with the group's
	 * parent chart, so it needs a group.
	 */
	public ElementState getOrCreateDataLabels()
	{
		if (dataLabels == null)
			dataLabels = new ElementState(
					chartCollection.getParentChart(), this,
                   8);
		return dataLabels;
	}

	ElementState getOrCreatePointLabels()
	{
		if (textState == null)
		{
			textState = new ElementState(chartGroup.getParent()
					.getChart(), this, 19);
		}
		return textState;
	}

	public boolean isCategoryAxis()
	{
		return chartGroup.isCategoryAxis();
	}

	MarkerFormat getOrCreateMarkerFormat()
	{
		if (markerFormat == null)
		{
			markerFormat = new MarkerFormat();
		}
		return markerFormat;
	}

	public int getTypeCode()
	{
		return chartGroup.getTypeCode();
	}

	/**
	 * The series' properties answer only when their bit 2 is set, otherwise the group's defaults,
	 * and the result is false without defaults; the answer is their grouped flag.
	 */
	public boolean isDataPointVisible()
	{

		ShapeProperties pointData;
		if (seriesData != null && seriesData.isBit2Set())
		{

			pointData = getSeriesData();
		}
		else
		{

			if (chartGroup.peekSeriesDefaults() == null)
			{
				return false;
			}

			pointData = chartGroup.getSeriesDefaults();
		}

		return pointData.isGrouped();
	}

	void setSeriesIndex(int value)
	{
		seriesIndex = value;
	}

	public int getDataType()
	{
		return chartGroup.getDataType();
	}

	/**
	 * Vertical settings replace the Y error bars and all others the X ones; the other slot is
	 * kept.
	 */
	void setErrorBarSettings(ErrorBars errorBarSettings)
	{
		boolean bypass = errorBarSettings.isVertical();
		if (bypass)
			yErrorBars = errorBarSettings;
		else
			xErrorBars = errorBarSettings;
	}

	public double getScale()
	{
		return (chartGroup.getScale());
	}

	void setChartGroup(ShapeInfo group)
	{
		chartGroup = group;
	}

	public SeriesList3 getOrCreateErrorBars()
	{
		if (errorBars == null)
		{
			errorBars = new SeriesList3(this);
		}
		return errorBars;
	}

	void setSeriesData(ShapeProperties props)
	{
		seriesData = props;
	}

	public int getChartTypeId()
	{
		return chartGroup.getType();
	}

	void setValueFormula(FormulaRef ref)
	{
		valueFormula = ref;
	}

	public PatternFormat getDataLabelFormatOf()
	{
		return chartGroup.getLabelPattern();
	}

	void setVisibleFlag(boolean value)
	{
		visibleFlag = value;
	}

	public ErrorBars getOrCreateXErrorBars()
	{
		if (xErrorBars == null)
			xErrorBars = new ErrorBars(this, false);
		return xErrorBars;
	}

	/**
	 * Creates titleText if needed. A null byte array or extension leaves that part as it was, and
	 * a non-null extension replaces the item list with one filled from its text.
	 */
	void setImageData(byte[] imageBytes, String imageExtension)
	{
		if (titleText == null)
			titleText = new FormulaRef(chartCollection
					.getParentChart());
		if (imageBytes != null)
			titleText.rawData = (imageBytes);
		if (imageExtension != null)
		{
			titleText.setItems(new ArrayList<>());
			ListUtil.fillFromText(titleText.getItems(), imageExtension);
		}
	}

	public String getCategoryText()
	{
		if (categoryFormula == null)
		{
			return null;
		}
		int type = getChartTypeId();
		return categoryFormula.getDisplayText(type);
	}

	// returns the stored flag if it was set explicitly, else the given default
	boolean getFlagValue(int flag, boolean defaultValue)
	{
		// After updateFlags(1, false), getFlagValue(1, true) returns false; with bit 1 never
		// recorded it returns true.
		if (hasFlag(flag))
			return (flag & flagValues) != 0;
		return defaultValue;
	}

	void ignoreIndex(int index)
	{

	}

	public ErrorBars getOrCreateYErrorBars()
	{
		if (yErrorBars == null)
			yErrorBars = new ErrorBars(this, true);
		return yErrorBars;
	}

	int getSeriesIndex()
	{
		return seriesIndex;
	}

	public boolean isInvertedColors()
	{
		return chartGroup.isInvertedColors();
	}

	ShapeProperties getSeriesDataRef()
	{
		return seriesData;
	}

	// flagMask records which flags were set, flagValues their values
	void updateFlags(int flag, boolean value)
	{
		flagMask |= flag;
		// flag ^ 0xFFFFFFFF is the bitwise complement, so false clears only the flag's bits:
		// flagValues 3 with updateFlags(1, false) gives 2, while flagMask gains bit 1.
		flagValues = value ? flagValues | flag : flagValues & (flag ^ 0xFFFFFFFF);
	}

	public boolean isShadow()
	{
		return chartGroup.isShadow();
	}

	/**
	 * Copies another series into this one. The group is taken by the source group's index in this
	 * chart's group list, so both charts must list groups in the same order; it is assigned first
	 * because getChartTypeId and the kind-15 lines below read it.
	 */
	void copyFrom(NumberUtil4 source, ReferenceMapper mapper)
	{
		chartGroup = chartCollection.getParentChart().groups.getGroup(source.getChartGroup().getGroupIndex());


		if (source.seriesData != null)
		{
			seriesData = new ShapeProperties(this);
			seriesData.copyFrom(source.seriesData, mapper);
		}
		if (source.xErrorBars != null)
		{
			// The source's bars exist here, so its getOrCreate call returns them without creating
			// new ones.
			getOrCreateXErrorBars().copyFrom(source.getOrCreateXErrorBars(), mapper);
		}

		if (source.yErrorBars != null)
		{
			getOrCreateYErrorBars().copyFrom(source.getOrCreateYErrorBars(), mapper);
		}

		if (source.titleText != null)
		{
			// Each formula is a new FormulaRef built from the current one, then filled from the
			// source with this chart's workbook and type.
			titleText = new FormulaRef(chartCollection.getParentChart(), titleText);
			titleText.copyFrom(source.titleText, getChartFormat().getWorkbook(), mapper, getChartTypeId());
		}

		if (source.valueFormula != null)
		{
			valueFormula = new FormulaRef(chartCollection.getParentChart(), valueFormula);
			valueFormula.copyFrom(source.valueFormula, getChartFormat().getWorkbook(), mapper, getChartTypeId());
		}

		if (source.categoryFormula != null)
		{
			categoryFormula = new FormulaRef(chartCollection.getParentChart(), categoryFormula);
			categoryFormula.copyFrom(source.categoryFormula, getChartFormat().getWorkbook(), mapper, getChartTypeId());
		}
		if (source.bubbleSizes != null)
		{
			bubbleSizes = new FormulaRef(chartCollection.getParentChart(), bubbleSizes);
			bubbleSizes.copyFrom(source.bubbleSizes, getChartFormat().getWorkbook(), mapper, getChartTypeId());
		}
		// Unlike the other parts, a missing source value format clears this series' own value
		// format.
		if (source.dataTable != null)
		{
			if (dataTable == null)
				dataTable = new CellValueFormat(this, getChartCollection().getParentChart());
			dataTable.copyAllFrom(source.dataTable, mapper);
		}
		else
			dataTable = null;

		// An empty source point list is skipped, keeping any list this series already has.
		if (source.pointList != null && source.pointList.size() != 0)
		{
			getOrCreatePointList().copyFrom(source.pointList, mapper);
		}

		if (source.errorBars != null && source.errorBars.getCount() != 0)
		{
			getOrCreateErrorBars().copyFrom(source.getOrCreateErrorBars(), mapper);
		}

		seriesIndex = source.seriesIndex;
		nameSet = source.nameSet;

		if (source.dataLabels != null)
		{
			dataLabels = new ElementState(chartCollection.getParentChart(), this, 8);
			dataLabels.mergeAll(source.dataLabels, mapper);
		}

		// Shared by reference, not copied.
		legendEntry = source.legendEntry;

		if (source.lines != null)
		{
			lines = new ElementState(chartGroup
					.getParent().getChart(), this, 15);
			lines.mergeAll(source.lines, mapper);
		}

		if (source.formatDetail != null)
		{
			getOrCreateFormatDetail().copyFrom(source.formatDetail, mapper);
		}

		// Fixes the index: when the source's index is non-negative, getIndex keeps it even if
		// setSeriesIndex is called later.
		setCustomIndex(source.getIndex());

		flagValues = source.flagValues;
		flagMask = source.flagMask;

		if (source.textState != null)
		{
			textState = new ElementState(chartCollection.getParentChart(), this, 19);
			textState.mergeAll(source.textState, mapper);
		}
	}

	/**
	 * Flag 1, set by setSecondaryAxis, overrides the group's auto-scale setting.
	 */
	public boolean isAutoScale()
	{
		return getFlagValue(1, chartGroup.isAutoScale());
	}
}
