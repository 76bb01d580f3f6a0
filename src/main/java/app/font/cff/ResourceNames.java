package app.font.cff;

/**
 * The resource dictionary of a page tree. Resource objects are named by a prefix for their type and
 * a running number, such as /F1 for the first font.
 */
public class ResourceNames extends PdfObject {

	public ResourceNames(Encryptor document) {
		super(document);
	}

	/**
	 * Type 1 is a font, 2 an image, 3 a pattern, 4 a graphics state and 5 a form.
	 */
	public static String prefixFor(int type) {
		switch (type) {
		case 1:
			return "F";
		case 2:
			return "Im";
		case 3:
			return "P";
		case 4:
			return "GS";
		case 5:
			return "Fm";
		default:
			return "R";
		}
	}

	@Override
	public void writeTo(PdfOutput out) {
		out.beginObject(this);
		out.beginDictionary();
		out.writeNameEntry("/ProcSet", "[/PDF /Text /ImageB /ImageC /ImageI]");
		out.endDictionary();
		out.endObject();
	}
}
