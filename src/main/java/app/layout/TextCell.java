/*
 * A text cell that holds display flags, a value format that supplies text with a fallback, a label
 * mode derived from a separator, a list of labeled items, and a ViewModel built from the parent
 * builder, source and index. Visibility decisions and line height look through the view model's
 * source to a DataPoint, either directly or via a PointStyle owner. Angle helpers classify the
 * angle field, which is in radians. Disposal releases the view model and items once, guarded by
 * the disposed flag.
 */
package app.layout;

class TextCell implements CellElement
{
	private ItemCollection2 itemList;
	private CellValueFormat format;
	private String text;
	private String fallbackText;
	Size size;
	double angle;
	private boolean pinned;
	private boolean hidden;
	private boolean blank;
	private boolean marked;
	private boolean stackedLabel;
	private boolean forced;
	private boolean pivotedLabel;
	private int columnIndex;
	private int labelMode;
	private int sizeHint;
	private int kind;
	private int sortOrder;
	private ViewModel layout;
	private boolean visible = true;
	private boolean disposed;
	private ConditionList conditions;
	private String shortText;
	boolean rotated;
	/**
	 * Separator strings looked up by setFormat; each string's position decides the label mode.
	 */
	private static final AttributeIndex SEPARATORS;
	Rect3 bounds;
	Rect3 textBounds;
	Rect3 clipBounds;
	Point pos1;
	Point pos2;
	Point pos3;
	double scale;
	
	static {
		SEPARATORS = new AttributeIndex(new String[]
				    {
					", ",
					". ",
					"; ",
					" ",
					"\n"
				    });
	}
	
	@Override
    protected void finalize()
	{
		// The finalizer path passes false, so only the disposed flag is set and owned objects are
		// left untouched.
		this.releaseResources(false);
	}
	
	@Override
    public void dispose()
	{
		this.releaseResources(true);
		ViewUtil.suppressFinalize(this);
	}
	
	/*
	* Frees resources associated with this cell
	*/
	protected void releaseResources(boolean disposing)
	{
		// Repeat calls do nothing once disposed is set.
		if (!this.disposed)
		{
			if (disposing)
			{
				if (layout != null)
				{
					layout.dispose();
				}
				
				if (itemList != null)
				{
					// Null slots in the item list are skipped.
					for (int i = 0; i < itemList.getCount(); i++)
					{
						LabeledItem curItem = itemList.getItemAt(i);
						if (curItem != null)
						{
							curItem.dispose();
						}
					}
				}
			}
			
			this.disposed = true;
		}
	}
	
	@Override
	public boolean shouldHide()
	{
		// Checks run in order and the first match hides: missing text, hidden, blank or forced,
		// then stacked or pivoted labels on a stacked or pivoted data point.
		if (!StringUtil.hasText(this.getText()))
		{
			return true;
		}
		
		if (this.isHidden())
		{
			return true;
		}
		
		if (this.isBlank())
		{
			return true;
		}
		
		if (this.isForced())
		{
			return true;
		}
		
		DataPoint dataModel = null;
		
		// The source may be a DataPoint itself or a PointStyle whose owner is the DataPoint; any
		// other source leaves dataModel null and skips the last two checks.
		if (layout.getSource() instanceof DataPoint)
		{
			dataModel = (DataPoint)layout.getSource();
		}
		else if (layout.getSource() instanceof PointStyle)
		{
			dataModel = ((PointStyle)layout.getSource()).getOwner();
		}
		
		if (dataModel != null && dataModel.isStacked() && this.isStackedLabel())
		{
			return true;
		}
		
		if (dataModel != null && dataModel.isPivoted() && this.isPivotedLabel())
		{
			return true;
		}
		
		return false;
	}
	
	boolean canShowPrompt()
	{
		// Only a hidden cell qualifies, and only if no other flag or data-point condition would
		// hide it; unlike shouldHide, text is not checked.
		if (!this.isHidden())
		{
			return false;
		}
		
		if (this.isBlank())
		{
			return false;
		}
		
		if (this.isForced())
		{
			return false;
		}
		
		DataPoint dataModel = null;
		
		if (layout.getSource() instanceof DataPoint)
		{
			dataModel = (DataPoint)layout.getSource();
		}
		else if (layout.getSource() instanceof PointStyle)
		{
			dataModel = ((PointStyle)layout.getSource()).getOwner();
		}
		
		if (dataModel != null && dataModel.isStacked() && this.isStackedLabel())
		{
			return false;
		}
		
		if (dataModel != null && dataModel.isPivoted() && this.isPivotedLabel())
		{
			return false;
		}
		
		return true;
	}
	
