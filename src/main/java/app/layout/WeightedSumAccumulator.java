/*
 * Accumulates a discounted sum: the k-th observed value n adds n/(start+1)^k, so start 0.1 with
 * values 100 and 100 gives about 90.91 + 82.64 = 173.55.
 */
package app.layout;

class WeightedSumAccumulator extends ValueTracker
{
	private final double base;
	private double sum;
	private int count;

	public WeightedSumAccumulator(
			boolean allowText, 
			double start)
	{
		super(allowText, false, false);
		this.base = start + 1;
	}


	@Override
	public Operand getValue()
	{
		return new NumberValue2(sum);
	}

	@Override
	protected Operand accumulate(double n, int times)
	{
		if (n != 0)
		{
			while (true)
			{
				this.sum+=n/Math.pow(base, ++this.count);
				if (--times <= 0)
				{
					break;
				}
			}
		}
		else
		{
			// Zeros and count-only steps still advance count, so later values keep the exponent of
			// their position.
			this.count+=times;
		}
		return null;
	}


	@Override
	protected Operand observe(double n, boolean inTextRun)
	{
		this.count++;
		if (n != 0)
		{
			this.sum+=n/Math.pow(base, this.count);
		}
		return null;
	}


	@Override
	protected Operand observeCount(int dist)
	{
		this.count+=dist;
		return null;
	}


	@Override
	protected boolean isZeroOrBelow()
	{
		return false;
	}


	@Override
	protected Operand observeZero()
	{
		this.count++;
		return null;
	}


}
