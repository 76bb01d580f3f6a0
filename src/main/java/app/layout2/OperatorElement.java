/*
 * Property defaults of kind 13 that also match a node of type 35 whose math properties report kind
 * 14.
 */
package app.layout2;

final class OperatorElement extends PropertyDefaults {
	@Override
	final int getKind() {
		return 13;
	}
	
	@Override
	final boolean matchesKind(Node2 node) {
		if (super.matchesKind(node)) {
			return true;
		}
		
		if (node.getNodeType() == 35) {
			// The cast is reached only for node type 35.
			return ((MathElement) node).getMathProperties().getKind() == 14;
		}
		
		return false;
	}
}
