/*
 * Copies run formatting from a scanned source onto target text while walking both in step by
 * line-break positions. processLoop advances the scanner and this iterator together. At hyphen
 * breaks it applies properties to the previous marker and resumes; at spaces it copies the pending
 * nodes' rows and cells; otherwise it flushes collected text. Flushed text goes into pending runs
 * inserted before the current run. Every run that was current and then switched away is recorded
 * and removed at the end.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import java.util.ArrayList;
import java.util.Iterator;

final class TextRunBuilder4 extends LineBreakIterator {
	/**
	 * Keys on which the pending run's properties must match the source token for text to keep
	 * flowing into the same pending run.
	 */
	private static int[] SPECIAL_TAGS;
	/**
	 * While set, character callbacks, onTextStart and onEnd do nothing. suspend resets state
	 * first, and resume re-appends the character at the current position.
	 */
	private boolean suspended;
	private StyledBox target;
	/**
	 * Run inserted before the current run to receive flushed text; flushOut writes outBuffer into
	 * it.
	 */
	private TextRun2 pendingRun;
	private TextRun2 currentRun;
	private TextRun2 candidateRun;
	/**
	 * Characters not yet flushed. markBuffer collects break characters and becomes textBuffer at
	 * the next text start; outBuffer gathers text for the pending run.
	 */
	private StringBuilder textBuffer;
	private StringBuilder markBuffer;
	private StringBuilder outBuffer;
	private ArrayList<TextRun2> runs;
	private TokenScanner2 scanner;

	/**
	 * Returns false without effect when run is already current. Otherwise the old run is recorded
	 * for removal. When the style ids differ, or only one of the two sits under a type-28 parent,
	 * text is flushed while the old run is still current, so it keeps that run's formatting.
	 */
	private boolean switchRun(final TextRun2 run) {
		final TextRun2 previous = this.currentRun;
		if (previous == run) {
			return false;
		}
		if (this.currentRun != null) {
			Lists.addAndGetIndex(this.runs, this.currentRun);
		}
		if (this.currentRun != null && run != null) {
			if (this.currentRun.getRunProps().getStyleId() != run.getRunProps().getStyleId()
					|| differsInFormat(this.currentRun, run)) {
				this.flushText(this.scanner.getSavedToken(), true);
			}
		}
		this.currentRun = run;
		return true;
	}

	private static void copyChildren(final DocumentContext3 target, final DocumentContext3 source) {
		// The target's properties become a stripped copy of the source's.
		target.getProperties().clear();
		copyNode(source.getProperties(), true).copyAllTo(target.getProperties());
		// Target rows are paired with source rows. When the source runs out, its last row is
		// reused; when the source is empty, copying stops.
		final Iterator sourceCells = source.getRows().iterator();
		final Iterator<LayoutNode> targetCells = target.getRows().iterator();
		LayoutNode sourceCell = null;
		while (targetCells.hasNext()) {
			final LayoutNode targetCell = targetCells.next();
			if (sourceCells.hasNext()) {
				sourceCell = (LayoutNode) sourceCells.next();
			} else if (sourceCell == null) {
				return;
			}
			copyCell(targetCell, sourceCell);
		}
	}

	private static void copyRun(final PropertyElement target, final PropertyElement source) {
		target.setProperties(copyNode(source.getProperties(), true));
		// Copies the run's properties, then runs a nested builder over the target's children
		// against a scanner over the source's. The end marker is passed only when the target has
		// more than one child.
		copy(new NodeRange(target.getFirstChild(), target.getLastChild()),
				(StyledBox) target.getFirstChild(),
				(StyledBox) target.getLastChild(),
				new TokenScanner2(
						new NodeRange(source.getFirstChild(), source.getLastChild()), (StyledBox) source.getFirstChild()),
				target.getFirstChild() != target.getLastChild() ? (StyledBox) source.getLastChild() : null);
	}

	private static void copyCell(final LayoutNode target, final LayoutNode source) {
		target.setData(copyNode(source.getData(), true));
		final Iterator<PropertyElement> targetStyles = target.getStyles().iterator();
		final Iterator<PropertyElement> sourceStyles = source.getStyles().iterator();
		// Styles are paired by position, and copying stops at the shorter list.
		while (targetStyles.hasNext() && sourceStyles.hasNext()) {
			copyRun(targetStyles.next(), sourceStyles.next());
		}
	}

	@Override
	protected final void onTextStart() {
		if (this.suspended) {
			return;
		}
		// Commits the candidate run and drops unflushed text. The swap then turns the break
		// characters in markBuffer into pending text and reuses the emptied buffer for marks.
		this.switchRun(this.candidateRun);
		this.candidateRun = null;
		this.clearTextBuffer();
		final StringBuilder textBuffer = this.textBuffer;
		this.textBuffer = this.markBuffer;
		this.markBuffer = textBuffer;
	}

	private void flushText(final RunSource source, final boolean finish) {
		// A new pending run is needed when none exists, when its properties differ from the source
		// on SPECIAL_TAGS, or when its parent differs in format from the current run. The old one
		// is written out first, and no run is created when no text is buffered.
		if (this.pendingRun == null || !this.pendingRun.getRunProps().matches(source, TextRunBuilder4.SPECIAL_TAGS)
				|| differsInFormat(this.pendingRun, this.currentRun)) {
			this.flushOut();
			if (this.textBuffer.length() == 0) {
				this.pendingRun = null;
				return;
			}
			// The new run gets a stripped copy of the source with key 265 copied from the current
			// run. A type-28 parent gets the same treatment for its run properties.
			this.pendingRun = new TextRun2(this.currentRun.getDocument(), "",
					appendCopy(source, this.currentRun.getRunProps(), true));
			this.currentRun.getParentNode().insertBefore(this.pendingRun, this.currentRun);
			if (this.currentRun.getParentNode().getNodeType() == 28) {
				final Section2 section = (Section2) this.currentRun.getParentNode();
				section.setRunProperties(appendCopy(source, section.getRunProperties(), true));
			}
		}
		if (this.textBuffer.length() != 0) {
			StringBuilders.appendObject(this.outBuffer, this.textBuffer);
			this.clearTextBuffer();
		}
		// Buffered text reaches the pending run only on finish or at a box end.
		if (finish || this.isBoxEnd()) {
			this.flushOut();
			this.pendingRun = null;
		}
	}

	@Override
	protected final void onEnd() {
		if (this.suspended) {
			return;
		}
		this.flushText(this.scanner.getSavedToken(), true);
	}

	private void resume() {
		if (!this.suspended) {
			return;
		}
		this.appendPending();
		this.suspended = false;
	}

	private void suspend() {
		if (this.suspended) {
			return;
		}
		// State is reset before suspending, so pending text is written out and the current run is
		// recorded.
		this.reset();
		this.suspended = true;
	}

	private void finishRuns() {
		for (final TextRun2 run : this.runs) {
			run.remove();
		}
	}

	private void clearTextBuffer() {
		this.textBuffer.setLength(0);
	}

	private void appendPending() {
		if (this.isTextNode()) {
			this.appendChar(this.getCurrentText().getText().charAt(this.getPosition()));
		}
	}

	private void trimRun() {
		if (this.currentRun == null) {
			return;
		}
		// Keeps the text from the current position to the end, since the second argument works out
		// to the text length; e.g. "abcdef" at position 2 keeps "cdef".
		this.currentRun.setText(this.currentRun.getText().substring(this.getPosition(),
				this.getPosition() + (this.currentRun.getText().length() - this.getPosition())));
	}

	private void flushOut() {
		if (this.pendingRun == null) {
			return;
		}
		this.pendingRun.setText(this.outBuffer.toString());
		this.outBuffer.setLength(0);
	}

	private void reset() {
		// When the candidate is already current, switchRun does nothing and the current run is
		// trimmed instead.
		if (!this.switchRun(this.candidateRun)) {
			this.trimRun();
		}
		this.currentRun = null;
		this.candidateRun = null;
		this.flushOut();
		this.pendingRun = null;
		this.clearTextBuffer();
		this.markBuffer.setLength(0);
	}

	/**
	 * Steps the scanner, then this iterator, returning false if either runs out. If either stops
	 * at a space, the scanner marker's properties are applied, building is suspended, and both are
	 * drained to a space. The result is true only if both reach one.
	 */
	private boolean advance2() {
		if (!this.scanner.nextBreak()) {
			return false;
		}
		if (!this.nextBreak()) {
			return false;
		}
		if (this.scanner.isAtSpace() || this.isAtSpace()) {
			this.applyResult(
					(this.scanner.getPreviousMarker() != null) ? this.scanner.getPreviousMarker() : this.scanner.getCurrentMarker());
			this.suspend();
			return drain(this.scanner) && drain(this);
		}
		return true;
	}

	private void appendChar(final char c) {
		this.markBuffer.append(c);
		this.candidateRun = this.getCurrentText();
	}

	/**
	 * A finished iterator counts only if it stopped at a space. Otherwise it advances to the next
	 * space and fails if breaks run out first.
	 */
	private static boolean drain(final LineBreakIterator iterator) {
		if (iterator.isDone()) {
			return iterator.isAtSpace();
		}
		while (!iterator.isAtSpace()) {
			if (!iterator.nextBreak()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deep-clones the node and, with strip, deletes keys 12 and 14 from the clone.
	 */
	private static <T extends CellProperties> T copyNode(final T node, final boolean strip) {
		final CellProperties copy = (CellProperties) node.deepClone();
		if (strip) {
			copy.delete(12);
			copy.delete(14);
		}
		return (T) copy;
	}

	private static RunSource appendCopy(final RunSource source, final RunSource destination, final boolean strip) {
		final RunSource copy = copyNode(source, strip);
		destination.copyKey(copy, 265);
		return copy;
	}

	/**
	 * Either part is skipped when null; the style properties are replaced by a copy of source that
	 * also carries key 265 from the run's current ones.
	 */
	private static void applyRunProperties(final StyledBox run, final DocumentProperties props, final RunSource source) {
		if (props != null) {
			run.setProps(copyNode(props, false));
		}
		if (source != null) {
			run.setStyleProps(appendCopy(source, run.getStyleProps(), false));
		}
	}

	private void applyResult(final StyledBox run) {
		// Does nothing without a previous marker. Otherwise that marker gets run's properties
		// (none when run is null) and the scanner's saved token.
		if (this.getPreviousMarker() == null) {
			return;
		}
		applyRunProperties(this.getPreviousMarker(), (run != null) ? run.getProps() : null,
				this.scanner.getSavedToken());
	}

	private void processLoop(final StyledBox run) {
		while (this.advance2()) {
			if (this.isAtHyphen()) {
				this.applyResult(this.scanner.isAtHyphen() ? this.scanner.getPreviousMarker() : this.scanner.getCurrentMarker());
				this.resume();
				this.scanner.markPending();
			} else if (this.isAtSpace()) {
				copyChildren(this.getPendingNode(), this.scanner.getPendingNode());
			} else {
				if (!this.suspended) {
					this.flushText(this.scanner.getSavedToken(), false);
					if (!this.scanner.isAtHyphen()) {
						continue;
					}
					this.suspend();
					this.scanner.clearPending();
				}
			}
		}
		// After the walk, remaining text is written out, every recorded run is removed, and the
		// end properties go to the target.
		this.reset();
		this.finishRuns();
		if (run != null) {
			applyRunProperties(this.target, run.getProps(), run.getStyleProps());
		}
		// The current marker takes the scanner's marker properties only when it is not the target,
		// so the target's end properties stay as set.
		if (this.getCurrentMarker() != null && this.getCurrentMarker() != this.target && this.scanner.getCurrentMarker() != null) {
			applyRunProperties(this.getCurrentMarker(), this.scanner.getCurrentMarker().getProps(), null);
		}
	}

	private TextRunBuilder4(final Iterable<Node2> nodes, final StyledBox start, final StyledBox target,
			final TokenScanner2 scanner) {
		super(nodes, start);
		this.textBuffer = new StringBuilder();
		this.markBuffer = new StringBuilder();
		this.outBuffer = new StringBuilder();
		this.runs = new ArrayList<TextRun2>();
		this.target = target;
		this.scanner = scanner;
	}

	static void copy(Iterable<Node2> nodes, StyledBox start, StyledBox target, TokenScanner2 scanner, StyledBox end) {
		new TextRunBuilder4(nodes, start, target, scanner).processLoop(end);
	}

	@Override
	final boolean isDone() {
		return false;
	}

	/**
	 * True when the two nodes have different parents and at least one of those parents has node
	 * type 28.
	 */
	private static boolean differsInFormat(final Node2 first, final Node2 second) {
		return first.getParentNode() != second.getParentNode() && (first.getParentNode().getNodeType() == 28
				|| second.getParentNode().getNodeType() == 28);
	}

	static {
		TextRunBuilder4.SPECIAL_TAGS = new int[] { 30, 40, 265 };
	}

	@Override
	protected final void onBreakChar(final char c) {
		if (this.suspended) {
			return;
		}
		this.appendChar(c);
	}

	@Override
	protected final void onNonBreakChar(final char c) {
		if (this.suspended) {
			return;
		}
		// Non-break characters switch to their own run and go straight into textBuffer, while
		// break characters go to markBuffer through appendChar.
		this.switchRun(this.getCurrentText());
		this.textBuffer.append(c);
	}
}
