package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.List;


class SpacingKind extends ChartPoint
{
	float weight = 0.0f;
	private PageView owner;
	private ArrayList children;
	private ArrayList inputs;
	private ArrayList outputs;
	boolean visible;
	private float scaleX;
	private float offsetX;
	private float offsetY;
	private DataSeries2 parent;
	private Rect3 fontStyle = Rect3.empty();
	private Renderer textFormat;
	private ConnectorShape paraFormat;
	private MarkupItem borderFormat;
	private CellFormat shadowFormat;
	private boolean disposed = false;
	PageView getOwner()
	{
		return owner;
	}

	/** The fill type of the run's text format (Renderer.getFillType); 0 while the run has none. */
	int getType()
	{
		return textFormat == null ? 0 : textFormat.getFillType();
	}

	/** The mode of the run's line format (ConnectorShape: 0 none, 1 and 2 solid, 3 effects); 0 while the run has none. */
	int getFlag()
	{
		return paraFormat == null ? 0 : paraFormat.getMode();
	}
	SpacingKind(PageView owner, double yValue)
	{
		this(owner);
		super.yValue = yValue;
	}
	SpacingKind(PageView owner1)
	{
		super();
		this.owner = owner1;
	}
	/**
	 * Runs once. Called from finalize with false, it only sets the flag without releasing the text
	 * or shadow formats.
	 */
	protected void disposeInternal(boolean disposing)
	{
		if(!disposed)
		{
			if(disposing)
			{
				if(shadowFormat != null)
					shadowFormat.finishEdit();

				if(textFormat != null)
					textFormat.release();
			}

			disposed = true;
		}
	}
	@Override
	public ScheduleState updateState()
	{
		ensureTextFormat();
		return textFormat;
	}
	@Override
	public ConnectorShape getParagraphSource()
	{
		ensureParaFormat();
		return paraFormat;
	}
	/**
	 * True only for a value of type 2 whose buffer reads exactly "#N/A".
	 */
	boolean isNotAvailable()
	{
		return(((this.getValueType() == 2) && (this.getValueBuffer() != null)) &&
		"#N/A".equals(BuilderResults.asString(this.getValueBuffer())));
	}
	void setParent(DataSeries2 parent1)
	{
		this.parent = parent1;
	}
	void setFontStyle(Rect3 font1)
	{
		fontStyle = font1;
	}
	/** Sets the point's bounds rectangle (as setFontStyle; a zero-size rectangle places it on its point). */
	void setBounds(Rect3 bounds)
	{
		setFontStyle(bounds);
	}

	/** The point's plotted position in canvas units (a radar vertex ...): set with moveTo, applied by applyPosition. */
	static final class Anchor
	{
		float x;
		float y;

		void moveTo(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
	}

	private final Anchor anchor = new Anchor();

	Anchor getAnchor()
	{
		return anchor;
	}

	/** Makes the plotted position the point's bounds (a zero-size rectangle on it). */
	void applyPosition()
	{
		setBounds(new Rect3(anchor.x, anchor.y, 0.0f, 0.0f));
	}
	/**
	 * Negative values always count as below. Otherwise the segment's scale factor is the limit,
	 * and only when its repeat count is nonzero.
	 */
	boolean isBelowThreshold()
	{
		LineSegment limit = null;

		if(getParent().getContext().isAlternate())
		{
			limit = owner.getAlternateSegment();
		}
		else
		{
			limit = owner.getDefaultSegment();
		}

		if(this.getNumericValue() < 0.0)
		{
			return true;
		}
		else
			return limit.getRepeatCount() != 0 &&
			this.getNumericValue() < limit.getScaleFactor();
	}
	/**
	 * Returns -1 when this point is not in its parent's point list.
	 */
	int getIndex()
	{
		return this.getParent().getPoints().indexOf(this);
	}
	Rect3 getFontStyle()
	{
		return fontStyle;
	}
	private void ensureTextFormat()
	{
		if(this.textFormat == null)
		{
			this.textFormat = new Renderer(owner, this, 7);
		}
	}
	/**
	 * Chart-type styling runs only when the format is first created, so the parent must be set
	 * before the first access.
	 */
	private void ensureParaFormat()
	{
		if(this.paraFormat == null)
		{
			this.paraFormat = new ConnectorShape(owner, 9);
			this.applyLeftStyle();
		}
	}
	Renderer getTextFormat()
	{
		ensureTextFormat();
		return this.textFormat;
	}
	ConnectorShape getParaFormat()
	{
		ensureParaFormat();
		return this.paraFormat;
	}
	private void ensureBorderFormat()
	{
		if(this.borderFormat == null)
		{
			this.borderFormat = new MarkupItem(owner, this);
			this.applyRightStyle();
		}
	}
	MarkupItem getBorderFormat()
	{
		ensureBorderFormat();
		return this.borderFormat;
	}
	private void ensureShadowFormat()
	{
		if(this.shadowFormat == null)
		{
			this.shadowFormat = new CellFormat(owner, this, 12);
		}
	}
	CellFormat getShadowFormat()
	{
		ensureShadowFormat();
		return this.shadowFormat;
	}
	/** The point's data label (as getShadowFormat: the label's format and position). */
	CellFormat getLabel()
	{
		return getShadowFormat();
	}
	void setOffsetX(float offsetX1)
	{
		this.offsetX = offsetX1;
	}
	float getOffsetX()
	{
		return this.offsetX;
	}
	float getOffsetY()
	{
		return this.offsetY;
	}
	DataSeries2 getParent()
	{
		return parent;
	}
	void setScaleX(float scaleX1)
	{
		this.scaleX = scaleX1;
	}
	float getScaleX()
	{
		return this.scaleX;
	}
	List getInputs()
	{
		if(inputs == null)
		{
			inputs = new ArrayList();
		}

		return inputs;
	}
	List getInputsOrNull()
	{
		return inputs;
	}
	List getOutputs()
	{
		if(outputs == null)
		{
			outputs = new ArrayList();
		}

		return outputs;
	}
	List getOutputsOrNull()
	{
		return outputs;
	}
	@Override
	public NodeTree getParentNode()
	{
		return parent;
	}
	ArrayList getChildren()
	{
		if(children == null)
		{
			children = new ArrayList();
		}

		return children;
	}
	void setOffsetY(float offsetY1)
	{
		this.offsetY = offsetY1;
	}
	List getChildrenOrNull()
	{
		return children;
	}
	/**
	 * Creates any format that does not yet exist before resetting it.
	 */
	void resetAll()
	{
		getTextFormat().resetFormat();
		getParaFormat().reset();
		getShadowFormat().clearState();
	}
	@Override
	public CellFormat getEffectSource()
	{
		ensureShadowFormat();
		return this.shadowFormat;
	}
	@Override
	public StyleSource getStyleSource()
	{
		ensureBorderFormat();
		return this.borderFormat;
	}
	@Override
	protected void finalize()
	{
		this.disposeInternal(false);
	}
	@Override
	public void dispose()
	{
		this.disposeInternal(true);
		super.dispose();
	}
	/**
	 * The first switch sets a gap, or kind 0 for type 60. In the second switch, any type not
	 * listed returns before the outline is changed. Both listed groups get outline style 2 and
	 * width 1.
	 */
	void applyLeftStyle()
	{
		if((parent != null) && (parent.getContext() != null))
		{
			switch(parent.getContext().getType())
			{
			case 37:
			case 38:
			case 39:
			case 57:
			case 62:
			case 64:
				paraFormat.getProps().setWidth(3.0d);
				break;
			case 60:
				paraFormat.setMode(0);
				break;
			}

			switch(parent.getContext().getType())
			{
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 57:
			case 58:
			case 61:
			case 62:
			case 63:
			case 64:
				paraFormat.getProps().setWidth(3.0d);
				break;
			case 75:
			case 79:
				paraFormat.applyFillColor(Color2.TRANSPARENT);
				break;
			default:
				return;
			}

			paraFormat.getOutline().setStyle(2);
			paraFormat.getOutline().setWidth(1);
		}
	}
	void applyRightStyle()
	{
		if((parent != null) && (parent.getContext() != null))
		{
			switch(parent.getContext().getType())
			{
			case 37:
			case 38:
			case 39:
			case 57:
			case 62:
			case 64:
				borderFormat.setMode(1);
				break;
			}
		}
	}

