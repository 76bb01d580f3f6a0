/*
 * Reads MOBI records for a content reader. Resources whose names are numbers are looked up by
 * 1-based record number. Text records are decoded in the header's encoding, rewritten by a
 * FilePosMatcher and loaded through an HtmlImporter. Headers of version 8 or later are rejected.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteList;
import app.core.ByteSink2;
import app.layout2.NumberFormatHelper;

final class MobiReader extends MobiContentReader implements SizeMeasurer
{
	MobiReader(ByteSink2 input, Document document)
	{
		super(input, document);
	}

	/**
	 * A name that parses to 0 maps to -1, so measure treats it as having no record.
	 */
	private static int parseIndex(String uri)
	{
		int ind = NumberFormatHelper.parseIntTrim(uri);
		if (ind != 0)
		{
			return ind;
		}
		return -1;
	}

	@Override
	public final int measure(BinaryBlob3 blob)
	{
		if (NumberFormatHelper.isAllDigits(blob.getName()))
		{
			int ind = parseIndex(blob.getName());
			if (ind > 0)
			{
				ind--;
				byte[] data = readRecord(ind);
				if (data != null)
				{
					blob.setData(data);
					return 2;
				}
			}
		}
		blob.setData(null);
		return 2;
	}

	@Override
	protected final byte[] readRecord(int index)
	{
		// The header maps the record index to an offset, and the index reader must accept that
		// offset before any bytes are read.
		int offset = getHeader().getRowIndex(index);

		if (getIndexReader().isValidIndex(offset))
		{
			return getIndexReader().readRecordBytes(getRecordSource(), offset);
		}
		return null;
	}

	@Override
	protected final void consumeText(byte[] content)
	{
		String text = getHeader().getChartType().decodeBytes(content);

		PatternReplacer mm = new FilePosMatcher(getHeader().getChartType());
		mm.register(text);
		String ret = mm.render(new ByteList(content), 0);

		ResourceLoader3 imgl = new ResourceLoader3(this, getContext().getExporterValue());

		RenderFlags rfs = new RenderFlags();
		rfs.trimmed = true;

		HtmlImporter hcis = new HtmlImporter(rfs, 50, imgl);

		// The rendered text is encoded back with the same chart type, and the buffer is closed
		// even when loading throws.
		Buffer2 mirror = new Buffer2(getHeader().getChartType().encode(ret));
		try
		{
			hcis.loadDocument(mirror, getHeader().getChartType(), getContext());
		}
		finally
		{
			mirror.close();
		}
	}

	@Override
	protected final void readRecordTable()
	{
		if (getHeader().getVersion() >= 8)
		{
			throw new IllegalStateException("MOBI reader doesn't support newer AZW3 documents.");
		}
	}
}
