/*
 * Declares two ways to derive a new Operand from a base Operand.
 */
package app.layout;

interface ImageFilter extends ChartElement {
	Operand transform(Operand base, boolean digest);

	Operand transformSimple(Operand base);
}
