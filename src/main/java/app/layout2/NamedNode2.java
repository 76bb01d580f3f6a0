/*
 * Links a container node by an optional name, either to a SpanMatcher that directly follows it or
 * to a label in a shared map. resolveName takes nodeName, or the node text when that is empty,
 * upper-cased in the invariant culture; register looks that key up and stores any hit in linkLabel
 * through an ArrayAccessor. resolveInto uses a stack to pair nodes: an unresolved node is pushed
 * and its name cleared, and a later resolved orphan with text pops one, registers it and gives it
 * its own name.
 */
package app.layout2;

import app.core.Casts;
import app.core.CultureInfo;
import app.core.MapUtil;
import app.core.ReverseStack;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.ArrayAccessor;
import java.util.HashMap;

class NamedNode2 extends ContainerNode2 {

	private LinkLabelParser linkLabel;

	private String nodeName;

	private String resolveName() {
		String normalized = StringUtils3.isNotEmpty(nodeName)
				? nodeName
				: getText();
		return StringUtils2.toUpperCaseLocale(normalized, CultureInfo.getInvariantCulture());
	}

	private boolean register(String name,
			HashMap<String, LinkLabelParser> labels) {
		ArrayAccessor<LinkLabelParser> holder = new ArrayAccessor<>(linkLabel);
		// A following SpanMatcher short-circuits the map lookup, which leaves linkLabel as it was.
		boolean resolved = findDocument() != null
				|| MapUtil.applyIfPresent(labels, name, holder);
		linkLabel = holder.get();
		return resolved;
	}

	private SpanMatcher findDocument() {
		return Casts.tryCast(nextSibling(), SpanMatcher.class);
	}

	/**
	 * True only when no SpanMatcher follows and exactly one neighbour is a NamedNode2, namely the
	 * previous one; a NamedNode2 before and plain text after gives true, while a NamedNode2 on
	 * both sides gives false.
	 */
	private boolean isOrphan() {
		if (findDocument() != null) {
			return false;
		}

		NamedNode2 prev = Casts.tryCast(previousSibling(), NamedNode2.class);
		NamedNode2 next = Casts.tryCast(nextSibling(), NamedNode2.class);
		if (prev != null && next != null || prev == null && next == null) {
			return false;
		}
		return prev != null;
	}

	private boolean isNamedChild() {
		return isOrphan() && !StringUtils3.isNotEmpty(getText());
	}

	private boolean isUnnamedChild() {
		return isOrphan() && StringUtils3.isNotEmpty(getText());
	}

	static boolean sameNode(EdgeNode alt1, EdgeNode alt2) {
		return EscapeUtil.hasBalancedBrackets(alt1, alt2);
	}

	@Override
	final int getKind() {
		return 1;
	}

	@Override
	final boolean matchesAt(String text, int position) {
		return false;
	}

	@Override
	final byte getType() {
		return 8;
	}

	final void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	final String formatName() {
		if (StringUtils3.isNotEmpty(nodeName)) {
			return StringUtils2.format("{0}{1}{2}", '[', nodeName, ']');
		}
		return "";
	}

	final void normalizeChildren() {
		if (getCount() == 0) {
			addChild(new PlainTextNode(""));
		}
		PlainTextNode nestedPlain = Casts.tryCast(getChild(0), PlainTextNode.class);

		if (nestedPlain != null) {
			// Each call wraps the text again, so "abc" becomes "[abc]" and then "[[abc]]".
			nestedPlain.setContent("[" + nestedPlain.getContent() + "]", 0);
		}
	}

	@Override
	final boolean canContain(ContentNode2 child) {
		addChild(child);
		return true;
	}

	final boolean hasParent() {
		return findParent() != null;
	}

	final boolean resolveInto(HashMap<String, LinkLabelParser> labels,
			ReverseStack<NamedNode2> pending) {
		if (register(resolveName(), labels)) {
			if (isUnnamedChild() && pending.size() > 0) {
				NamedNode2 namedParent = pending.pop();
				namedParent.register(resolveName(), labels);
				namedParent.nodeName = nodeName;
				return true;
			}
		} else if (isNamedChild()) {
			return true;
		} else {
			pending.push(this);
			nodeName = "";
		}
		return false;
	}

	final SpanMatcher findParent() {
		if (findDocument() != null) {
			return findDocument();
		} else {
			SpanMatcher result = null;
			LinkLabelParser label = linkLabel;
			if (label != null) {
				result = label.getSubDocument();
			}
			return result;
		}
	}
}
