/*
 * Registers under the name DCTDecode, builds no parameters, and returns its input buffer
 * unchanged.
 */
package app.font.cff;

import app.layout.ByteBuffer2;
import app.layout.ByteStream;

public class DctDecodeFilter extends StreamFilter {
	@Override
	protected String getFilterName() {
		return "DCTDecode";
	}

	@Override
	protected FilterParams createParams(ByteStream ByteStream) {
		return null;
	}

	@Override
	public ByteBuffer2 applyFilter(ByteBuffer2 ByteBuffer2) {
		return ByteBuffer2;
	}
}
