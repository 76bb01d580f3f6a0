/*
 * Builds, once in the constructor, one Comment node for each renderable entry in the owner
 * document's bookmark items. It records the entry each Comment came from and groups the Comments
 * by the node that entry resolves to. getRulesFor returns a cursor node's Comments, and
 * applyRuleFlags and applyStatus set span and break-element flags from the originating entry.
 */
package app.layout2;

import app.core.Lists;
import app.core.MapUtils;
import java.util.ArrayList;
import java.util.HashMap;

final class SelectorTreeBuilder {
	/**
	 * Maps each resolved anchor node to its Comments, in item-list order.
	 */
	private HashMap<Node2, ArrayList<Node2>> blkMap;
	private Document owner;
	private HashMap<Comment, RtfGroup> cssRuleMap;
	private StyleContext sourceProvider;

	SelectorTreeBuilder(Document owner, StyleContext sourceProvider) {
		this.blkMap = new HashMap<Node2, ArrayList<Node2>>();
		this.cssRuleMap = new HashMap<Comment, RtfGroup>();
		this.owner = owner;
		this.sourceProvider = sourceProvider;
		this.buildIndex();
	}

	private static void addDefaultEntries(CellProperties rules) {
		rules.setDefault(12);
		rules.setDefault(10010);
		rules.setDefault(14);
		rules.setDefault(15);
		rules.setDefault(13);
	}

	/**
	 * Type 1 anchors resolve to the first child of the first section's body, and type 2 to the
	 * first child of their body. Type 8 anchors at the end resolve to findLastMarker(false) when
	 * it finds one. Other anchors stay as they are.
	 */
	private static Node2 resolveOwner(RtfGroup rule) {
		Node2 owner = rule.getAnchor();
		switch (owner.getNodeType()) {
			case 1: {
				owner = ((Document)owner).getFirstSection().getBody().getFirstChild();
				break;
			}
			case 2: {
				owner = ((FieldResult)owner).getBody().getFirstChild();
				break;
			}
			case 8: {
				if (rule.isAtEnd()) {
					Node2 tmpSpan;
					if ((tmpSpan = ((StyledBox) owner).findLastMarker(false)) != null) {
						owner = tmpSpan;
					}
				}
				break;
			}
		}
		return owner;
	}

	/**
	 * Null when isRenderable rejects the entry. With neither start nor end info, the Comment holds
	 * one StyledBox with a run of the entry's text. With no start info but end info of kind 1, it
	 * holds one empty StyledBox. Otherwise attachChildren copies the entry's nodes.
	 */
	private Comment createBox(RtfGroup rule) {
		Comment b;
		if (this.isRenderable(rule)) {
			b = new Comment(this.owner);
		} else {
			return null;
		}
		if (rule.getStartInfo() == null) {
			if (rule.getEndInfo() == null) {
				rule.getTarget();
				b.appendChild(new StyledBox(this.owner));
				b.firstChild().appendChild(new TextRun2(this.owner, rule.getText()));
				return b;
			}
			if (rule.getEndInfo().getKind() == 1) {
				b.appendChild(new StyledBox(this.owner));
				return b;
			}
		}
		this.attachChildren(rule, b);
		return b;
	}

	/**
	 * With a source count of 1, only entries with a target qualify; with 2, entries with end info
	 * or start info of kind 1 also qualify; any other count renders none.
	 */
	private boolean isRenderable(RtfGroup rule) {
		int count = this.sourceProvider.getCount();
		switch (count) {
			case 1: {
				return rule.getTarget() != null;
			}
			case 2: {
				if (rule.getTarget() != null || rule.getEndInfo() != null) {
					return true;
				}
				return rule.getStartInfo() != null && rule.getStartInfo().getKind() == 1;
			}
		}
		return false;
	}

	private void buildIndex() {
		int i = 0;
		while (i < this.owner.getBookmarks().getItems().getCount()) {
			RtfGroup rule = this.owner.getBookmarks().getItems().get(i);
			Comment b = this.createBox(rule);
			if (b != null) {
				this.cssRuleMap.put(b, rule);
				Node2 owner = SelectorTreeBuilder.resolveOwner(rule);
				if (!this.blkMap.containsKey(owner)) {
					ArrayList<Node2> list = new ArrayList<Node2>();
					Lists.addAndGetIndex(list, b);
					this.blkMap.put(owner, list);
				} else {
					Lists.addAndGetIndex(this.blkMap.get(owner), b);
				}
			}
			++i;
		}
	}

