package app.layout2;

/**
 * Options for saving a document.
 */
public class SaveOptions2 extends ConfigSource
{
    private int pageStart = 0;

    private boolean updateFields = true;

    private boolean refreshLinks = true;

    private boolean embedFonts = true;

    private boolean saveHidden = true;

    private boolean encrypted;

    private int saveFormat;

    private boolean useCompat;
    private String password;
    private boolean saveMacros = true;

    private boolean compact = false;

    private int zoom = 0;

    private boolean headings;

    private boolean active;

    /**
     * Whether the saved XML starts with an XML declaration; true by default. A fragment written
     * into a custom XML part goes without one.
     */
    boolean writeDeclaration = true;

    /**
     * Whether a DrawingML shape (object type 2) that has to be converted for the target keeps being
     * a shape (ShapeCopier) instead of being rendered to a picture; false by default, so such a
     * shape is rendered unless shadows are included or it has custom geometry (ShapeConverter4).
     */
    private boolean keepShapes;

    final boolean keepsShapes()
    {
        return keepShapes;
    }

    public final void setKeepsShapes(boolean value)
    {
        keepShapes = value;
    }

    /**
     * Defaults to format 20.
     */
    public SaveOptions2()
	{
		this(20);
	}

	public SaveOptions2(int format)
	{
		setSaveFormat(format);
	}

	/**
	 * Only formats 20 through 27 are accepted. Any other value throws IllegalArgumentException.
	 */
	private void setSaveFormat(int format)
	{
		switch (format)
        {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            	this.saveFormat = format;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
	}

    @Override
    final void resetDefaults()
    {
        // Turns off the five flags that the field initializers set to true. Encryption, compact,
        // zoom and page start are left unchanged.
        super.resetDefaults();
        this.updateFields = false;
        this.refreshLinks = false;
        this.embedFonts = false;
        this.saveHidden = false;
        this.saveMacros = false;
    }

	/**
	 * Default is 0.
	 */
	public int getZoom()
	{
		return this.zoom;
	}

	public boolean isCompact()
	{
		return this.compact;
	}

	public String getPassword()
	{
		return this.password;
	}

	final boolean isUpdateFields()
	{
		return this.updateFields;
	}

	final boolean isRefreshLinks()
	{
		return this.refreshLinks;
	}

	final boolean isEmbedFonts()
	{
		return this.embedFonts;
	}

	final boolean isSaveHidden()
	{
		return this.saveHidden;
	}

	final boolean isEncrypted()
	{
		return this.encrypted;
	}

	final int getPageStart()
	{
		return this.pageStart;
	}

	final boolean isUseCompat()
	{
		return this.useCompat;
	}

	final boolean isSaveMacros()
	{
		return this.saveMacros;
	}

	/**
	 * Indicates the format of the resulting document.
	 */
	@Override
	public int getSaveFormat()
	{
		return saveFormat;
	}

    /**
     * Whether the layout gathers the document's headings (for an outline of the pages).
     */
    final boolean getHeadings()
    {
        return this.headings;
    }

    final void setHeadings(boolean value)
    {
        this.headings = value;
    }

    /**
     * Whether the layout adjusts text to the options (they are in effect).
     */
    final boolean isActive()
    {
        return this.active;
    }

    final void setActive(boolean value)
    {
        this.active = value;
    }
}
