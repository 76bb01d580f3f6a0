package app.layout2;

/**
 * Holds a named binary blob together with a length given at construction.
 */
class BinaryBlob3
{
	/** Length given at construction. */
	private int length;
	/** Logical name assigned to this blob. */
	private String name;
	/** Raw byte content. */
	private byte[] data;

	/**
	 * @param name         logical name identifying this blob
	 * @param includesName unused
	 * @param length       length of the blob
	 */
	BinaryBlob3(String name, String includesName, int length)
	{
		// The length is stored as given and is never checked against the array later passed to
		// setData.
		this.length = length;
		this.name = name;
	}

	final byte[] getData()
	{
		return data;
	}

	public int getLength()
	{
		return length;
	}

	public String getName()
	{
		return name;
	}

	public void setData(byte[] value)
	{
		data = value;
	}

	/**
	 * Both a null array and a zero-length array count as empty.
	 */
	final boolean isEmpty()
	{
		return ((data == null) || (data.length == 0));
	}
}
