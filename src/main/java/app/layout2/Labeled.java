/*
 * Exposes a label, a value and a type string.
 */
package app.layout2;

interface Labeled {
	String getLabel();

	String getValue();

	String getType();
}
