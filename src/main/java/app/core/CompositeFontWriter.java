/*
 * Builds the embedded font program for a composite font. The constructor picks a subset table and
 * a matching font-file stream from the face's outline kind and the document's PDF/A settings. The
 * overridden hooks then work on that subset: fill and apply store and update entries by id, and
 * isValid asks whether an id is present. writeTo emits the font-file reference, and readFrom emits
 * the /FirstChar, /LastChar and /Widths entries.
 */
package app.core;

/*
 * CID 글꼴을 기록하는 클래스입니다.
 * */
public final class CompositeFontWriter extends AbstractPatternPrinter
{
	// region Fields
	private IndexCache subset;
	/**
	 * Stream that carries the font program. Its kind is chosen in the same branch that chose the
	 * subset, so the two always describe one format.
	 */
	private ResourceElement fontFile;
	// endregion

	// region Public Constructors
	CompositeFontWriter(FontProgram face, PdfDocument document) 
	{
		super(face);
		// There are three cases. Non-CFF faces get a TrueType stream. Non-fallback CFF faces get
		// an OpenType or bare CFF stream. Fallback CFF faces always get a bare /CIDFontType0C
		// stream with a CffSubset.
		if (!face.isCff())
		{
			// truetype
			this.subset = new IntegerTable(loadFontFile(face, document, false));
			this.fontFile = new TrueTypeFontStream(document, ((IntegerTable) this.subset));
		}
		else
		{
			if (!face.isFallback())
			{
				// /OpenType font files need PDF 1.6; PDF/A-1 (based on PDF 1.4) forbids them.
				boolean canWriteOpenType = !(document.getPdfAInfo().isPdfA() && "1".equals(document.getPdfAInfo().getPart()));
				this.subset = new IntegerTable(loadFontFile(face, document, !canWriteOpenType));
				this.fontFile = new FontFile3Stream(document, canWriteOpenType ? "/OpenType" : "/CIDFontType0C", ((IntegerTable) this.subset));
			}
			else
			{
				this.subset = new CffSubset(loadFontFile(face, document, true));
				this.fontFile = new FontFile3Stream(document, "/CIDFontType0C", ((CffSubset) this.subset));
			}
		}
		// Reindexing runs before the two fixed entries are added, so they are added to the already
		// reindexed subset.
		this.subset.reindexAll();
		this.subset.addEntry(65);
		this.subset.addEntry(32);
	}
	// endregion

	// region Private Methods
	private static FontResources loadFontFile(FontProgram typeface, PdfDocument document, boolean permanentSubset) {
		// A permanent subset of a CFF face is written as bare CFF, which the CFF builder makes.
		return typeface.createPathBuilder(typeface.isCff() && permanentSubset, permanentSubset, false);
	}
	// endregion

	// region Protected Methods
	@Override
	final boolean isActive() {
		return true;
	}
	@Override
	final void writeTo(PdfWriter fontWriter) {
		fontWriter.writeEntry(this.fontFile.getName(), this.fontFile.getReference());
	}
	@Override
	final void readFrom(PdfWriter fontWriter)
	{
		// The range starts at the encoding's own bounds and can only widen. A mapped key whose
		// byte falls below minCode lowers firstChar, and one above maxCode raises lastChar.
		int firstChar = WinAnsiEncoding.minCode();
		int lastChar = WinAnsiEncoding.maxCode();
		SparseArray<Integer> keys = this.subset.getValues();
		for (int i = 0; i < keys.size(); i++)
		{
			int key = keys.keyAt(i);
			if (WinAnsiEncoding.isMappableCode(key))
			{
				// Masking turns the signed byte into 0 to 255, so a byte of -1 counts as 255.
				int newToOld = (WinAnsiEncoding.toByte(key) & 0xFF);
				if (firstChar > newToOld)
				{
					firstChar = newToOld;
				}
				if (lastChar < newToOld)
				{
					lastChar = newToOld;
				}
			}
		}
		fontWriter.writeNumberEntry("/FirstChar", firstChar);
		fontWriter.writeNumberEntry("/LastChar", lastChar);
		// /Widths is built from the same two bounds just written, so all three entries describe
		// one code range.
		fontWriter.writeEntry("/Widths", formatRange(firstChar, lastChar));
	}
	@Override
	protected final boolean isValid(int id) {
		// An id is valid only when it is already a key in the subset's values map.
		return this.subset.getValues().containsKey(id);
	}
	@Override
	final void fill(int id, int[] content) {
		this.subset.putEntry(id, content);
	}
	@Override
	final void apply(int id, int key) {
		this.subset.updateEntry(id, key);
	}
	// endregion

	// region Getter/Setter(s)
	final IndexCache getSubset() {
		return this.subset;
	}
	final ResourceElement getFontFile() {
		return this.fontFile;
	}
	// endregion
}
