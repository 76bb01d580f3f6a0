package app.font.cff;

/**
 * A font object of the PDF, written with the document resources and looked up by name.
 */
public abstract class FontProgram extends PdfObject {

	protected FontProgram(Encryptor document) {
		super(document);
	}
}
