/*
 * Pulls cell properties from a node by testing its runtime type against six node kinds in turn and
 * calling the accessor of the match. Any other type, including null, yields null.
 */
package app.layout2;

final class SourceUnwrapper {
	static CellProperties unwrap(Node2 node) {
		CellProperties result = null;
		// When a node is an instance of more than one listed type, the first test that matches
		// wins.
		if (node instanceof LayoutNode9) {
			result = ((LayoutNode9) node).getChild();
		} else if (node instanceof StyledBox) {
			result = ((StyledBox) node).getProps();
		} else if (node instanceof FieldResult) {
			result = ((FieldResult) node).getSettings();
		} else if (node instanceof LayoutNode) {
			result = ((LayoutNode) node).getData();
		} else if (node instanceof PropertyElement) {
			result = ((PropertyElement) node).getProperties();
		} else if (node instanceof Section2) {
			// A structured document tag: the run properties of its content.
			result = ((Section2) node).getRunProperties();
		}

		return result;
	}
}
