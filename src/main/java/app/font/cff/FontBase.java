package app.font.cff;

/**
 * Descriptor of a font that is not embedded: the reader supplies the font by name.
 */
public class FontBase extends FontDescriptor {

	public FontBase(Encryptor document, Grid font, int flags, int fontIndex) {
		super(document, font, flags, fontIndex);
	}

	@Override
	protected String rawName() {
		return this.escapedName();
	}

	@Override
	public boolean isEmbedded() {
		return false;
	}

	@Override
	public void writeTo(PdfOutput out) {
		this.writeDictionary(out);
	}
}
