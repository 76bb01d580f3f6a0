/*
 * Picks a fragment exporter by format code: 50 and 70 each have one, and any other code throws.
 */
package app.layout2;

final class ExporterFactory {

	static Formatter2 createExporter(int format) {
		switch (format) {
		case 50:
			return new DocumentStringConverter();
		case 70:
			return new ReadableFormatter();
		default:
			throw new IllegalStateException("Exporting fragments of a document in this format is not supported.");
		}
	}

}
