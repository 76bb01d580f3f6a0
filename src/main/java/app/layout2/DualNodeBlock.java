/*
 * Builds a block's height from its first line plus the height of a primary node that is resolved
 * lazily, alongside a second node chosen by type. Both nodes come from the root's event sink,
 * looked up by the type numbers subclasses supply; each takes this block's format, is parented to
 * the block and is cached on first use. Removing the block hands its parent to the container
 * before leaving the container.
 */
package app.layout2;

import app.core.Casts;

abstract class DualNodeBlock extends CompositeLayoutEntity {
	/**
	 * Caches the node returned by getPrimaryNode: the sink slot's primary, or a new LayoutRun when
	 * no slot exists.
	 */
	private LayoutEntity secondCache;
	/**
	 * Caches the node returned by getSecondaryNode.
	 */
	private FrameLayout2 firstCache;
	/**
	 * The format the separator frames of this block take over when they are attached to it; 0
	 * (none) unless set.
	 */
	private int format;

	protected abstract boolean usesAlternate();

	protected abstract int getPrimaryType();

	protected abstract int getAlternateType();

	protected abstract int getDefaultType();

	/**
	 * Adds the primary node's height when that node exists, except in compatibility mode when its
	 * font differs from the previous one. Calling this resolves and caches the primary node as a
	 * side effect.
	 */
	private int computeExtra() {
		return getPrimaryNode() != null && (!getContext().isCompatibilityMode() || getPrimaryNode().hasSameFontAsPrevious())
				? getPrimaryNode().getHeight()
				: 0;
	}

	@Override
	final int getHeight() {
		// Height is recomputed and stored on every call. The first child must be a line (LayoutRun).
		super.setHeight(((LayoutRun) this.getFirstChild()).getLeadingSpacing() + ((LayoutRun) this.getFirstChild()).getHeight() + this.computeExtra());
		return super.getHeight();
	}

	@Override
	final int getX() {
		return 0;
	}

	@Override
	final void removeFromTree() {
		// Each step runs only if its link exists: the parent is passed to the container's attach
		// before it is cleared, and then the block leaves the container.
		if (this.getParent() != null) {
			((AbstractSiblingLookup) this.getContainer()).attach((BlockNode2) this.getParent());
			this.setParent(null);
		}
		if (this.getContainer() != null) {
			this.getContainer().removeNode(this);
		}
	}

	@Override
	final int getWrapHeight() {
		// Same sum as getHeight, but uses the first child's wrap height and stores nothing.
		return ((LayoutRun) this.getFirstChild()).getLeadingSpacing() + this.getFirstChild().getWrapHeight() + this.computeExtra();
	}

	final int getSecondaryExtent() {
		return this.getSecondaryNode().getHeight() + this.computeExtra();
	}

	final int getFormat() {
		return this.format;
	}

	final FrameLayout2 getPrimaryNode() {
		// Resolved once. A slot for the primary type supplies the node and gets this block's
		// format; without a slot an empty LayoutRun stands in. Either way this block becomes the
		// parent.
		if (this.secondCache == null) {
			AxisSlot slot = this.getRoot().getEventSink().get(this.getPrimaryType());
			LayoutEntity node;
			if (slot != null) {
				node = (FrameLayout2) slot.getPrimary();
				((FrameLayout2) node).setFormat(this.getFormat());
			} else {
				node = new LayoutRun();
			}
			node.setParent(this);
			this.secondCache = node;
		}
		return Casts.safeCast(this.secondCache, FrameLayout2.class);
	}

	final FrameLayout2 getSecondaryNode() {
		if (this.firstCache == null) {
			// Uses the alternate type when usesAlternate holds, else the default type. The sink
			// must hold a slot for that type, since its primary is read directly.
			int num = this.getDefaultType();
			if (this.usesAlternate())
				num = this.getAlternateType();
			this.firstCache = (FrameLayout2) this.getRoot().getEventSink().get(num).getPrimary();
			this.firstCache.setFormat(this.getFormat());
			this.firstCache.setParent(this);
		}
		return this.firstCache;
	}

	final void attachTo(final DualNodeBlock target) {
		// Walks backwards from the last child and moves each line onto target, stopping at the
		// start or at the first child whose parent is no longer this block. Every child reached
		// must be a LayoutRun.
		for (LayoutRun line = (LayoutRun) this.getLastChild(); line != null && line.getParent() == this; line = (LayoutRun) line.getPreviousSibling()) {
			line.reassign(target, false);
		}
	}
}
