/*
 * Span bound to a Section2 context, whose SDT type sorts it into a category. It links to a partner
 * Operand to compare and advance paired counters.
 */
package app.layout2;

class Operand extends BaseLayout {

	private Section2 context;

	private Operand parent3;

	private int kind;

	private int count;

	Operand(Section2 context) {
		this.context = context;
	}

	/**
	 * Maps 11 and 12 to 0, 13 to 1, and 4 and 5 to 2. Any other code gives 255, which isValid
	 * treats as invalid.
	 */
	private static int classify(int code) {
		switch (code) {
		case 11:
		case 12:
			return 0;
		case 13:
			return 1;
		case 4:
		case 5:
			return 2;
		default:
			return 255;
		}
	}

	@Override
	final boolean computeMetric() {

		return getCategory() == 1 && getContext3().isChecked();
	}

	final boolean isMatchingParent() {

		if (kind == 2)
			return getNextLink() == parent3;

		if (kind == 3)
			return getPrevLink() == parent3;

		return false;
	}

	final Section2 getContext3() {
		return context;
	}

	@Override
	final Span getParentSpanCopy() {
		Operand copy = new Operand(getContext3());
		copy.setKind(kind);
		copyLayoutTo(copy);
		return copy;
	}

	final int getCategory() {
		return classify(getContext3().getSdtType());
	}

	/**
	 * With kind 3 the partner's count grows once this count reaches it, and with kind 2 only once
	 * this count exceeds it; otherwise this count grows. For example, kind 2 with both counts at 3
	 * is not last, so this count becomes 4.
	 */
	final boolean advanceCount() {
		boolean atLast = kind == 3 && count >= parent3.count || kind == 2
				&& count > parent3.count;
		if (atLast)
			parent3.count++;
		else
			count++;
		return atLast;
	}

	final boolean isValid() {
		return getCategory() != 255;
	}

	final void setKind(int kind) {
		this.kind = kind;
	}

	@Override
	final boolean isHidden() {
		return true;
	}

	@Override
	final int getExtraSpacing() {
		return kind;
	}

	@Override
	final void linkSpan(Span span) {
		parent3 = (Operand) span;
	}

	@Override
	final Span getOwnerSpan() {
		return parent3;
	}
}
