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
	 * A rule at the end of input is never valid, whatever the parent check returns.
	 */
	@Override
	final boolean isValid() {
		if (this.isAtEnd()) {
			return false;
		} else {
			boolean valid = super.isValid();
			return valid;
		}
	}
}
