package app.font.cff;

import app.layout.ByteStream;
import app.layout.ByteBuffer2;

/**
 * A PDF stream filter: it names itself for the /Filter entry, may give decode parameters, and
 * turns the raw bytes into the stream data.
 */
public abstract class StreamFilter {

	protected abstract String getFilterName();

	/**
	 * Parameters for /DecodeParms, or null when the filter needs none.
	 */
	protected abstract FilterParams createParams(ByteStream source);

	public abstract ByteBuffer2 applyFilter(ByteBuffer2 data);

	/**
	 * Writes the /Filter entry and, when there are parameters, the /DecodeParms entry.
	 */
	public void writeEntries(PdfOutput out, ByteStream source) {
		out.writeNameEntry("/Filter", "/" + this.getFilterName());
		FilterParams params = this.createParams(source);
		if (params != null) {
			out.writeKey("/DecodeParms");
			params.writeTo(out);
		}
	}
}
