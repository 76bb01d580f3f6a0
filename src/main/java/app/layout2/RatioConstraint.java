/*
 * Scale strategy that keeps two limits at a fixed ratio by adding a fill operation for one of them
 * to the processor's frame handler.
 */
package app.layout2;

final class RatioConstraint extends ScaleStrategy {
	@Override
	public final void apply(ShadingLimit primaryLimit, ShadingLimit secondaryLimit, DocumentContext6 processor) {
		// Nothing is added when either limit is infinite.
		if (!Float.isInfinite(primaryLimit.getLimitValue()) && !Float.isInfinite(secondaryLimit.getLimitValue())) {
			float primaryValue = primaryLimit.getLimitValue();
			float scaledSecondary = secondaryLimit.getLimitValue() * this.ratio;
			DrawList fillOp = processor.getFrameHandler();
			// Example with ratio 2, primary 10 and secondary 4: 10 > 8, so the primary gets a fill
			// op of 8; otherwise the secondary gets the primary divided by the ratio.
			if (primaryValue > scaledSecondary) {
				fillOp.addFillOp(secondaryLimit.getLimitValue() * this.ratio, primaryLimit);
			} else {
				fillOp.addFillOp(primaryLimit.getLimitValue() / this.ratio, secondaryLimit);
			}

		}
	}

	@Override
	public final boolean isEmpty() {
		return true;
	}

	public RatioConstraint(float a) {
		this.ratio = a;
	}

	private float ratio;
}
