/*
 * Colour operator of order 5 that builds a contrast matrix from its ScalePair, passing the second
 * value first. It applies the matrix to one colour, or through an ImageProcessor to a whole image;
 * the transform argument is not used.
 */
package app.layout2;

final class TranslateOperator extends AbstractSignatureProcessor {
	private ScalePair translation;

	public TranslateOperator(ScalePair translation, ColumnSource context) {
		super(context);
		this.translation = translation;
	}

	private app.core.ColorTransform2 buildTranslation() {
		return app.core.ColorMatrices.contrast((float)this.translation.getSecondValue(), (float)this.translation.getFirstValue());
	}

	@Override
	public final app.core.Color2 paint(app.core.Color2 color, ColorTransform transform) {
		app.core.Color2 result = app.core.ColorTransform2.apply(color, this.buildTranslation());
		return result;
	}

	@Override
	public final void paintTo(app.core.ImageProcessor processor, int index, ColorTransform transform) {
		processor.getOperations().applyColorMatrix(this.buildTranslation());
	}

	@Override
	public final int getOrder() {
		return 5;
	}
}
