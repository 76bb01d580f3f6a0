/*
 * Holds a name, a page-box key and a byte array from the constructor, and returns each one
 * unchanged through package-private getters.
 */
package app.core;

final class NamedPayload
{
	private String name;
	private PageBox key;
	private byte[] data;

	NamedPayload(String name, PageBox key, byte[] data)
	{
		this.name = name;
		this.key = key;
		this.data = data;
	}

	final byte[] getData()
	{
		return this.data;
	}

	final String getName()
	{
		return this.name;
	}

	final PageBox getKey()
	{
		return this.key;
	}
}
