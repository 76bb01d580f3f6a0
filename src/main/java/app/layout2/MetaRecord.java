package app.layout2;

/**
 * Holds an offset, a label and a list of entries.
 */
final class MetaRecord
{
	private long offset;
	private String label;
	/**
	 * Created once with no setter, so callers change the returned list in place.
	 */
	private PartList entries = new PartList();

	/**
	 * Initializes a new instance of the {@link MetaRecord} class. 
	 */
	public MetaRecord()
	{
	}

	public final long getOffset()
	{
		return this.offset;
	}

	public final void setLabel(String value)
	{
		this.label = value;
	}

	public final void setOffset(long value)
	{
		this.offset = value;
	}

	public final String getLabel()
	{
		return label;
	}

	public final PartList getEntries()
	{
		return entries;
	}

}
