/*
 * Holds a header loader and two Color2 values, and renders by asking that loader for the payload
 * of the pair.
 */
package app.core;

final class PairedBytes extends AbstractBox
{
	private AbstractHeaderLoader table;
	private Color2 first;
	private Color2 second;

	public PairedBytes(AbstractHeaderLoader table, Color2 first, Color2 second)
	{
		super(table);
		this.table = table;
		this.first = first;
		this.second = second;
	}

	@Override
	public final byte[] render()
	{
		return table.getPayload(first, second);
	}
}
