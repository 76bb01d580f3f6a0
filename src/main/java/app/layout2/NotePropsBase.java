/*
 * Writes the footnote or endnote properties element (w:footnotePr or w:endnotePr) for one property
 * set, and writes nothing when the set carries no overrides. write must run first on each call: it
 * computes the property keys for the note kind and reloads the separator paragraphs, and only then
 * are hasOverrides and writeProps consulted. Subclasses supply how a separator paragraph is
 * written and how a number-format id becomes text.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class NotePropsBase {

	private WriteContext context;
	private SingleNodeHolder firstSeparator;
	private SingleNodeHolder secondSeparator;
	private SingleNodeHolder thirdSeparator;
	/**
	 * Selects the note kind; a value of 1 means endnote, and any other value is handled as
	 * footnote.
	 */
	private int kind;
	private int pos;
	private int numFmtId, numStart;
	private int numRestart;
	/**
	 * When true, and only for fragment output, the three separator paragraphs are taken from the
	 * document's state map.
	 */
	private boolean withDefaults;

	protected NotePropsBase(int kind, boolean withDefaults,
			WriteContext context) {
		this.kind = kind;
		this.withDefaults = withDefaults;
		this.context = context;
	}

	private boolean hasOverrides(PropertySet4 props) {
		// Any separator or non-default number format, start or restart forces output. The position
		// counts only if it is non-default and also formats to a non-empty string.
		return (this.firstSeparator != null || this.secondSeparator != null
				|| this.thirdSeparator != null
				|| (!props.isDefault(this.pos) && StringUtils3
						.isNotEmpty(this.positionString(props)))
				|| !props.isDefault(this.numFmtId)
				|| !props.isDefault(this.numStart) || !props
					.isDefault(this.numRestart));
	}

	private String positionString(PropertySet4 props) {
		// Both converters receive the local position value and whether the output is package
		// format, and they differ only in note kind.
		return isEndnote()
				? ValueConverter2.formatNoteEnd((Integer)props.getLocal(this.pos),
						this.context.isPackageFormat())
				: ValueConverter2.formatBeneath((Integer)props.getLocal(this.pos),
						this.context.isPackageFormat());
	}

	private void writeProps(PropertySet4 props) {
		PropertyWriter w = this.context.getWriter();
		w.startElement(isEndnote() ? "w:endnotePr" : "w:footnotePr");
		// Children are emitted in the fixed order pos, numFmt, numStart, numRestart, then the
		// three separators. Default values are skipped.
		if (!props.isDefault(this.pos)) {
			w.writeValIfNotBlank("w:pos", this.positionString(props));
		}
		if (!props.isDefault(this.numFmtId)) {
			w.writeValIfNotBlank("w:numFmt",
					this.formatNumberFormat((Integer) props.getLocal(this.numFmtId)));
		}
		if (!props.isDefault(this.numStart)) {
			w.writeValueObject("w:numStart",
					(Integer) props.getLocal(this.numStart));
		}
		if (!props.isDefault(this.numRestart)) {
			w.writeValIfNotBlank(
					"w:numRestart",
					ValueConverter2.formatEachScope((Integer) props.getLocal(this.numRestart),
							this.context.isPackageFormat()));
		}
		this.writeSeparator(this.firstSeparator);
		this.writeSeparator(this.secondSeparator);
		this.writeSeparator(this.thirdSeparator);
		w.endElement();
	}

	protected abstract void writeSeparator(SingleNodeHolder paragraph);

	protected abstract String formatNumberFormat(int id);

	private void initSeparators(boolean asFragment) {
		// Cleared on every write, so separators from a previous fragment call never leak into a
		// later non-fragment call.
		firstSeparator = null;
		secondSeparator = null;
		thirdSeparator = null;
		if (asFragment && this.withDefaults) {
			ElementMap2 inst = this.context.getDocument().getStateMap();
			// Footnotes use state-map slots 0, 1 and 2; endnotes use slots 3, 4 and 5.
			this.firstSeparator = inst.getElement(isEndnote() ? 0x3 : 0x0);
			this.secondSeparator = inst.getElement(isEndnote() ? 0x4 : 0x1);
			this.thirdSeparator = inst.getElement(isEndnote() ? 0x5 : 0x2);
		}
	}

	private void computeIds() {
		// Endnote keys are the footnote keys shifted by 100: footnote pos 2500, numFmt 2530,
		// numStart 2520, numRestart 2510 become 2600, 2630, 2620 and 2610.
		int add = this.isEndnote() ? 100 : 0;
		this.pos = add + 2500;
		this.numFmtId = add + 2530;
		this.numStart = add + 2520;
		this.numRestart = add + 2510;
	}

	final void write(PropertySet4 props, boolean asFragment) {
		this.computeIds();
		this.initSeparators(asFragment);
		if (this.hasOverrides(props)) {
			this.writeProps(props);
		}
	}

	protected final boolean isEndnote() {
		return this.kind == 0x1;
	}

	protected final boolean isWithDefaults() {
		return this.withDefaults;
	}

}
