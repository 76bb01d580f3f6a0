/*
 * Builds a lookup from source node to field node for one field run, so the reference resolver can
 * find the field a key points to. The constructor walks the run's parent container from the begin
 * node toward the primary node and stores each FieldNode whose extra spacing is 2 under its
 * source, walking nested layout boxes whole. process applies the same test to spans handed in
 * later. defaultNode falls back to the block that holds the run.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtils;
import java.util.HashMap;

final class AnchorIndex extends ReferenceResolver {
	/**
	 * Later spans join the index under the constructor's rule: only field nodes with extra spacing
	 * 2 count, and a second node with the same source replaces the first in the map.
	 */
	@Override
	final void process(Span span) {
		FieldNode o = Casts.cast(span, FieldNode.class);

		if (o != null && span.getExtraSpacing() == 2) {
			index.put(o.getSource(), o);
		}

	}

	AnchorIndex(FieldNode fieldRun, OffsetHolder scopeSource) {
		super(scopeSource);
		this.owner = fieldRun;
		this.index = new HashMap<FieldNode2, FieldNode>();
		// The block (line box) the field run lies in.
		this.context = fieldRun.getSectionAncestor();
		FieldNode start = fieldRun.getBeginNode();
		FieldNode end = fieldRun.getPrimaryNode();
		ContainerRenderer anchorBox = start.getParentHandler();
		// The walk runs last because it fills the index created above.
		this.indexRange(anchorBox, start, end);
	}

	/**
	 * Starts at startNode, or at the first child when startNode is null as for nested boxes, and
	 * recurses into every LayoutNode6 child that yields a layout box. A null endNode lets the walk
	 * run to the end of the box.
	 */
	private void indexRange(ContainerRenderer searchBox, Span startNode, Span endNode) {
		OrderedListCursor iterator = searchBox.getCache().copyCursor();
		if (startNode != null) {
			iterator.seekRequired(startNode);
		} else {
			iterator.moveToFirst();
		}

		do {
			Span child = (Span) iterator.skipUnlinked();
			if (iterator.skipUnlinked() == endNode) {
				break;
			}

			FieldNode af = Casts.cast(child, FieldNode.class);
			if (af != null && child.getExtraSpacing() == 2) {
				index.put(af.getSource(), af);
			}

			// Nested containers are indexed as a whole
			if (child instanceof LayoutNode6) {
				FieldRangeSync anchorBox = child.createLayoutBox(false);
				if (anchorBox != null) {
					this.indexRange(anchorBox, null, null);
				}
			}
		} while (iterator.moveNext());

		if (endNode != null) {
			iterator.skipUnlinked();
		}
	}

	@Override
	final FootnoteNode createLayout(Footnote footnote) {
		// The page part of the footnote, as the document layout finds it.
		return this.owner.getRoot().findPage(footnote);
	}

	@Override
	protected final FieldNode getHandler(GroupNode2 key) {
		return MapUtils.mapGetOrNull(this.index, key);
	}

	@Override
	protected final boolean isAccepted() {
		return true;
	}

	@Override
	protected final BlockBox defaultNode() {
		return this.context;
	}

	private HashMap<FieldNode2, FieldNode> index;

	private BlockBox context;

	private FieldNode owner;
}
