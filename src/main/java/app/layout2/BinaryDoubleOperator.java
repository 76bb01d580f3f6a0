/*
 * Function that combines two doubles into one double result.
 */
package app.layout2;

interface BinaryDoubleOperator
{
	double apply(double left, double right);
}
