/*
 * Swaps one color for another: convert maps colors equal to first onto second and passes others
 * through, and encodeTo registers that same pair.
 */
package app.core;

public final class PairSubstitution extends StreamFilter
{
	private Color2 first, second;
	private ColorPair[] substitutions;

	public PairSubstitution(Color2 first, Color2 second) {
		this.first = first;
		this.second = second;
		substitutions = (new ColorPair[] {
			new ColorPair(first, second)
		});
	}

	@Override
	public final void encodeTo(ImageProcessor cs) {
		cs.getOperations().addColorMaps(substitutions);
	}

	@Override
	public final Color2 convert(Color2 color) {
		Color2 v = color.equals(first) ? second : color;
		return v;
	}
}
