/*
 * Read-only description of an element: its ordinal, naming parts, namespace, group and visibility.
 */
package app.layout2;

interface ElementInfo2
{
	int ordinal();

	String prefix();

	String description();

	String group();

	String localName();

	String qualifiedName();

	boolean isHidden();

	String uri();
}