	@Override
    public void setSizeHint(int sizeHint_)
	{
		this.sizeHint = sizeHint_;
	}
	
	/*
	* Compute text size, never less than 3
	*/
	
	private int computeFontSize()
	{
		// The ratio rises from 0.465 to 0.6 for fonts of size 6 or less. For example, scale 20
		// with a size-10 font gives 9.3 before rounding, while a result below 3 is raised to 3.
		float ratio = 0.465f;
		
		if (this.getLayout().getTextFont() != null && this.getLayout().getTextFont().getSize() <= 6)
		{
			ratio = 0.6f;
		}
		if (this.getLayout().getTextFont() != null)
		{
			int fontSize = MathUtil2.round(this.getLayout().getScale() * ratio);
			
			return (fontSize >= 3) ? fontSize : 3;
		}
		
		// With no font the size is 0, not the minimum of 3.
		return 0;
	}
	
	TextCell(ImageChartBuilder parent, Object source, int index)
	{
		this.layout = new ViewModel(parent, source, index);
		this.hidden = false;
		this.blank = false;
		this.marked = false;
		this.stackedLabel = false;
		this.forced = false;
		this.pivotedLabel = false;
		this.columnIndex = 0;
		this.labelMode = 0;
		this.sizeHint = 0;
		// Kind and sort order start at 1; the other numbers start at 0, text starts empty, and
		// there is no fallback.
		this.kind = 1;
		this.sortOrder = 1;
		this.size = Size.zero();
		this.fallbackText = null;
		this.text = "";
		this.shortText = "";
		this.pos1 = Point.zero();
		this.pos2 = Point.zero();
		this.pos3 = Point.zero();
		this.scale = 0;
		this.disposed = false;
		this.itemList = new ItemCollection2();
	}
	
	public boolean isForced()
	{
		return this.forced;
	}
	
	/*
	* Sets a fallback text that is used in case the 
	* cell's value format does not return any text.
	*/
	
	@Override
	public void setFallbackText(String fallbackText_)
	{
		this.fallbackText = fallbackText_;
	}
	
	public void setLabelMode(int labelMode_)
	{
		this.labelMode = labelMode_;
	}
	
	public int getLabelMode()
	{
		return this.labelMode;
	}
	
	@Override
	public String getText()
	{
		// The format's display text wins when present; otherwise the fallback is returned, which
		// may be null.
		if (format != null && format.getDisplayText() != null)
		{
			return format.getDisplayText();
		}
		return this.fallbackText;
	}
	
	public boolean isBlank()
	{
		return this.blank;
	}
	
	public boolean isStackedLabel()
	{
		return this.stackedLabel;
	}
	
	public boolean isPivotedLabel()
	{
		return this.pivotedLabel;
	}
	
	public boolean isHidden()
	{
		return this.hidden;
	}
	
	public boolean isPinned()
	{
		return this.pinned;
	}
	
	public int getKind()
	{
		return this.kind;
	}
	
	public int getSortOrder()
	{
		return this.sortOrder;
	}
	
	boolean hasItems()
	{
		return itemList.getCount() > 0;
	}
	
	@Override
    public SourceList getItemList()
	{
		return itemList;
	}
	
	public int getSizeHint()
	{
		return this.sizeHint;
	}
	
	public CellValueFormat getLayoutSource()
	{
		return this.format;
	}
	
	public boolean isMarked()
	{
		return this.marked;
	}
	
	/*
	* Gets whether this cell has text or any of its flags set.
	*/
	boolean hasContent()
	{
		// Empty text still counts as content when any of the five flags is set.
		if (this.getText() != null && this.getText().length() > 0)
		{
			return true;
		}
		else
		{
			return this.isPivotedLabel() || this.isBlank() || this.isStackedLabel() || this.isHidden() || this.isForced();
		}
	}
	
