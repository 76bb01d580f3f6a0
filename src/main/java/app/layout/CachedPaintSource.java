package app.layout;

import app.core.Color2;


/**
 * Paint source that caches its geometry and, until a parent is set,
 * takes its colour from the source object.
 */
class CachedPaintSource extends BaseAnnotation
{
	private boolean defaultSource;


	private PaintListener listener;
	private DataPoint layer;

	private ImageChartBuilder host = null;

	/** The object the point paints for (a StyleHolder or FontSource gives the colour and geometry). */
	private Object source;
	/** The kind of point the owner made it as (1: a point with its own layer). */
	private int ownerId;
	private boolean enabled;
	private PaintState state;
	/** The colour set by setParent (used once a parent is set). */
	private Color2 color;

	/** The kind of point (the id the owner gave it; 1 for a point with its own layer). */
	int getKind()
	{
		return this.ownerId;
	}

	/** Whether the point was released. */
	boolean isDeleted()
	{
		return this.disposed;
	}

	/** Releases the point: its layer's marker and label, its colour and its geometry. */
	void release()
	{
		this.disposeLayer();
		this.releaseResources(true);
	}

	CachedPaintSource(
			ImageChartBuilder _holder, 
			Object _source,
			int _ownerId)
	{
		// Until setParent is called, getSource derives the colour from the source object on each
		// call.
		this.defaultSource = true;
		this.host = _holder;
		this.source = _source;
		this.ownerId = _ownerId;
		this.enabled = false;
		this.state = new PaintState();
	}
	
	@Override
	public void setParent(Color2 parent)
	{
		this.defaultSource = false;
		this.color = parent;
	}

	/**
	 * @param value the listener to set
	 */
	void setListener(PaintListener value)
	{
		this.listener = value;
	}

	/**
	 * @param paintLayer the layer to set
	 */
	void setLayer(DataPoint paintLayer)
	{
		this.layer = paintLayer;
	}

	/**
	 * @return the geometry, reduced in size for raised or lowered styles
	 */
	public DrawingFont getScaledBounds()
	{
		if (this.geometry == null)
		{
			// The geometry is resolved once and cached, from the source's text style, its font
			// group, or the host's default grid.
			this.geometry = 
					(this.source instanceof StyleHolder ? 
					 ((StyleHolder)this.source).getTextStyle().getGroup() : 
					 this.source instanceof FontSource ? 
					 ((FontSource)this.source).getGroup() :
					 GroupUtil.create(this.host.getDefaultGrid()));
		}
		// Superscript and subscript return a copy at 70% size; the cached geometry stays full
		// size.
		if (this.getEffects().isSuperscript() ||
			this.getEffects().isSubscript())
		{
			return new DrawingFont(
					this.geometry.getName(), 
					this.geometry.getSize() * 0.7f, 
					this.geometry.getStyle()); 
		}
		return this.geometry;
	}

	public DrawingFont getBounds()
	{
		if (this.geometry == null)
		{
			this.geometry = 
					(this.source instanceof StyleHolder ? 
					 ((StyleHolder)this.source).getTextStyle().getGroup() : 
					 this.source instanceof FontSource ? 
					 ((FontSource)this.source).getGroup() :
					 GroupUtil.create(this.host.getDefaultGrid()));
		}
		return this.geometry;
	}

	DataPoint getLayer()
	{
		return this.layer;
	}

	PaintListener getListener()
	{
		return this.listener;
	}

	public Color2 getSource()
	{
		if (this.defaultSource)
		{
			return this.source instanceof StyleHolder ? 
					((StyleHolder)this.source).getTextStyle().getColor():
					this.source instanceof FontSource ? 
					((FontSource)this.source).getColor():
					this.host.getModelRef();
		}
		return this.color;
	}

	@Override
	protected void finalize()
	{
		this.releaseResources(false);
	}

	void disposeLayer()
	{
		// The colour field takes whatever ColorUtil.release returns.
		this.color = ColorUtil.release(this.color);
		if (this.layer != null)
		{
			this.layer.getMarkersRef().clear();
			this.layer.getDataLabel().clear();
		}
	}

	@Override
	public void setGeometry(DrawingFont value)
	{
		// Replaces the cache; null makes the next bounds call resolve it again.
		this.geometry = value;
	}


	/** The text effects of the point (superscript, subscript ...); none set unless changed. */
	private final LabelFormat textFlags = new LabelFormat();

	LabelFormat getEffects()
	{
		return this.textFlags;
	}
}
