/*
 * Collects StyledBox members with their padding bounds, or an owning DocumentContext3, and applies
 * shared insets to them. collect climbs the parent chain to the nearest group whose padding
 * changed and records the node there. layout then picks one of three paths: pinSingle when an
 * owner is set and no other owner was seen, fixSingle for one member, and alignGroup for several.
 * fixSingle forwards its shape to the parent group through collect.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MathUtil;
import java.util.ArrayList;

final class ShapeGroup2 {

	private DocumentContext3 owner;
	private PaddingSet ownerBounds;
	/**
	 * Set once collect reports a second, different owner; it stops layout from choosing pinSingle.
	 */
	private boolean mixedState;
	private ShapeGroup2 parent;
	private PaddingSet bounds;
	private ArrayList<ItemPair> members;

	ShapeGroup2(ShapeGroup2 parent, PaddingSet bounds) {
		this.parent = parent;
		this.bounds = bounds;
		this.members = new ArrayList<>();
	}

	/**
	 * Changes nothing unless the members are adjacent paragraphs in the same list and level, and
	 * their paddings match the first member's pattern.
	 */
	private void alignGroup() {
		if (!this.bounds.hasPadding()) {
			return;
		}
		StyledBox shape = this.shapeAt(0);
		PaddingSet shapeBounds = this.boundsAt(0);
		PaddingSet lastBounds = this.boundsAt(this.members.size() - 1);
		boolean hasBottom = shapeBounds.bottomPadding.isSet();
		double topMargin = shapeBounds.topPadding.getValue();
		double lastTop = lastBounds.bottomPadding.getValue();
		// With a bottom padding set, bottomMargin becomes the part beyond the top. A bottom of 12
		// and a top of 4 give 8, and middle members must then show about 8 + 4 = 12.
		double bottomMargin = shapeBounds.bottomPadding.getValue();
		if (hasBottom) {
			bottomMargin -= topMargin;
		}
		ConditionalValue bottomRef = hasBottom ? shapeBounds.bottomPadding : null;
		boolean siblings = true;
		for (int i = 0; i < this.members.size(); ++i) {
			// Each member's getPreviousSkippingMarkers must be the next member, so the list must
			// run backwards through adjacent paragraphs.
			if (i == this.members.size() - 1 || this.shapeAt(i).getPreviousSkippingMarkers() == this.shapeAt(i + 1))
				continue;
			siblings = false;
			break;
		}
		if (!siblings) {
			return;
		}
		for (int i = 1; i < this.members.size(); ++i) {
			StyledBox cur = this.shapeAt(i);
			if (cur.getListFormat().getElement() != shape.getListFormat().getElement() || cur.getListFormat().getLevel() != shape.getListFormat().getLevel()) {
				siblings = false;
				break;
			}
		}
		for (int i = 0; i < this.members.size(); ++i) {
			PaddingSet padding = this.boundsAt(i);
			if (padding.topPadding.isSet() || padding.rightPadding.isSet() || padding.leftPadding.isSet()) {
				siblings = false;
				break;
			}
			if (i == 0)
				continue;
			// A middle member is compared only when there is no shared bottom padding or its
			// bottom padding has the same index as the first member's; any other case rejects the
			// group.
			if (i == this.members.size() - 1 || !hasBottom
					|| padding.bottomPadding.isSet() && bottomRef.getIndex() == padding.bottomPadding.getIndex()) {
				double top = padding.topPadding.getValue();
				double bottom = padding.bottomPadding.getValue();
				if (i == this.members.size() - 1) {
					if (hasBottom && !MathUtil.areClose(top, topMargin)) {
						siblings = false;
					}
					if (MathUtil.areClose(bottom, lastTop)) continue;
					siblings = false;
					continue;
				}
				if (!hasBottom) {
					if (MathUtil.areClose(bottom, bottomMargin)) continue;
					siblings = false;
					continue;
				}
				if (!MathUtil.areClose(top, topMargin)) {
					siblings = false;
				}
				if (MathUtil.areClose(bottom, bottomMargin + topMargin)) continue;
				siblings = false;
				continue;
			}
			siblings = false;
			break;
		}
		if (!siblings) {
			return;
		}
		// Every member gets the group insets, a top distance of topMargin and a bottom distance of
		// lastTop. With a shared bottom padding, each member also gets border 5 copied from the
		// first member.
		for (int i = 0; i < this.members.size(); ++i) {
			ParagraphProperties3 metrics = this.shapeAt(i).getMetrics();
			if (hasBottom) {
				bottomRef.copyTo(metrics.getFrame().getBorder(5));
				metrics.getFrame().getBorder(5).setDistanceLenient(topMargin);
			}
			this.bounds.writeInsets(metrics.getFrame());
			metrics.getFrame().getTop().setDistanceLenient(topMargin);
			metrics.getFrame().getBottom().setDistanceLenient(lastTop);
		}
	}


	private void fixSingle() {
		StyledBox shape = this.shapeAt(0);
		// Insets are written and read back only when the lone member has no padding of its own and
		// either has child nodes or the group never saw a second owner.
		if (!this.boundsAt(0).hasPadding() && (shape.getChildNodes().getCount() > 0 || !this.mixedState)) {
			this.bounds.writeInsets(shape.getMetrics().getFrame());
			this.bounds.readInsets(shape.getMetrics().getFrame());
		}
		if (this.parent != null) {
			this.parent.collect(shape, this.bounds);
		}
	}

	private void pinSingle() {
		if (!bounds.hasPadding()) {
			return;
		}
		// Only owners whose preferred width is exactly 100 percent are pinned; each of their rows
		// then receives the group insets.
		if (!owner.getPreferredWidth().equals(PreferredWidth.fromPercent(100.0))) {
			return;
		}
		if (this.members.size() > 0 && hasPageBreakAfter(this.shapeAt(0))) {
			return;
		}
		if (this.ownerBounds.hasPadding()) {
			return;
		}
		for (int i = 0; i < this.owner.getRows().getCount(); ++i) {
			this.bounds.writeInsets(this.owner.getRows().get(i).getHelper().getSettings());

		}
	}

	/**
	 * True when a page break follows the paragraph: the next paragraph starts on a new page.
	 */
	private static boolean hasPageBreakAfter(StyledBox paragraph) {
		Node2 next = paragraph.getNextSibling();
		return next instanceof StyledBox && ((StyledBox) next).getMetrics().isPageBreakBefore();
	}

	final void layout() {
		// Nothing happens unless this group's own padding changed; an empty group without an owner
		// has nothing to apply to.
		if(!bounds.hasPaddingChanged()) return;
			if(owner==null&&members.size()==0) return;
			if(owner!=null&&!this.mixedState) {
				pinSingle();
			} else if(members.size()==1) {
				fixSingle();
			} else if(members.size()>1) {
				alignGroup();
			}
	}

	private PaddingSet boundsAt(int n) {
		return this.members.get((int) n).context;
	}

	private StyledBox shapeAt(int n) {
		return this.members.get((int) n).item;
	}

	final void collect(ContentNode4 container2, PaddingSet bounds) {
		ShapeGroup2 group = this;
		// Nodes reported to an unchanged group go to the nearest changed ancestor, and are dropped
		// if there is none.
		while (group != null && !group.bounds.hasPaddingChanged()) {
			group = group.parent;
		}
		if (group == null) {
			return;
		}
		StyledBox shape = Casts.tryCast(container2, StyledBox.class);
		if (shape != null) {
			group.addShape(shape, bounds);
		} else {
			DocumentContext3 owner = Casts.tryCast(container2, DocumentContext3.class);
			if (owner != null) {
				group.setOwner(owner, bounds);
			}
		}
	}

	private void addShape(StyledBox shape, PaddingSet bounds) {
		// Once an owner is set, further shapes are ignored. A shape that is already present is
		// removed and re-added at the end with its new bounds.
		if (this.owner != null) {
			return;
		}
		ItemPair bounds2 = new ItemPair(shape, bounds);
		int p = 0;
		while (p < this.members.size() && this.members.get(p).item != bounds2.item) {
			++p;
		}
		if (p < this.members.size()) {
			this.members.remove(p);
		}

		Lists.addAndGetIndex(this.members, bounds2);
	}

	private void setOwner(DocumentContext3 owner, PaddingSet bounds) {
		if (this.owner == null) {
			this.owner = owner;
			this.ownerBounds = bounds;
		} else if (!this.mixedState && owner != this.owner) {

			this.mixedState = true;
		}
	}
}
