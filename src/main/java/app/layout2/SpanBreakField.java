/*
 * A property-defaults kind, 28. It matches whatever the parent type matches, and in addition math
 * elements whose math kind is 24 or 25.
 */
package app.layout2;

final class SpanBreakField extends PropertyDefaults {
	@Override
	final int getKind() {
		return 28;
	}

	@Override
	final boolean matchesKind(Node2 node) {
		if (super.matchesKind(node)) {
			return true;
		} else if (node.getNodeType() == 35) {
			// Only nodes of type 35 are cast to MathElement, so the cast is guarded by the type
			// check.
			int kind = ((MathElement) node).getMathProperties().getKind();
			return kind == 24 || kind == 25;
		} else {
			return false;
		}
	}

	final void setAllowBreak(boolean allow) {
		this.setOrRemove(15550, allow, allow);
	}
}
