package app.layout2;

import app.core.Rectangle;
import java.util.Set;

final class ScheduledTask extends LayoutBlock2 {
	public ScheduledTask(DocumentContext6 context) {
		super(context);
	}

	@Override
	public final void initialize() {
		super.initialize();
		getLayoutManager().setLimit(30);
	}

	private SegmentGroup tracker;

	private LineStyleConfig queue = new LineStyleConfig();

	@Override
	protected final long getCurrentExtent() {
		return tracker.getExtent();
	}

	@Override
	protected final boolean needsMoreSpace() {
		return !tracker.fits(getAvailableExtent());
	}

	@Override
	protected final boolean isComplete() {
		return tracker.isComplete();
	}

	@Override
	protected final void commitSegment() {
		// Recorded before commit and reset so the event sees the extent of the segment just laid
		// out.
		getContext().getTracker()
				.recordEvent(this, tracker.getExtent(), getAvailableExtent());
		tracker.commit(getAvailableExtent());
		tracker.reset();
	}

	/**
	 * A fresh SegmentGroup is built on every layout pass. The other overrides use tracker, so this
	 * must run first.
	 */
	@Override
	protected final void beginLayout() {
		tracker = new SegmentGroup(queue, getContext().getSettings());
		for (QueueItem child : getChildren3()) {
			tracker.add(child);
		}
	}

	@Override
	protected final void advanceSegment() {
		tracker.advance();
	}

	@Override
	protected final void measureChildren() {
		for (QueueItem child : getChildren3()) {
			// Measurement uses the extent available at call time; a later change needs another
			// call.
			queue.getMeasurer().measure(child, getAvailableExtent(),
					getContext().getSettings());
		}
	}

	@Override
	public final void setExcludedProperties(Set<String> excludedProps) {
		queue.setExcludedProperties(excludedProps);
	}

	@Override
	public final void applyLayout(long extent) {
		applyExtent(queue.getArranger()
				.arrange(getStartOffset(), new Rectangle(0L, extent))
				.getResult());
	}
}
