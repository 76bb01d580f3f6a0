/*
 * Describes the WOFF font format by MIME type, extension and name, and encodes by letting the font
 * resources write into an in-memory buffer.
 */
package app.core;

final class WoffFontFormat extends FontFormat {

	@Override
	final String getMimeType() {
		return "x-font-woff";
	}

	@Override
	final String getExtension() {
		return "woff";
	}

	@Override
	final String getFormatName() {
		return "woff";
	}

	@Override
	final byte[] encode(FontResources fontSource) {
		byte[] data;

		Buffer2 buffer = new Buffer2();
		try {
			fontSource.writeTo(buffer);
			data = buffer.toByteArray();
		} finally {
			// The buffer is closed even if writeTo throws, and its bytes are taken before it is
			// closed.
			buffer.close();
		}

		return data;
	}
}