	// ---- The point as the series layouts and the data label texts read it.

	/** The category (X) value of the point as read from its cell (a number, a text or null), its number format, and whether a text category reads as a number. */
	private Object categoryValue;
	private String categoryFormat;
	private boolean categoryNumeric;

	/** Whether a text value of the point reads as a number when it is formatted. */
	private boolean valueNumeric;

	/** The text a label shows instead of the formatted value; null when the value is shown. */
	private String literalText;

	/** The secondary value of the point (a bubble size), its number format and whether a text value reads as a number. */
	private Object secondaryValue;
	private String secondaryFormat;
	private boolean secondaryNumeric;

	/** Whether the point's cell is empty, whether its row or column is filtered out, and whether it only holds a place (no marker, no label). */
	private boolean blank;
	private boolean filtered;
	private boolean placeholder;

	/** Whether the point draws no error bars. */
	private boolean noErrorBars;

	/** The position of the point on the category axis. */
	double getX()
	{
		return getOrder();
	}

	/** The value the point plots. */
	double getY()
	{
		return getValue();
	}

	/** The category value as read from its cell. */
	Object getXValue()
	{
		return categoryValue;
	}

	/** The value as read from its cell; the plotted number when there is no cell value. */
	Object getYValue()
	{
		return getValueBuffer() != null ? getValueBuffer() : Double.valueOf(getValue());
	}

	/** The category value the category label is formatted from (as getXValue). */
	Object getFormatSource()
	{
		return categoryValue;
	}

	/** The number format of the category label. */
	String getFormula()
	{
		return categoryFormat;
	}

	/** Whether a text category reads as a number in its format. */
	boolean getFormulaFlag()
	{
		return categoryNumeric;
	}

	/** The number format of the value label (the point's format). */
	String getFormulaText()
	{
		return getFormat();
	}

	/** The number format of the value label (as getFormulaText). */
	String getFormatText()
	{
		return getFormat();
	}

	/** Whether a text value reads as a number in the value format. */
	boolean isNegative()
	{
		return valueNumeric;
	}

	/** Whether the label shows a literal text instead of the formatted value. */
	boolean isFormatLiteral()
	{
		return literalText != null;
	}

	/** The literal label text. */
	String getFormatCode()
	{
		return literalText;
	}

	Object getSecondaryValue()
	{
		return secondaryValue;
	}

	String getSecondaryFormat()
	{
		return secondaryFormat;
	}

	boolean isSecondaryFlag()
	{
		return secondaryNumeric;
	}

	boolean isBlank()
	{
		return blank;
	}

	boolean isFiltered()
	{
		return filtered;
	}

	boolean isPlaceholder()
	{
		return placeholder;
	}

	/** A point is invisible when it is hidden. */
	boolean isInvisible()
	{
		return isHidden();
	}

	boolean skipsErrorBars()
	{
		return noErrorBars;
	}
}
