/*
 * Resolves a level from 1 to 9 out of a style's paragraph property 1110, or a box's property
 * 0x500, within a page range. The value -1 means no level.
 */
package app.layout2;

final class OrientationResolver {

	private LayoutInfo source;

	OrientationResolver(LayoutInfo source) {
		this.source = source;
	}

	static int resolveFirst(StyledBox item) {
		// A missing property defaults to 1, which maps to level 2.
		int start = (Integer) item.getPropertyOrDefault(0x500, 1);
		return mapIndex(start);
	}

	final int resolveDefault(StyledBox box) {
		ElementNode cell = box.getOrCreateStyle(1);
		// When the source is locked or dirty and not read-only, the style is not read and the
		// result is -1.
		boolean override = source.isLocked() || source.isDirty();
		if (source.isReadOnly() || !override) {
			return resolveFromCell(box, cell, source.getBorderStyle());
		}
		return -1;
	}

	/** The level of a text run of box: through the run's character style, as resolveWithTable. */
	final int resolveForSheet(TextRun2 run, StyledBox box) {
		StyleCollection styles = run.getDocument().getStyleCollection();
		ElementNode found = styles.findStyleByStyleId(styles.getStyleOrDefault(run.getRunPr().getStyleId(), 10).getStyleId(), false);
		if (found != null) {
			return resolveFromCell(box, found, source.getBorderStyle());
		}
		return -1;
	}

	final int resolveWithTable(LayoutNode9 row, PageRange range, StyledBox style) {
		RunSource tableStyle = row.getChild();
		StyleCollection styles = row.getLayout().getStyleCollection();
		ElementNode found = styles.findStyleByStyleId(styles.getStyleOrDefault(tableStyle.getStyleId(), 10).getStyleId(), false);
		if (found != null) {
			return resolveFromCell(style, found, range);
		}
		return -1;
	}

	/**
	 * A cell without a target gives -1. A mapped level outside the range is only rescued through
	 * source.resolve when the source is hidden.
	 */
	private int resolveFromCell(StyledBox box, ElementNode cell, PageRange range) {
		if (cell.getTarget() == null) {
			return -1;
		}
		int code = (Integer) cell.getParagraphProps().getOrDefault(1110);
		int seek = mapIndex(code);
		if (range.contains(seek)) {
			return seek;
		}
		if (source.isHidden()) {
			return source.resolve(box, cell);
		}
		return -1;
	}

	/**
	 * Codes 0 through 8 map to 1 through 9, and any other code gives -1.
	 */
	private static int mapIndex(int start) {
		switch (start) {
		case 0:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
			return 7;
		case 7:
			return 8;
		case 8:
			return 9;
		}
		return -1;
	}

}
