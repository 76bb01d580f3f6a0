package app.layout2;

import app.core.CalendarDate;

/**
 * The ids of one comment as the extended comment parts keep them: the paragraph id of its last
 * paragraph, the durable id that survives edits, and from the extensible part the UTC date and
 * whether it is an intelligent placeholder.
 */
final class OffsetCell {
	private final int paraId;
	private final int durableId;
	private CalendarDate date = CalendarDate.EMPTY;
	private boolean intelligent;

	OffsetCell(int paraId, int durableId) {
		this.paraId = paraId;
		this.durableId = durableId;
	}

	final int getParaId() {
		return this.paraId;
	}

	final int getDurableId() {
		return this.durableId;
	}

	/**
	 * The dateUtc of the comment; EMPTY when the part gives none.
	 */
	final CalendarDate getDate() {
		return this.date;
	}

	final void setDate(CalendarDate date) {
		this.date = date;
	}

	final boolean isIntelligent() {
		return this.intelligent;
	}

	final void setIntelligent(boolean intelligent) {
		this.intelligent = intelligent;
	}
}
