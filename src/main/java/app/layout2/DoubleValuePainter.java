package app.layout2;

import app.core.Color2;
import app.core.ColorTransform2;
import app.core.ImageProcessor;
import app.core.MathUtil;

/**
 * Applies one of the alpha effects of a picture (type ids 0 to 5): alphaBiLevel, alphaCeiling,
 * alphaFloor, alphaInv, alphaMod and alphaModFix. Only the alpha of a color changes; the color
 * channels are kept.
 */
final class DoubleValuePainter extends AbstractSignatureProcessor {
	private CloneableValue effect;

	public DoubleValuePainter(CloneableValue effect, ColumnSource provider) {
		super(provider);
		this.effect = effect;
	}

	/**
	 * The alpha of an opaque white run through the effects of an alphaMod container, from 0 to
	 * 255. Effects without a painter leave it unchanged.
	 */
	private int modulatingAlpha(ColorTransform context) {
		Color2 color = new Color2(255, 255, 255, 255);
		for (CloneableValue child : ((CompositeNode) effect).getChildren()) {
			AbstractSignatureProcessor painter = PainterFactory.create(child, provider);
			if (painter != null) {
				color = painter.paint(color, context);
			}
		}
		return color.getAlpha();
	}

	/** The threshold of alphaBiLevel, from 0 to 255. */
	private int threshold() {
		return MathUtil.roundToInt(((DoubleValueNode) effect).getValue() * 255.0);
	}

	/** The new alpha, from 0 to 255, for the given alpha. */
	private int apply(int alpha, ColorTransform context) {
		switch (effect.typeId()) {
		case 0:
			// alphaBiLevel: opaque from the threshold on, transparent below it.
			return alpha >= threshold() ? 255 : 0;
		case 1:
			// alphaCeiling: any alpha above zero becomes fully opaque.
			return alpha > 0 ? 255 : 0;
		case 2:
			// alphaFloor: any alpha below full opacity becomes fully transparent.
			return alpha < 255 ? 0 : 255;
		case 3:
			// alphaInv: the alpha is inverted.
			return 255 - alpha;
		case 4:
			// alphaMod: the alpha is multiplied by the alpha the container effects produce.
			return MathUtil.roundToInt(alpha * modulatingAlpha(context) / 255.0);
		default:
			// alphaModFix: the alpha is multiplied by a fixed amount, 1.0 leaving it unchanged.
			return Math.max(0, Math.min(255, MathUtil.roundToInt(alpha * ((DoubleValueElement) effect).getValue())));
		}
	}

	@Override
	public final Color2 paint(Color2 color, ColorTransform context) {
		return new Color2(apply(color.getAlpha(), context), color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Queues a matrix on the alpha channel. The thresholds become steep ramps that the clamping
	 * to 0..255 turns into steps: alphaCeiling maps every alpha of at least 1 to 255, alphaFloor
	 * only 255 itself, alphaBiLevel every alpha from the threshold on.
	 */
	@Override
	public final void paintTo(ImageProcessor processor, int index, ColorTransform context) {
		ColorTransform2 matrix = new ColorTransform2();
		switch (effect.typeId()) {
		case 0:
			matrix.setElement(3, 3, 255f);
			matrix.setElement(4, 3, 1f - threshold());
			break;
		case 1:
			matrix.setElement(3, 3, 255f);
			break;
		case 2:
			matrix.setElement(3, 3, 255f);
			matrix.setElement(4, 3, -254f);
			break;
		case 3:
			matrix.setElement(3, 3, -1f);
			matrix.setElement(4, 3, 1f);
			break;
		case 4:
			matrix.setElement(3, 3, modulatingAlpha(context) / 255f);
			break;
		default:
			matrix.setElement(3, 3, (float) ((DoubleValueElement) effect).getValue());
			break;
		}
		processor.getOperations().applyColorMatrix(matrix);
	}

	@Override
	public final int getOrder() {
		return 4;
	}
}
