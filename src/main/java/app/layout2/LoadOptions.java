package app.layout2;

import app.core.TextEncoding;

public class LoadOptions
{
	public LoadOptions()
	{
	}

	/**
	 * Copy constructor. A null source leaves every field at its declared default. Reference fields
	 * are assigned, not cloned, so the copy shares those objects with the source.
	 */
	LoadOptions(final LoadOptions lop)
	{
		if (lop == null)
			return;

		index = lop.index;
		caption = lop.caption;
		header = lop.header;
		metrics = lop.metrics;
		style = lop.style;
		source = lop.source;
		ready = lop.ready;
		autoFit = lop.autoFit;
		frame = lop.frame;
		depth = lop.depth;
		Tuple copiedSection = lop.section;
		pending = lop.pending;
		required = lop.required;
		mask = lop.mask;
		hidden = lop.hidden;
		mode = lop.mode;
		setSettings(lop.getSettings());
		dirty = lop.dirty;
		themeSkipped = lop.themeSkipped;
		webSettingsSkipped = lop.webSettingsSkipped;
		vectorImagesConverted = lop.vectorImagesConverted;
		tableLayoutSkipped = lop.tableLayoutSkipped;
		stylesSkipped = lop.stylesSkipped;
		fontTableSkipped = lop.fontTableSkipped;
		oleDataIgnored = lop.oleDataIgnored;
		embeddedSkipped = lop.embeddedSkipped;
		runPropertiesSkipped = lop.runPropertiesSkipped;
		transcodingEnabled = lop.transcodingEnabled;
	}

	/**
	 * Returns a field-by-field copy built by the copy constructor.
	 */
	LoadOptions copy()
	{
		return new LoadOptions(this);
	}

	final void markDirty(boolean markLock)
	{
		dirty = true;
	}

	final boolean isDirty()
	{
		return dirty;
	}

	public boolean getHidden()
	{
		return hidden;
	}

	final boolean isEnabled()
	{
		return visible;
	}