	/**
	 * Nodes of render type 6 are copied into the Comment's existing last child when it has one,
	 * and are otherwise gathered in xBox. Each type 8 node is copied shallowly into the Comment
	 * and takes the gathered nodes, after which gathering restarts. Nodes left over go into a
	 * trailing StyledBox.
	 */
	private void attachChildren(RtfGroup rule, Comment b) {
		ContentNode4 tem = b.lastChild();
		StyledBox xBox = new StyledBox(this.owner);
		for (Node2 n : rule.getNodes()) {
			if (n.getRenderType() == 6) {
				if (tem == null) {
					tem = xBox;
				}
				Node2 n2 = n;
				if (n.getNodeType() == 18) {
					// A floating shape is copied as a placeholder run: a comment holds inline shapes only.
					if (!((ChartPart)n).isInline()) {
						n2 = new TextRun2(n.getDocument(), "\uFFFC"); // object replacement character
					}
				}
				TableNode row = (TableNode)n2.copy(true);
				SelectorTreeBuilder.addDefaultEntries(row.getRunPr());
				tem.appendChild((Node2) row);
				continue;
			}
			if (n.getNodeType() == 8) {
				StyledBox b2 = (StyledBox)((StyledBox)n).copy(false);
				SelectorTreeBuilder.addDefaultEntries(b2.getStyleProps());
				b.appendChild(b2);
				// Move the collected inline nodes into the copied paragraph.
				while (xBox.hasChildNodes()) {
					b2.appendChild(xBox.getFirstChild());
				}
				tem = null;
				continue;
			}
			n.getNodeType();
		}
		if (xBox.hasChildNodes()) {
			b.appendChild(new StyledBox(this.owner));
			while (xBox.hasChildNodes()) {
				b.lastChild().appendChild(xBox.getFirstChild());
			}
		}
	}

	/**
	 * Only entries with a target change the span: anchors of type 1 or 2 set it resolved, type 8
	 * sets it resolved unless the entry is at the end, and other types leave it unchanged.
	 */
	private static void applyBreakFlag(RtfGroup rule, SpanComment span) {
		if (rule.getTarget() == null) {
			return;
		}
		switch (rule.getAnchor().getNodeType()) {
			case 1:
			case 2: {
				span.setResolved(true);
				break;
			}
			case 8: {
				span.setResolved(!rule.isAtEnd());
				break;
			}
			default: {
				return;
			}
		}
	}

	final RtfGroup getRule(Comment b) {
		b.getNodeType();
		return MapUtils.mapGetOrNull(this.cssRuleMap, b);
	}

	final ArrayList<Node2> getRulesFor(NodeCursor2 marker) {
		// Null for a missing cursor, a cursor at its limit, or a node with no Comments.
		return marker == null || marker.isAtLimit() ? null : (ArrayList<Node2>)MapUtils.mapGetOrNull(this.blkMap, marker.getNode());
	}

	final void applyRuleFlags(SpanComment span, Comment b) {
		RtfGroup rule = this.getRule(b);
		if (rule == null) {
			return;
		}
		span.markCloneable(true);
		SelectorTreeBuilder.applyBreakFlag(rule, span);
	}

	/**
	 * Acts only for box type 4. A paragraph with a previous sibling marks the element. The first
	 * paragraph of a Comment marks it only when its entry has no target and the entry's last node
	 * is of type 8.
	 */
	final void applyStatus(BreakElement2 element, int boxType, StyledBox parent) {
		if (boxType != 4) {
			return;
		}
		Node2 first;
		if ((first = parent.getPreviousSibling()) != null) {
			element.setMarked(true);
		} else {
			Comment marker = (Comment)parent.getAncestorOfType(19);
			RtfGroup rule;
			if ((rule = MapUtils.mapGetOrNull(this.cssRuleMap, marker)) == null || rule.getTarget() != null) {
				element.setMarked(false);
			} else {
				ArrayList<Node2> nodes = rule.getNodes();
				boolean hasBookmark = nodes.size() > 0 && nodes.get(nodes.size() - 1).getNodeType() == 8;
				element.setMarked(hasBookmark);
			}
		}
	}
}
