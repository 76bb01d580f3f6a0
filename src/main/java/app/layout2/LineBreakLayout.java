package app.layout2;

final class LineBreakLayout extends PairRule {
	public LineBreakLayout(InlineDelimiterParser parser, int position) {
		super(parser, position);
	}

	@Override
	final int getKindCode() {
		return 1;
	}

	/**
	 * An underscore run between two letters or digits (inside a word) is never valid, whatever the
	 * parent check returns.
	 */
	@Override
	final boolean isValid() {
		if (this.isSplitBoundary()) {
			return false;
		} else {
			boolean valid = super.isValid();
			return valid;
		}
	}
}
