/*
 * Maps one double value to another double value through a single method.
 */
package app.layout2;

interface DoubleFunction {
	double apply(double value);
}
