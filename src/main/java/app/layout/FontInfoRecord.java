/*
 * Builds a 30-byte record with id 412: the HeaderWriter5 header, followed directly by source's
 * 16-byte guid.
 */
package app.layout;

class FontInfoRecord extends BaseRecord
{
	private Metadata source;

	FontInfoRecord(Metadata source, Context2 ctx)
	{
		this.source = source;
		this.sid = 412;

		build();
	}

	private void build()
	{
		data = new byte[30];

		HeaderWriter5 header = new HeaderWriter5(source);

		int start = header.write(data);

		System.arraycopy(source.guid, 0, data, start, 16);
	}
}
