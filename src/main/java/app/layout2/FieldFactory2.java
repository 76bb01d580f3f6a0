package app.layout2;

final class FieldFactory2 extends FieldFactoryBase {

	FieldFactory2(ElementVisitor2 visitor,TaggedBase tagged,
			SetOfValue setOf,UnsupportedElementHandler handler,
			FieldResultInserter inserter,Asn1Sequence sequence,
			BackgroundSource background) {
		super(visitor,tagged,setOf,handler,inserter,sequence,background);
	}

	@Override
	protected final Footnote createField(ScoreLayoutBase reader,int fieldType,
			int subtype, RunSource token) {
		// fieldType is not used. The new footnote becomes the reader's current context before it
		// is returned.
		Footnote footnote = new Footnote(reader.getStyles(),subtype,true,null,token);
		RenderServices.getMeasureRegistry();
		reader.pushContext(footnote);
		return footnote;
	}

	@Override
	protected final boolean supportsTag(String tag,
			ScoreLayoutBase reader,RunSource token) {
		// No tag is supported by this factory.
		return false;
	}

	@Override
	protected final void applyPending(ScoreLayoutBase reader) {
		TableReader.readTable(reader);
	}

	@Override
	protected final Comment resolveResult(
			ScoreLayoutBase reader,RunSource token) {
		return WordMarkupReader.readParagraph(token,reader);
	}

}
