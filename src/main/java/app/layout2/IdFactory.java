/*
 * Hands out style and element names for an export pass from per-kind counters, with separate
 * paragraph, run and table sequences for content written while the context is in revision content.
 * Run and table names embed the current paragraph count, so nextParagraphName has to be called
 * before the names of that paragraph's runs. reset() zeroes every counter, and
 * resetTableRowRevisionCounter restarts only the revision table sequence.
 */
package app.layout2;

import app.core.StringUtils2;

final class IdFactory {
	private DocumentContext5 context;
	private int paragraphCounter;
	private int revisionParagraphCounter;
	private int tableRowRevisionCounter;
	private int tableCounter;
	private int revisionRunCounter;
	private int runCounter;
	private int frameCounter;
	private int drawingCounter;
	private int cellCounter;

	IdFactory(DocumentContext5 context) {
		this.context = context;
	}

	/**
	 * Each call advances one of two independent counters: two normal calls give "P1" then "P2",
	 * and a call in revision content gives "PR1" without touching the normal count.
	 */
	final String nextParagraphName() {
		if (this.context.isInRevisionContent()) {
			return StringUtils2.format("PR{0}",
					++this.revisionParagraphCounter);
		}

		return StringUtils2.format("P{0}", ++this.paragraphCounter);
	}

	final int getParagraphCounter() {
		return this.paragraphCounter;
	}

	final void resetTableCounter() {
		this.tableCounter = 0;
	}

	final void resetTableRowRevisionCounter() {
		this.tableRowRevisionCounter = 0;
	}

	final void reset() {
		this.paragraphCounter = 0;
		this.revisionParagraphCounter = 0;
		this.tableRowRevisionCounter = 0;
		this.tableCounter = 0;
		this.revisionRunCounter = 0;
		this.rubyCounter = 0;
		this.runCounter = 0;
		this.frameCounter = 0;
		this.drawingCounter = 0;
		this.cellCounter = 0;
	}

	/** The name of the next ruby style ("Rb1", "Rb2" ...). */
	final String nextRubyName() {
		return StringUtils2.format("Rb{0}", ++this.rubyCounter);
	}

	/**
	 * The text style of a note citation span: the next text style name, the one the styles pass
	 * gave the note (OdfStyleWriter.writeTextBoxStyle) at the same point of the same paragraph.
	 */
	final String getSpanStyleName() {
		return nextTableName();
	}

	/** The ruby styles named so far. */
	private int rubyCounter;

	final String nextCellName() {
		return StringUtils2.format("Cell{0}", ++this.cellCounter);
	}

	final String nextDrawingName() {
		return StringUtils2.format("DT{0}", ++this.drawingCounter);
	}

	/**
	 * Not counter-based: the number is the current section's one-based position in the document's
	 * section list.
	 */
	final String nextSectionName() {
		return StringUtils2.format("S{0}", 1 + this.context.getDocument().getSections()
				.indexOf(this.context.getCurrentSection()));
	}

	final String nextFrameName() {
		return StringUtils2.format("FR{0}", ++this.frameCounter);
	}

	/**
	 * The run counter does not restart with a new paragraph: after "P2", with three runs already
	 * named, the next normal run is "Ru2_4".
	 */
	final String nextRunName() {
		if (this.context.isInRevisionContent()) {
			this.revisionRunCounter += 1;
			return StringUtils2.format("RuR{0}_{1}",
					this.revisionParagraphCounter, this.revisionRunCounter);
		}

		this.runCounter += 1;
		return StringUtils2.format("Ru{0}_{1}", this.paragraphCounter,
				this.runCounter);
	}

	final String nextTableName() {
		if (this.context.isInRevisionContent()) {
			this.tableRowRevisionCounter += 1;
			return StringUtils2.format("TR{0}_{1}",
					this.revisionParagraphCounter, this.tableRowRevisionCounter);
		}

		this.tableCounter += 1;
		return StringUtils2.format("T{0}_{1}", this.paragraphCounter,
				this.tableCounter);
	}
}
