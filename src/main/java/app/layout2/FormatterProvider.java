/*
 * Supplies a LayoutBox3 formatter to callers through a single method.
 */
package app.layout2;

interface FormatterProvider {
	public LayoutBox3 getFormatter();
}