	final boolean isLocked()
	{
		return locked;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(final int value)
	{
		index = value;
	}

	/**
	 * Only a positive depth counts, so zero and negative values both mean no depth.
	 */
	final boolean hasDepth()
	{
		return depth > 0;
	}

	final int getDepth()
	{
		return depth;
	}

	public String getCaption()
	{
		return caption;
	}

	public String getHeader()
	{
		return header;
	}

	final TextEncoding getMetrics()
	{
		return metrics;
	}

	public EventHandler getSource()
	{
		return source;
	}

	final Tuple getSection()
	{
		return section;
	}

	public boolean isEnabled2()
	{
		return enabled;
	}

	public boolean isHidden()
	{
		return ready;
	}

	public Visitor3 getSettings()
	{
		return settings;
	}

	public void setSettings(final Visitor3 view)
	{
		settings = view;
	}

	public ServiceLocator2 getFrame()
	{
		return frame;
	}

	public ProcedureNode getCache()
	{
		return cache;
	}

	public boolean isPending()
	{
		return pending;
	}

	public int getMask()
	{
		return mask;
	}

	public SizeMeasurer getStyle()
	{
		return style;
	}

	public String getLabel()
	{
		return context;
	}

	public boolean isRequired()
	{
		return required;
	}

	/**
	 * The import mode: 1 = always use the style helper, 2 = only for small-font formats.
	 */
	public int getMode()
	{
		return mode;
	}

	public void setMode(final int value)
	{
		mode = value;
	}

	/**
	 * The MS Word version whose built-in defaults a document without its own takes: 3 Word 2007,
	 * 4 Word 2010, 5 Word 2013, 6 Word 2016, 7 Word 2019 (the default).
	 */
	public int getMswVersion()
	{
		return mswVersion;
	}

	public void setMswVersion(final int value)
	{
		mswVersion = value;
	}

	/**
	 * True when the document theme part is not to be read: the document then has no theme.
	 */
	public boolean isThemeSkipped()
	{
		return themeSkipped;
	}

	public void setThemeSkipped(final boolean value)
	{
		themeSkipped = value;
	}

	/**
	 * True when the web (HTML div) settings of the document settings part are not to be read:
	 * the reader passes over the element.
	 */
	public boolean shouldSkip()
	{
		return webSettingsSkipped;
	}

	public void setWebSettingsSkipped(final boolean value)
	{
		webSettingsSkipped = value;
	}

	/**
	 * True when embedded vector images that need rendering (EPS and the like) are converted to
	 * bitmaps while the document loads.
	 */
	public boolean convertsVectorImages()
	{
		return vectorImagesConverted;
	}

	public void setVectorImagesConverted(final boolean value)
	{
		vectorImagesConverted = value;
	}

	/**
	 * Starts true, so isEnabled reports true until this field changes.
	 */
	private boolean visible = true;
	private boolean locked;
	private int index = 0;
	private int depth = 0;
	private String caption;
	private String header;
	private TextEncoding metrics;
	private SizeMeasurer style;
	private EventHandler source;
	private Tuple section;
	private boolean autoFit = true;
	private boolean enabled;
	private boolean ready;
	private Visitor3 settings;
	private ProcedureNode cache = new ProcedureNode();
	private boolean pending;
	/**
	 * Default mask of 7, meaning the three low bits are set.
	 */
	private int mask = 7;
	private ServiceLocator2 frame;
	private boolean required;
	private boolean hidden = false;
	private boolean dirty;
	private int mode;
	private int mswVersion = 7;
	private boolean themeSkipped;
	private boolean webSettingsSkipped;
	private boolean vectorImagesConverted;
	private boolean tableLayoutSkipped;
	private boolean stylesSkipped;
	private boolean fontTableSkipped;

	public void setSource(final EventHandler value)
	{
		source = value;
	}

	private String context;

	/** The warning callback the readers report to (see {@link #getSource()}). */
	public EventHandler getLogger()
	{
		return source;
	}

	/** Same as {@link #getLogger()}: the callback handed to the part readers. */
	public EventHandler getReaderOptions()
	{
		return source;
	}

	/** Same as {@link #isEnabled()}. */
	final boolean isVisible()
	{
		return visible;
	}

	/** True once the options are set up for rendering: images are then processed as they load. */
	final boolean isReady()
	{
		return ready;
	}

	/**
	 * True when table layout (grids, table and row properties, property exceptions) is not to be
	 * read: the readers skip those elements and keep only the text of the cells.
	 */
	public boolean isTableLayoutSkipped()
	{
		return tableLayoutSkipped;
	}

	public void setTableLayoutSkipped(final boolean value)
	{
		tableLayoutSkipped = value;
	}

	/** Same as {@link #isTableLayoutSkipped()}. */
	final boolean isInTable()
	{
		return tableLayoutSkipped;
	}

	/** Same as {@link #isTableLayoutSkipped()}. */
	final boolean isSkipping()
	{
		return tableLayoutSkipped;
	}

	/** Same as {@link #isTableLayoutSkipped()}. */
	final boolean isSkipMode()
	{
		return tableLayoutSkipped;
	}

	/** Same as {@link #isTableLayoutSkipped()}. */
	final boolean isTableOnly()
	{
		return tableLayoutSkipped;
	}

	/** Same as {@link #isTableLayoutSkipped()}. */
	final boolean shouldSkipContent()
	{
		return tableLayoutSkipped;
	}

	/** Same as {@link #isTableLayoutSkipped()}: custom XML cells get no grid either. */
	final boolean isPartial()
	{
		return tableLayoutSkipped;
	}

	/** With table layout skipped, cell properties are read only for their horizontal merges. */
	final boolean isStrictMode()
	{
		return tableLayoutSkipped;
	}

	/** True when the style definitions are not to be read. */
	public boolean isSkipStyles()
	{
		return stylesSkipped;
	}

	public void setSkipStyles(final boolean value)
	{
		stylesSkipped = value;
	}

	/** True when the font table is not to be read. */
	public boolean isFontTableSkipped()
	{
		return fontTableSkipped;
	}

	public void setFontTableSkipped(final boolean value)
	{
		fontTableSkipped = value;
	}

	/**
	 * True when the embedded data of OLE objects is not to be read: the WordML reader then leaves
	 * an OLE object without its content. False by default.
	 */
	public boolean isActive()
	{
		return oleDataIgnored;
	}

	public void setActive(final boolean value)
	{
		oleDataIgnored = value;
	}

	private boolean oleDataIgnored;

	/**
	 * True when the reader leaves IMPORT and INCLUDEPICTURE fields as they are instead of building
	 * the picture of their result. False by default.
	 */
	public boolean isSkippingEmbedded()
	{
		return embeddedSkipped;
	}

	public void setSkippingEmbedded(final boolean value)
	{
		embeddedSkipped = value;
	}

	private boolean embeddedSkipped;

	/**
	 * True when run properties (w:rPr) are not to be read: the reader consumes the element and
	 * keeps none of them. False by default.
	 */
	public boolean isSkipped()
	{
		return runPropertiesSkipped;
	}

	private boolean runPropertiesSkipped;

	/**
	 * True when text read in a code page is recognized as UTF-8 when its bytes form UTF-8 and then
	 * decoded as UTF-8 (RTF). False by default.
	 */
	public boolean isTranscodingEnabled()
	{
		return transcodingEnabled;
	}

	public void setTranscodingEnabled(final boolean value)
	{
		transcodingEnabled = value;
	}

	private boolean transcodingEnabled;
}
