package app.font.cff;

/**
 * Descriptor of an embedded font. A subset gets the usual six-letter tag before its name, made
 * from the font index so that each subset of a document has its own.
 */
public class KeyValue extends FontDescriptor {
	private final boolean subset;

	public KeyValue(Encryptor document, Grid font, int flags, int fontIndex, boolean subset) {
		super(document, font, flags, fontIndex);
		this.subset = subset;
	}

	@Override
	protected String rawName() {
		if (!this.subset) {
			return this.escapedName();
		}
		// Index 0 gives "AAAAAA+", 1 gives "AAAAAB+", and so on in base 26.
		char[] tag = new char[6];
		int value = this.getFontIndex();
		for (int i = 5; i >= 0; i--) {
			tag[i] = (char) ('A' + value % 26);
			value /= 26;
		}
		return new String(tag) + "+" + this.escapedName();
	}

	@Override
	public boolean isEmbedded() {
		return true;
	}

	@Override
	public void writeTo(PdfOutput out) {
		this.writeDictionary(out);
	}
}
