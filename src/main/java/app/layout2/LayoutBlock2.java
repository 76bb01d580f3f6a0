/*
 * Lays out a container of child layout items as a fixed sequence of passes, leaving the
 * block-specific steps to subclasses. layoutContent packs the primary and secondary marker values
 * into span and skips empty or unwanted layouts. It then runs layout passes, measures, and may
 * restart once in overflow mode. Finally it arranges and prepares the children, repeating those
 * steps once more if pending flags asked for another pass. Each pass records the frame handler
 * size and truncates back to it, so frames pushed by children during a pass do not outlive it.
 */
package app.layout2;

import app.core.FloatPacker;
import java.util.ArrayList;

abstract class LayoutBlock2 extends LayoutItem2 {

	@Override
	public final void paint(BucketedList mainHolder) {
		super.paint(mainHolder);
		for (LayoutItem2 child : children2)
			child.paint(mainHolder);
	}

	protected LayoutBlock2(DocumentContext6 context) {
		super(context);
	}

	private void layoutPass() {
		getContext().getListContext().startLayout(this);
		int mark = getContext().getFrameHandler().size();
		getLayoutManager().reset();
		getLayoutManager().clearState();
		for (LayoutItem2 child : children2)
			child.relayout();
		getContext().getFrameHandler().truncate(mark);
	}

	private void postLayoutPass() {
		getContext().getListContext().startPass(this);
		int mark = getContext().getFrameHandler().size();
		getLayoutManager().reset();
		getLayoutManager().clearState();
		for (LayoutItem2 child : children2) {
			child.onPrepare();
		}
		getContext().getFrameHandler().truncate(mark);
	}

	// Runs another layout pass for each pending flag; returns whether any pass ran.
	private boolean flushPending() {
		boolean ch = false;
		// The false flag is handled before the true one, and each triggers at most one extra pass
		// per call.
		if (getLayoutManager().takeFlag(false)) {
			getLayoutManager().setFlag(false);
			layoutPass();
			ch = true;
		}
		if (getLayoutManager().takeFlag(true)) {
			getLayoutManager().setFlag(true);
			layoutPass();
			ch = true;
		}
		return ch;
	}

	private void runPasses() {
		layoutPass();
		flushPending();
	}

	private void finishEmpty() {
		setOffset(0);
		getContext().getListContext().endLayout(this);
	}

	private boolean allChildrenDone() {
		for (LayoutItem2 l : children2)
			if (!l.isAutoFit())
				return false;
		return true;
	}

	@Override
	protected final void layoutContent() {
		getLayoutManager().reset();

		span = FloatPacker.pack(getPrimaryMarker().getValue(),
				getSecondaryMarker().getValue());
		getContext().getListContext().recordExtent(this, span);
		setOverflow(false);

		// If either packed half is zero or negative, or shouldLayout returns false, the block ends
		// with offset 0 and no children laid out.
		if (Float.intBitsToFloat((int) span) <= 0
				|| FloatPacker.highFloat(span) <= 0 || !shouldLayout()) {
			finishEmpty();
			return;
		}

		beforeLayout();

		int mark = getContext().getFrameHandler().size();
		runPasses();
		measureChildren();

		if (isComplete()) {
			finishEmpty();
			return;
		}

		if (needsRestart()) {
			// Frames added by the first attempt are dropped before the overflow retry.
			getContext().getFrameHandler().truncate(mark);
			setOverflow(true);
			prepareRetry();
			runPasses();
			measureChildren();
		}

		arrangeChildren();
		postLayoutPass();

		if (flushPending()) {
			measureChildren();
			arrangeChildren();
			postLayoutPass();
		}

		setOffset(computeExtent());
		// True only when every child is auto-fit; a block with no children counts as auto-fit.
		setAutoFit(allChildrenDone());
		onLayoutDone();
		getContext().getListContext().endLayout(this);
	}

	protected void beforeLayout() {
	}

	protected boolean shouldLayout() {
		return true;
	}

	protected abstract boolean isComplete();

	protected abstract boolean needsRestart();

	protected abstract void prepareRetry();

	protected abstract void measureChildren();

	protected void onLayoutDone() {
	}

	protected abstract void arrangeChildren();

	protected abstract long computeExtent();

	/**
	 * Returns the list itself, so changes made through it change the block's children.
	 */
	public final ArrayList<LayoutItem2> getChildren3() {
		return children2;
	}

	public final long getSpan() {
		return span;
	}

	private ArrayList<LayoutItem2> children2 = new ArrayList<>();
	private long span = 0;

}
