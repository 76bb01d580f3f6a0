/*
 * A float operation built for rows or columns that replaces its four arithmetic hooks with fixed
 * formulas.
 */
package app.layout2;

final class ReflectedEdgeMode extends FloatOperation {

	public ReflectedEdgeMode(boolean isRow) {
		super(isRow);
	}

	@Override
	protected final float add(float left, float right) {
		return (right - left) * 2F;
	}
	
	@Override
	protected final float subtract(float left, float right) {
		return right;
	}
	
	@Override
	protected final float multiply(float left, float right) {
		return left;
	}

	@Override
	protected final float divide(float left, float right) {
		// Equals 2*left - right, mirroring right about left: left 3, right 5 gives 1.
		return right - 2F * (right - left);		
	}

}