	/*
	* Gets whether or not the underlying text value is numeric
	*/
	
	public boolean isNumeric()
	{
		// With no text, the first item whose name has text decides; items without names are
		// skipped, and finding none means not numeric.
		if (this.getText() == null)
		{
			if (this.hasItems())
			{
				for (int i = 0; i < this.getItemList().getCount(); i++)
				{
					ChartSource item = this.getItemList().getSeries(i);
					if (StringUtil.hasText(item.getName()))
					{
						return MathUtil2.isNumeric(item.getName());
					}
				}
				return false;
			}
			else
			{
				return false;
			}
		}
		
		return MathUtil2.isNumeric(this.getText());
	}
	
	public boolean isVisible()
	{
		return this.visible;
	}
	
	@Override
    public void setVisible(boolean visible_)
	{
		this.visible = visible_;
	}
	
	@Override
	public int getColumnIndex()
	{
		// Until the view model is both ready and loaded, 9 is returned instead of the stored
		// index.
		return this.layout.isReady() && this.layout.isLoaded() ? this.columnIndex : 9;
	}
	
	@Override
    public void setColumnIndex(int i)
	{
		this.columnIndex = i;
	}
	
	boolean hasFlagOnLayout()
	{
		if (format != null)
		{
			return format.isLockedFlag();
		}
		else
		{
			return false;
		}
	}
	
	void resetItems()
	{
		// Refreshes the view model only for cells with content, then releases every item.
		if (hasContent())
		{
			this.getLayout().refresh();
		}
		if (itemList != null)
		{
			itemList.releaseAll();
		}
	}
	
	@Override
	public ViewModel getLayoutInfo()
	{
		return this.layout;
	}
	
	@Override
    public void setKind(int kind_)
	{
		this.kind = kind_;
	}
	
	@Override
    public void setSortOrder(int sortOrder_)
	{
		this.sortOrder = sortOrder_;
	}
	
	@Override
    public void setAlignFlag(boolean value_)
	{
	}
	
	@Override
    public void setHidden(boolean isHidden)
	{
		this.hidden = isHidden;
	}
	
	@Override
    public void setBlank(boolean isBlank)
	{
		this.blank = isBlank;
	}
	
	@Override
    public void setForced(boolean isForced)
	{
		this.forced = isForced;
	}
	
	@Override
    public void setStackedLabel(boolean stackedLabel_)
	{
		this.stackedLabel = stackedLabel_;
	}
	
	@Override
    public void setLocked(boolean value_)
	{
	}
	
	@Override
    public void setOptional(boolean value_)
	{
	}
	
	@Override
    public void setPriority(int value_)
	{
	}
	
	@Override
    public void setReadOnly(boolean value_)
	{
	}
	
	@Override
    public void setMarked(boolean marked_)
	{
		this.marked = marked_;
	}
	
	ViewModel getLayout()
	{
		return this.layout;
	}
	
	@Override
    public ConditionList getConditions()
	{
		if (this.conditions == null)
		{
			this.conditions = new ConditionList();
		}
		
		return this.conditions;
	}
	
	@Override
    public void setIndexHint(int value_)
	{
	}
	
	@Override
    public void setPivotedLabel(boolean pivotedLabel_)
	{
		this.pivotedLabel = pivotedLabel_;
	}
	
	@Override
    public void setLevelHint(int levelHint_)
	{
	}
	
	@Override
    public void setText(String text_)
	{
		this.text = text_;
	}
	
	/*
	* Sets the separator string and derives the label mode from it.
	*/
	
	@Override
    public void setFormat(String separator_)
	{
		// A null or empty separator resets the label mode to 0 and leaves the stored short text
		// unchanged.
		if (separator_ != null && !"".equals(separator_))
		{
			// The position in SEPARATORS picks the mode: ", " gives 2, ". " 4, "; " 3, a space 1
			// and a newline 5; any other string gives 6.
			int sep = this.SEPARATORS.indexOf(separator_);
			
			switch (sep)
			{
				case 0:
					this.setLabelMode(2);
					break;
				case 1:
					this.setLabelMode(4);
					break;
				case 2:
					this.setLabelMode(3);
					break;
				case 3:
					this.setLabelMode(1);
					break;
				case 4:
					this.setLabelMode(5);
					break;
				default:
					this.setLabelMode(6);
					break;
			}
			
			// The stored separator is capped at 255 characters.
			shortText = separator_.length() > 255 ? separator_.substring(0, 255) : separator_;
		}
		else
		{
			this.setLabelMode(0);
		}
	}
	
