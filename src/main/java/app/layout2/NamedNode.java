/*
 * Contract for a named tree node: parent, child and sibling navigation, a leaf test, and name,
 * tag, label and value strings.
 */
package app.layout2;

interface NamedNode {
	String getName();

	NamedNode[] getChildren();

	String getTag();

	String replaceValue(String oldValue, String newValue);

	NamedNode getParent();

	String getLabel();

	String getValue();

	NamedNode getNext();

	boolean isLeaf();

	NamedNode getLast();

	NamedNode getFirstChild();

	String format(String text);

	String[] getNames();
}
