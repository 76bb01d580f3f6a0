/*
 * Accumulates a geometric mean: each positive value multiplies into product and adds to count, and
 * getValue returns product to the power 1/count, so 2 and 8 give sqrt(16) = 4.
 */
package app.layout;

class GeometricMeanAccumulator extends ValueTracker
{
	private double product = 1;
	private int count = 0;

	public GeometricMeanAccumulator()
	{
		super(false,false,false);
	}

	@Override
	public Operand getValue()
	{
		if (this.count < 1)
		{
			return ErrorValue.NUM;
		}
		else
		{
			return new NumberValue2(Math.pow(product, 1d/(double) count));
		}
	}

	@Override
	protected Operand accumulate(double n, int times)
	{
		// A value at or below zero gives ErrorValue.NUM, as do count-only steps, zeros and
		// getValue with nothing counted.
		if (n <= 0)
		{
			return ErrorValue.NUM;
		}
		this.count+=times;
		this.product = product * 
					   (times > 1 ? 
					    Math.pow(n, times) : n);
		return null;
	}

	@Override
	protected Operand observe(
			double n, 
			boolean inTextRun)
	{
		if (n <= 0)
		{
			return ErrorValue.NUM;
		}
		this.count++;
		this.product = product * n;
		return null;
	}

	@Override
	protected Operand observeCount(int distance)
	{
		return ErrorValue.NUM;
	}

	@Override
	protected boolean isZeroOrBelow()
	{
		return false;
	}

	@Override
	protected Operand observeZero()
	{
		return ErrorValue.NUM;
	}


}
