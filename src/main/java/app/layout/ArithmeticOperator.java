/*
 * Multiplication as an ArithmeticOp, shared through INSTANCE: apply multiplies a by b, and inverse
 * undoes it by dividing a by b.
 */
package app.layout;

class ArithmeticOperator implements ArithmeticOp
{
    final static ArithmeticOperator INSTANCE;
    
    @Override
    public double apply(final double a, final double b) {
	return a * b;
    }
    
    @Override
    public double inverse(final double a, final double b) {
	return a / b;
    }
    
    static {
	INSTANCE = new ArithmeticOperator();
    }
}