	@Override
    public void setValueFormat(CellValueFormat format_)
	{
		this.format = format_;
	}
	
	void setRawText(String rawText_)
	{
		if (format != null)
		{
			format.setRawText(rawText_);
		}
	}
	
	public String getSeparator()
	{
		// Falls back to a default when the mode is 0 or no separator is stored. A blank, stacked,
		// not hidden, not forced cell with display type 35 or 44 gets a newline; everything else
		// gets ", ".
		if (this.getLabelMode() == 0 || this.shortText == null || "".equals(shortText))
		{
			int kind = this.getLayout().getDisplayType();
			
			if ((kind == 35 || kind == 44) && this.isBlank() && this.isStackedLabel() && !this.isHidden() && !this.isForced())
			{
				return "\n";
			}
			return ", ";
		}
		
		return shortText;
	}
	
	boolean isAngleVertical()
	{
		// True when the angle lies strictly between -pi and a small positive bound, or below the
		// second, lower bound.
		return (this.angle < 0.008697830681563268 && this.angle > -3.141592653589793) || this.angle < -6.274487476498023;
	}
	
	boolean isAngleDiagonal()
	{
		// True strictly between -3pi/2 and -pi/2.
		return this.angle > -4.71238898038469 && this.angle < -1.5707963267948966;
	}
	
	/*
	* Maps the angle, converted to degrees, to one of eight 45-degree sectors.
	*/
	int getAngleSector()
	{
		// Sectors are checked from 1 to 7 against 45-degree bands; for example, -90 degrees lies
		// in [-112.5, -67.5) and gives 4. Anything unmatched, including angles of 67.5 or more or
		// below -360, gives 8.
		double f = this.angle * 180 / 3.141592653589793;
		
		if ((f < -292.5f && f >= -337.5f) || (f < 67.5f && f >= 22.5f))
		{
			return 1;
		}
		if ((f < -337.5f && f >= -360) || (f < 22.5f && f >= -22.5f))
		{
			return 2;
		}
		if (f < -22.5f && f >= -67.5f)
		{
			return 3;
		}
		if (f < -67.5f && f >= -112.5f)
		{
			return 4;
		}
		if (f < -112.5f && f >= -157.5f)
		{
			return 5;
		}
		if (f < -157.5f && f >= -202.5f)
		{
			return 6;
		}
		if (f < -202.5f && f >= -247.5f)
		{
			return 7;
		}
		
		return 8;
	}
	
	int computeRowHeight()
	{
		if (this.getLayout().getTextFont() != null)
		{
			// Row height is the view model's scale, rounded, or 0 without a font.
			return MathUtil2.round(this.getLayout().getScale());
		}
		
		return 0;
	}
	
	int computeLineHeight()
	{
		DataPoint dataModel = null;
		
		if (layout.getSource() instanceof DataPoint)
		{
			dataModel = (DataPoint)layout.getSource();
		}
		else if (layout.getSource() instanceof PointStyle)
		{
			dataModel = ((PointStyle)layout.getSource()).getOwner();
		}
		
		// A data point without data uses the computed font size; any other case, including no data
		// point, uses 27.
		if (dataModel != null && !dataModel.hasData())
		{
			return this.computeFontSize();
		}
		else
		{
			return 27;
		}
	}
	
	/*
	* Gets the number format text with an exponent's "+" sign removed.
	*/
	@Override
    public String getNumberFormat()
	{
		String msg = "";
		
		// "E+" is checked before "e+", and only at an index above 0, so a leading "E+" is kept.
		// For example, "1.5E+03" becomes "1.5E03".
		if (this.text.indexOf("E+") > 0)
		{
			msg = StringUtil.replace(this.text, "E+", "E");
		}
		else if (this.text.indexOf("e+") > 0)
		{
			msg = StringUtil.replace(this.text, "e+", "e");
		}
		else
		{
			msg = this.text;
		}
		return msg;
		
	}
}
