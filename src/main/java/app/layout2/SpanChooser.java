/*
 * Chooses which of up to three character formats to use for a layout run, by measuring the run
 * under each. fitRatio gives the spare width per unit of the span measure from first to last
 * child; sizeRatio gives the overflow relative to a target size. select compares these ratios
 * against 0.975 and 1 and weighs bold against non-bold.
 */
package app.layout2;

final class SpanChooser {

	private static double fitRatio(LayoutRun run, TabStopLayout tabStops, CharFormatKey fkey) {
		int availWidth = run.getWidth();
		int spanWidth = LineBuilder2.measureFor(run, fkey, tabStops);
		return (availWidth - spanWidth) / (double) RunLayout.measureSpan((Span) run.getFirstChild(),
				(Span) run.getLastChild());
	}

	private static double sizeRatio(LayoutRun run, TabStopLayout tabStops, CharFormatKey font, int targetVal) {
		int width = run.getWidth();
		int spanWidth = LineBuilder2.measureFor(run, font, tabStops);
		return (spanWidth - width) / (double) targetVal;
	}

	/**
	 * Returns the candidate only when its spare-width ratio is under 0.975; otherwise keeps key.
	 */
	private static CharFormatKey chooseFallback(LayoutRun run, TabStopLayout tabStops, CharFormatKey key,
			CharFormatKey candidate) {


		final double glyphHeightRatio = 0.975;
		double fitEst = fitRatio(run, tabStops, candidate);
		if (fitEst < glyphHeightRatio)
			return candidate;
		return key;
	}

	private static CharFormatKey chooseCandidate(LayoutRun run, TabStopLayout tabStops, CharFormatKey keyA, CharFormatKey keyB,
			int targetSize) {
		double fitA = fitRatio(run, tabStops, keyA);
		double fitB = sizeRatio(run, tabStops, keyB, targetSize);

		// An overflow ratio above 1 rules keyB out. Example: a non-bold keyA with fit 0.5 and a
		// non-bold keyB with ratio 0.7 yields keyA.
		if (fitB > 1)
			return keyA;

		if (!keyA.isBold() && keyB.isBold()) {


			return (fitA <= 0.98 ? keyA : keyB);
		}

		if (keyA.isBold() && !keyB.isBold())
			return keyB;
		if (fitA < fitB)
			return keyA;
		return keyB;
	}

	static CharFormatKey select(LayoutRun run, TabStopLayout tabStops, CharFormatKey key,
			CharFormatKey option1, CharFormatKey option2, int targetSize) {
		if (option1 == null && option2 == null)
			return key;
		if (option1 == null)
			return chooseFallback(run, tabStops, key, option2);
		if (option2 == null)
			return chooseCandidate(run, tabStops, key, option1, targetSize);

		double secondFit = fitRatio(run, tabStops, option2);
		double firstFit = fitRatio(run, tabStops, key);
		double thirdFit = sizeRatio(run, tabStops, option1, targetSize);

		final double minFit = 0.975;
		if (option1.isBold() && secondFit < minFit)
			return option2;
		if (!option1.isBold()) {


			if (thirdFit > secondFit)
				return option2;
			return option1;
		}

		if (thirdFit > 1)
			return key;

		if (firstFit < thirdFit)
			return key;
		return option1;
	}
}
