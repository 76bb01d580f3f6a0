package app.layout2;

/**
 * The fixed horizontal gap a run's outer box keeps beyond its left and right spacing
 * (layout units, 1/1000 pt), used by {@link SpacingCalculator} for the outer and margin rectangles.
 */
final class SpacingValue
{
	/** Gap added on each side (the calculator's worked example: bottom space 10 and gap 2 give -12). */
	private static final int GAP = 2;

	private SpacingValue()
	{
	}

	static int getGap()
	{
		return GAP;
	}
}
