/*
 * Supplies hook implementations for ElementHandlerBase and passes all collaborators straight to
 * the base. createMetrics builds a Footnote for the given subtype, pushes it as the reader's
 * current context and returns it. onKeyword always returns false, onElementEnd reads a table, and
 * createComment reads a paragraph from the token.
 */
package app.layout2;

final class FieldFactory2 extends ElementHandlerBase {

	FieldFactory2(ElementVisitor2 visitor,NodeVisitor3 tagged,
			SetOfValue setOf,UnsupportedElementHandler handler,
			FieldResultInserter inserter,ElementProcessor sequence,
			VmlShapeParser background) {
		super(visitor,tagged,setOf,handler,inserter,sequence,background);
	}

	@Override
	protected final Footnote createMetrics(ScoreLayoutBase reader,int fieldType,
			int subtype, RunSource token) {
		Footnote footnote = new Footnote(reader.getStyles(),subtype,true,null,token);
		RenderServices.getMeasureRegistry();
		reader.pushContext(footnote);
		return footnote;
	}

	@Override
	protected final boolean onKeyword(String tag,
			ScoreLayoutBase reader,RunSource token) {
		return false;
	}

	@Override
	protected final void onElementEnd(ScoreLayoutBase reader) {
		TableReader.readTable(reader);
	}

	@Override
	protected final Comment createComment(
			ScoreLayoutBase reader,RunSource token) {
		return WordMarkupReader.readParagraph(token,reader);
	}

}
