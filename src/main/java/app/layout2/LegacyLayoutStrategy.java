package app.layout2;

/**
 * The parts of a table row part laid out without the table's chained layout (see
 * LayoutStrategy.create): every cell part below the paragraph, in order, whether or not it is
 * active.
 */
final class LegacyLayoutStrategy extends LayoutStrategy {
	LegacyLayoutStrategy(Paragraph paragraph) {
		super(paragraph);
		layoutPart = paragraph.getLayoutPart();
	}

	@Override
	protected final boolean isSuppressed() {
		return layoutPart == null;
	}

	@Override
	protected final boolean isAvailable() {
		return true;
	}

	@Override
	final boolean requiresFallback() {
		// Steps to the next part and reports whether there is one; past the last it stays null.
		if (!isSuppressed())
			layoutPart = layoutPart.getNextSibling();

		return !isSuppressed();
	}
}
