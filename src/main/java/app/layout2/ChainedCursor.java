/*
 * Steps through a paragraph's group layer and its following siblings. requiresFallback moves to
 * the next sibling and reports whether one exists. A null layer counts as suppressed and also as
 * available.
 */
package app.layout2;

final class ChainedCursor extends LayoutStrategy {
	ChainedCursor(Paragraph paragraph) {
		super(paragraph);
		layoutPart = (GroupLayer)paragraph.getLayoutPart();
	}

	@Override
	protected final boolean isSuppressed() {
		return layoutPart == null;
	}

	@Override
	protected final boolean isAvailable() {
		return isSuppressed() || !((GroupLayer)layoutPart).isInactive();
	}

	@Override
	final boolean requiresFallback() {
		// Advancing happens only while a layer is present, so a null layer never dereferences and
		// keeps returning false.
		if (!isSuppressed())
			layoutPart = layoutPart.getNextSibling();

		return !isSuppressed();
	}
}
