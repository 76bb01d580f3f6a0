/*
 * Computes and commits the width of a table-like block from its column metrics. The constructor
 * reads block flags and margins and builds a TrackMetrics solver. run calls tryLayout, which gets
 * a target from computeTarget and applies it, or the border width under fixed layout, together
 * with the position field that computeTarget set. computeTarget picks one of three distributions
 * by comparing the flexible, minimum and assigned widths with the available width, and it rewrites
 * slot counts along the way.
 */
package app.layout2;

final class WidthAdjuster {
	private TrackMetrics solver;
	private boolean isLeading;
	private boolean hasMarker;
	private boolean isInline;
	private int margin;
	private int position;

	private boolean canExpand(final int width) {
		// isInline is the negation of hasMarker, so a block passing the first test always has a
		// marker and needs a margin above 11.
		return !this.isInline && this.solver.getMaxWidth() < width && (!this.hasMarker || this.margin > 11)
				&& (this.isLeading || this.solver.getAvailableWidth() <= this.solver.getMaxWidth());
	}

	private int computeTarget(int indent) {
		// Set first because tryLayout passes it to apply, whichever branch runs.
		position = this.solver.getFixedWidth() + this.solver.getSpacing();
		int result;
		// If flexible plus minimum fits within available minus border, the rest is distributed;
		// e.g. available 500, border 20, minimum 100 and flexible 200 give 300 < 480, so 380 is
		// shared against 200 and indent grows by 100.
		if (this.solver.getFlexibleWidth() + this.solver.getMinimumWidth() < this.solver.getAvailableWidth() - this.solver.getBorderWidth()) {
			boolean flexible;
			if (this.solver.getFlexibleWidth() <= 0) {
				flexible = false;
			} else {
				flexible = true;
			}
			int available = this.solver.getAvailableWidth() - this.solver.getBorderWidth();
			int share;
			if (flexible) {
				available -= this.solver.getMinimumWidth();
				share = this.solver.getFlexibleWidth();
				indent += this.solver.getMinimumWidth();
			} else {
				share = this.solver.getMinimumWidth();
			}
			result = this.solver.distribute(available, share, flexible);
		} else {
			// When position reaches the available width, assigned values are reset from the
			// counts' heights, and the excess is spread from preferred up to max width if
			// expansion is allowed; otherwise position itself is returned. This branch returns
			// without adding the indent.
			if (position >= this.solver.getAvailableWidth()) {
				this.resetLimits();
				if (this.canExpand(position)) {
					final int excess = position - this.solver.getPreferredWidth();
					final TrackMetrics solver = this.solver;
					result = solver.distributeRange(excess, solver.getPreferredWidth(), this.solver.getMaxWidth(), true);
					this.restoreWidths();
					this.solver.setTotalWidth(this.solver.getMaxWidth());
					position = this.solver.getPreferredWidth();
				} else {
					result = position;
				}
				return result;
			}
			final int assignedTotal = this.solver.getAssignedWidth() + this.solver.getMinimumWidth();
			int offset;
			int range;
			// If assigned plus minimum fits, unlocked requested slots take their assigned value as
			// height. Otherwise free slots are pinned to their height, and the range runs from
			// content to minimum width.
			if (assignedTotal < this.solver.getAvailableWidth() - this.solver.getBorderWidth()) {
				this.applyMinimums();
				offset = this.solver.getAssignedWidth() + this.solver.getMinimumWidth() + this.solver.getBorderWidth();
				range = this.solver.getFlexibleWidth() - this.solver.getAssignedWidth();
			} else {
				this.fixBounds();
				offset = this.solver.getAssignedWidth() + this.solver.getContentWidth() + this.solver.getBorderWidth();
				range = this.solver.getMinimumWidth() - this.solver.getContentWidth();
			}
			result = this.solver.distributeRange(range, offset, this.solver.getAvailableWidth(), false);
		}
		result += indent;
		return result;
	}

	private static int computeMargin(final TextBlockNode block) {
		final PreferredWidth widthSpec = block.getTableProps2().getPlacement();
		final int margin;
		// Absolute and percent placements both use the raw value / 50 (1000 gives 20), and any
		// other or no placement uses the rounded left margin. Cell spacing is added in every case.
		final int unit = widthSpec == null ? 0 : widthSpec.isAbsolute() ? 16 : widthSpec.isPercent() ? 2048 : 0;
		if (unit != 16) {
			if (unit != 2048) {
				margin = (int) Math.round(block.getTableProps2().getLeftMargin());
			} else {
				margin = widthSpec.getRawValue() / 50;
			}
		} else {
			margin = widthSpec.getRawValue() / 50;
		}
		return margin + block.getTableProps2().getCellSpacing();
	}

	static boolean run(final TextBlockNode block, final ColumnSet columns) {
		return new WidthAdjuster(block, columns).tryLayout();
	}

	private void restoreWidths() {
		// Copies each slot's count width into its height.
		for (int i = 0; i < this.solver.getSlots().size(); ++i) {
			this.solver.getSlots().get(i).getCounts()
					.setHeight(this.solver.getSlots().get(i).getCounts().getWidth());
		}
	}

	private void resetLimits() {
		for (int i = 0; i < this.solver.getSlots().size(); ++i) {
			this.solver.getSlots().get(i)
					.setAssigned(this.solver.getSlots().get(i).getCounts().getHeight());
		}
	}

	private void fixBounds() {
		for (int i = 0; i < this.solver.getSlots().size(); ++i) {
			final SlotState slot = this.solver.getSlots().get(i);
			// Free slots are pinned, with their assigned value and count width both taken from the
			// count height.
			if (slot.isFree()) {
				slot.setAssigned(slot.getCounts().getHeight());
				slot.getCounts().setWidth(slot.getCounts().getHeight());
			}
		}
	}

	private void applyMinimums() {
		for (int i = 0; i < this.solver.getSlots().size(); ++i) {
			final SlotState slot = this.solver.getSlots().get(i);
			// Slots with a request that are not locked take their assigned value as count height.
			if (!slot.isLocked() && !slot.isFree()) {
				slot.getCounts().setHeight(slot.getAssigned());
			}
		}
	}

	private boolean tryLayout() {
		final int target = this.computeTarget(this.solver.getIndent());
		final int width = this.solver.isFixedLayout() ? this.solver.getBorderWidth() : target;
		this.solver.apply(width, this.position);
		return this.solver.commit();
	}

	private WidthAdjuster(final TextBlockNode block, final ColumnSet columns) {
		this.isLeading = block.getPrevious() == null;
		this.hasMarker = ((Paragraph) block.getFirstLine().getFirstChild()).hasMarker();
		this.isInline = !this.hasMarker;
		// Holds the compatibility mode number, which canExpand compares with 11.
		this.margin = RunLayoutOptions.compatibilityOf(block.getRoot() == null ? null : block.getRoot().getDocumentNode()).getCompatMode();
		final int baseMargin = computeMargin(block);
		final boolean autoFit = block.getTableProps2().isAutoFit();
		// The gap is passed divided by 50, the same scaling computeMargin uses for raw placement
		// values.
		this.solver = new TrackMetrics(columns, autoFit, baseMargin, 0, block.getTableProps2().getPlacement(),
				block.getTableProps2().getGap() / 50, 0);
	}
}
