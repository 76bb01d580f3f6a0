/*
 * Lays out its children as a line group. beforeLayout builds a fresh SegmentGroup from the shared
 * line-style config and all children, and the extent, restart check, completion test, arrangement
 * and retry all read that group, so beforeLayout must run before them. A retry logs the scaling,
 * fits the group to the current span and draws it.
 */
package app.layout2;

import app.core.Rectangle;
import app.core.StringKeyedMap;

final class ScheduledTask extends LayoutBlock2 {
	public ScheduledTask(DocumentContext6 context) {
		super(context);
	}

	@Override
	public final void resetMarkers() {
		super.resetMarkers();
		getLayoutManager().setLimit(30);
	}

	private SegmentGroup tracker;

	private LineStyleConfig queue = new LineStyleConfig();

	@Override
	protected final long computeExtent() {
		return tracker.computeLength();
	}

	@Override
	protected final boolean needsRestart() {
		return !tracker.fits(getSpan());
	}

	@Override
	protected final boolean isComplete() {
		return tracker.isEmpty();
	}

	@Override
	protected final void prepareRetry() {
		getContext().getListContext()
				.logScaling(this, tracker.computeLength(), getSpan());
		tracker.fit(getSpan());
		tracker.draw();
	}

	@Override
	protected final void beforeLayout() {
		tracker = new SegmentGroup(queue, getContext().getFrameHandler());
		for (LayoutItem2 child : getChildren3()) {
			tracker.add(child);
		}
	}

	@Override
	protected final void arrangeChildren() {
		tracker.layout();
	}

	@Override
	protected final void measureChildren() {
		// Each child is laid out on its own through the config's direction at the current span;
		// the tracker is not used here.
		for (LayoutItem2 child : getChildren3()) {
			queue.getDirection().layoutLineAt(child, getSpan(),
					getContext().getFrameHandler());
		}
	}

	@Override
	public final void collectStrings(StringKeyedMap<String> strings) {
		queue.load(strings);
	}

	@Override
	public final void onExtentChanged(long extent) {
		// The new extent comes from aligning the current offset within a rectangle of the given
		// extent, using the config's fallback style.
		setExtent(queue.getFallbackStyle()
				.align(getOffset(), new Rectangle(0L, extent))
				.getLocation());
	}
}
