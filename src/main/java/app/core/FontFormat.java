package app.core;

/**
 * A format fonts are written in when they are embedded in web output (a CSS font-face source):
 * its MIME subtype, file extension and format name, and the encoder of a font's data.
 */
abstract class FontFormat {

	/** The MIME subtype of the format, as in {@code font/<subtype>} or {@code application/<subtype>}. */
	abstract String getMimeType();

	/** The file extension, without the dot. */
	abstract String getExtension();

	/** The name a CSS {@code format()} hint gives the format. */
	abstract String getFormatName();

	/** The font's data in this format. */
	abstract byte[] encode(FontResources fontSource);
}
