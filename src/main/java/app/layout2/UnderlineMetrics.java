package app.layout2;

import app.core.FontLayout;
import app.core.RectGeometry;

/**
 * Helps with underline rendering by computing average text metrics from set of
 * text spans.
 */
final class UnderlineMetrics {
	private float totalWidth;
	private float totalThickness;
	private int charCount;
	private float[] offsets = new float[2];
	private int underlineType;

	/**
	 * Creates a new instance of the UnderlineMetrics object.
	 *
	 * @param span The span.
	 */
	UnderlineMetrics(TextRunBase span) {
		// The first span fixes the underline type that every later non-symbolic span must match.
		underlineType = span.getFontInfo().getWidthRaw();
	}

	private static float getThickness(RectGeometry geom, int underlineType, boolean symbolicFont) {
		if (symbolicFont || underlineType == 1 || underlineType == 2
				|| underlineType == 4) {
			return geom.getBottom();
		}
		// Types 3 and 43 have no case here and throw.
		switch (underlineType) {
			case 7:
			case 9:
			case 10:
			case 39:
				return geom.getBottom();
			case 6:
			case 20:
			case 23:
			case 25:
			case 26:
			case 55:
				return geom.getTop();
			case 11:
			case 27:
				return geom.getWidthValue();
			default:
				throw new IllegalStateException(
						"Unexpected underline type.");
		}
	}

	private static float getPosition(RectGeometry metrics, int underlineType,
			boolean symbolicFont) {
		if (symbolicFont) {
			return metrics.getBottom();
		}
		switch (underlineType) {
			case 1:
			case 2:
			case 4:
			case 7:
			case 9:
			case 10:
			case 39:
				return metrics.getMidX();
			case 3:
				return metrics.getHalfHeight();
			case 6:
			case 20:
			case 23:
			case 25:
			case 26:
			case 55:
				return metrics.getMidY();
			case 11:
			case 27:
				return metrics.getRight();
			case 43:
				return metrics.getHalfWidth();
			default:
				throw new IllegalStateException(
						"Unexpected underline type.");

		}
	}

	private static float[] getOffsets(RectGeometry metrics, int underlineType) {
		float[] result;
		switch (underlineType) {
			case 43:
				result = metrics.getPointsAlt();
				break;
			case 3:
				result = metrics.getPoints();
				break;
			default:
				throw new IllegalStateException(
						"Unexpected underline type.");
		}
		return result;
	}

	/**
	 * Adds the span.
	 *
	 * @param span The span.
	 */
	final void addSpan(TextRunBase span) {
		if (!span.isSymbolic()) {
			if (span.getFontInfo().getWidthRaw() != underlineType) {
				throw new IllegalArgumentException(
						"Wrong underline type.\r\nParameter name: span");
			}
		}
		// A span without text counts as one character.
		int length = span.getNormalizedText() == null ? 1 : span
				.getNormalizedText()
				.length();
		// The run formatting's font layout (RunStyle.getFontInfo), taken at the span's own size.
		FontLayout fontLayout = span.getTarget().getDocument().getFontInfo();
		float size = (float) span.getFontInfo().getFontSize();
		// The metrics are taken at the span's own font size.
		if (size != fontLayout.getSize()) {
			fontLayout = fontLayout.deriveWithSize(size);
		}
		RectGeometry afont = fontLayout.getUnderline();
		int kind = span.getFontInfo().getWidthRaw();
		boolean symbol = span.isSymbolic();
		// Values are weighted by character count. A 3-character span at 2 and a 1-character span
		// at 6 average 3.
		totalWidth += getPosition(afont, kind, symbol) * length;
		if (!BorderRunMerger.isStartMarker(span.getFontInfo().getWidthRaw())) {
			totalThickness += getThickness(afont, kind, symbol) * length;
		} else {
			// Start markers add to the offsets instead of the thickness. Only types 3 and 43 have
			// offsets, and others throw.
			float[] off = getOffsets(afont, kind);
			offsets[0] += off[0] * length;
			offsets[1] += off[1] * length;
		}

		charCount += length;
	}

	/**
	 * Gets the offsets averaged over all added characters.
	 *
	 * @return A new array holding the two averaged offsets.
	 */
	final float[] getAverageOffsets() {
		// Returns a copy, so the running sums are unaffected.
		float[] result = new float[offsets.length];
		System.arraycopy(offsets, 0, result, 0, offsets.length);
		// With no characters added, the averages are NaN.
		result[0] /= charCount;
		result[1] /= charCount;
		return result;
	}

	/**
	 * Gets the average thickness.
	 *
	 * @return The average thickness.
	 */
	final float getAverageThickness() {
		return totalThickness / (float) charCount;
	}

	/**
	 * Gets the average width.
	 *
	 * @return The average width.
	 */
	final float getAverageWidth() {
		return totalWidth / (float) charCount;
	}
}
