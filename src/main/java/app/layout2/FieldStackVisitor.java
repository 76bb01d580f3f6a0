/*
 * Walks a document and, for each StyledBox, applies the style on top of the style stack to the run
 * once and reports the run to a ListNumberTracker through startField. Style slots are pushed and
 * popped through onActionCode and onAction. Group and element nodes build an element stack that
 * holds back flushing, and flagged-shape markers pop it again. visitDocument runs a pass at depth
 * 0 and, only if that pass saw an inserted or deleted run, a second pass at depth 1 with a new
 * visitor.
 */
package app.layout2;

import app.core.ReverseStack;

final class FieldStackVisitor extends AbstractVisitor {
	private StateCache rootStyle;
	private boolean sawImage;
	private boolean pendingImage;
	private ReverseStack<StateCache> styleStack = new ReverseStack<StateCache>();
	/**
	 * One StateCache per priority index, all created in the constructor; slot 0 is rootStyle, and
	 * startField is told isRoot when the top of the stack is that very slot.
	 */
	private StateCache[] styleSlots = new StateCache[AbstractVisitor.defaultPriority];
	private ListNumberTracker writer;
	private ReverseStack<Frame> frameStack = new ReverseStack<Frame>();
	private int depth2;
	private ReverseStack<FieldNode2> elementStack = new ReverseStack<FieldNode2>();
	private Document document;
	private FieldStackVisitor(Document document, int depth) {
		this.depth2 = depth;
		this.document = document;
		this.writer = new ListNumberTracker(this.document);
		for (int i1 = 0; i1 < AbstractVisitor.defaultPriority; i1++) {
			this.styleSlots[i1] = new StateCache();
		}
		this.rootStyle = this.styleSlots[0];
	}
	private StyledBox currentRun() {
		return this.frameStack.peek().getContent();
	}
	private void markCurrentDone() {
		this.frameStack.peek().markDone(true);
	}
	private boolean isCurrentDone() {
		return this.frameStack.peek().isDone();
	}
	private FieldNode2 currentElement() {
		if (this.hasElements())
			return this.elementStack.peek();
		return null;
	}
	/**
	 * True only when exactly two elements are open and the top one has kind 23; in that case
	 * flushFrame goes ahead despite the open elements.
	 */
	private boolean isSingleFloat() {
		return this.elementStack.size() == 2 && this.currentElement().getKind() == 23;
	}
	private StateCache topStyle() {
		return this.styleStack.peek();
	}
	private boolean hasStyles() {
		return this.styleStack.size() > 0;
	}
	/**
	 * The tracker's context follows the new top after a pop; when the stack becomes empty, the
	 * context stays at the style just popped.
	 */
	private void popStyle() {
		this.styleStack.pop();
		if (this.hasStyles())
			this.writer.setContextPublic(this.topStyle());
	}
	/**
	 * Each frame is flushed at most once: it is skipped when already done, or while elements are
	 * open unless isSingleFloat holds. Otherwise the result of applyRun goes to startField as the
	 * applied flag, and the frame is marked done.
	 */
	private void flushFrame() {
		if (this.isCurrentDone())
			return;
		if (this.hasElements() && !this.isSingleFloat())
			return;
		StateCache style = this.topStyle();
		boolean isRoot = style == this.rootStyle;
		StyledBox run = this.currentRun();
		boolean applied = TextRunBuilder3.applyRun(run, style, this.depth2);
		this.writer.startField(run, applied, isRoot);
		this.markCurrentDone();
	}
	private boolean hasElements() {
		return this.elementStack.size() > 0;
	}
	
	static void visitDocument(Document document) {
		FieldStackVisitor visitor = new FieldStackVisitor(document, 0);
		document.accept(visitor);
		if (!visitor.sawImage)
			return;
		document.accept(new FieldStackVisitor(document, 1));
	}
	private void pushStyle(int index) {
		this.styleStack.push(this.styleSlots[index]);
		this.writer.setContextPublic(this.topStyle());
	}
	
	@Override
	protected final void onAction() {
		this.popStyle();
	}
	
	@Override
	protected final void onActionCode(int index) {
		this.pushStyle(index);
	}
	
	/**
	 * Pops at most two elements, a kind-23 element first and then whatever element is on top after
	 * it; the frame is flushed afterwards so that a run held back by those elements can be
	 * reported.
	 */
	@Override
	public final int visitFlaggedShapeBefore(FlaggedShape marker) {
		if (this.currentElement() != null && this.currentElement().getKind() == 23) 
			this.elementStack.pop();
		if (this.currentElement() != null)
			this.elementStack.pop();
		this.writer.processEnd(marker);
		this.flushFrame();
		return 0;
	}
	
	/**
	 * Element nodes are tracked only inside an open element; at the top level they are ignored
	 * entirely.
	 */
	@Override
	public final int visitElementNode(ElementNode2 node) {
		if (this.currentElement() != null) {
			this.elementStack.push(node);
			this.writer.processLeaf(node);
		}
		return 0;
	}
	
	@Override
	public final int visitGroupNode(GroupNode2 code) {
		this.elementStack.push(code);
		this.writer.processStart(code);
		return 0;
	}
	
	/**
	 * A run that was never flushed gets startField with applied false before its frame is popped,
	 * so each run reaches the tracker once.
	 */
	@Override
	public final int visitStyledBoxAfter(StyledBox run) {
		if (!this.isCurrentDone()) {
			boolean isRoot = this.topStyle() == this.rootStyle;
			this.writer.startField(this.currentRun(), false, isRoot);
		}
		this.frameStack.pop();
		return 0;
	}
	
	@Override
	public final int visitStyledBoxBefore(StyledBox run) {
		this.frameStack.push(new Frame(run));
		// Levels are applied once per paragraph. visitFieldResultBefore (a new section) clears pendingImage.
		if (run.hasDefinedValue() && !pendingImage) {
			StateCache[] stateSlots = this.styleSlots;
			for (StateCache slot : stateSlots)
				slot.applyLevel(run.getMetrics().getNumberingLevel());
			pendingImage = true;
		}
		// sawImage is what makes visitDocument run the second pass at depth 1.
		if (run.isMarkInserted() || run.isMarkDeleted())
			this.sawImage = true;
		this.flushFrame();
		return 0;
	}
	
	@Override
	public final int visitFieldResultBefore(FieldResult section) {
		this.pendingImage = false;
		return 0;
	}
	/**
	 * Pairs a StyledBox with whether it has already been reported to the tracker.
	 */
	private static final class Frame {
		private StyledBox content;
		private boolean done;
		Frame(StyledBox content) {
			this.content = content;
		}
		final StyledBox getContent() {
			return this.content;
		}
		final void markDone(boolean value) {
			this.done = true;
		}
		final boolean isDone() {
			return this.done;
		}
	}
}
