/*
 * Contract for a function that combines three doubles into one double.
 */
package app.layout2;

interface DoubleTernaryOperator {

	double apply(double first, double second, double third);
}
