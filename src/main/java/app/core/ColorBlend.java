/*
 * Combines a front and a back ARGB colour channel by channel, using bitwise rules chosen by an
 * operation code in combine. Before any rule runs, combine replaces a fully transparent back
 * colour with transparent white, and it returns the back colour as is for unknown codes. Each
 * helper returns either one of its inputs unchanged or a new Argb built from channel values masked
 * to 0–255.
 */
package app.core;

final class ColorBlend {

	/**
	 * Black on either side yields the other colour; otherwise alpha is ORed and RGB is XORed, so a
	 * red of 0x80 against 0xFF gives 0x7F.
	 */
	private static Argb xorBlend(final Argb c2, final Argb c1) {

		Argb result;
		if (c2.isBlack()) {
			result = c1;
		} else if (c1.isBlack()) {
			result = c2;
		} else {
			Argb effectiveC1;
			// A zero alpha on c1 is raised to 0xFF (byte -1) before the OR, so the result's alpha
			// comes out 0xFF.
			if (c1.getAlpha() == 0x00) {
				effectiveC1 = new Argb(c1, (byte) -1);
			} else {
				effectiveC1 = c1;
			}

			result = new Argb(
					(c2.getAlpha() & 255) | (effectiveC1.getAlpha() & 255),
					(c2.getRed() & 255) ^ (effectiveC1.getRed() & 255),
					(c2.getGreen() & 255) ^ (effectiveC1.getGreen() & 255),
					(c2.getBlue() & 255) ^ (effectiveC1.getBlue() & 255));
		}
		return result;
	}

	private static Argb orBlend(final Argb c2, final Argb c1) {

		Argb result;
		// A black c2 over a transparent c1 keeps c1 as is; otherwise every channel, alpha
		// included, is ORed.
		if (c2.isBlack() && c1.getAlpha() == 0x00) {
			result = c1;
		} else {
			result = new Argb(
					(c2.getAlpha() & 255) | (c1.getAlpha() & 255),
					(c2.getRed() & 255) | (c1.getRed() & 255),
					(c2.getGreen() & 255) | (c1.getGreen() & 255),
					(c2.getBlue() & 255) | (c1.getBlue() & 255));
		}
		return result;
	}

	/**
	 * Clears in c2 every bit that is set in c1, channel by channel: 0xF0 against 0x3C gives 0xC0.
	 */
	private static Argb andNotMask(final Argb c2, final Argb c1) {

		return new Argb(
				c2.getAlpha() & 255 & ~c1.getAlpha() & 255,
				c2.getRed() & 255 & ~c1.getRed() & 255,
				c2.getGreen() & 255 & ~c1.getGreen() & 255,
				c2.getBlue() & 255 & ~c1.getBlue() & 255);
	}

	public static Argb invert(final Argb c) {

		return new Argb(
				c.getAlpha() & 255,
				~(c.getRed() & 255),
				~(c.getGreen() & 255),
				~(c.getBlue() & 255));
	}

	/**
	 * Black wins, and white passes the other colour through; only other pairs are mixed, by ORing
	 * alpha and ANDing RGB.
	 */
	private static Argb andBlend(final Argb c2, final Argb c1) {

		Argb result;
		if (c2.isBlack()) {
			result = c2;
		} else if (c1.isBlack()) {
			result = c1;
		} else if (c2.isWhite()) {
			result = c1;
		} else if (c1.isWhite()) {
			result = c2;
		} else {
			result = new Argb(
					c2.getAlpha() & 255 | c1.getAlpha() & 255,
					c2.getRed() & 255 & c1.getRed() & 255,
					c2.getGreen() & 255 & c1.getGreen() & 255,
					c2.getBlue() & 255 & c1.getBlue() & 255);
		}
		return result;
	}

	private static Argb replaceEmpty(final Argb c) {

		Argb result;
		if (c.getAlpha() == 0x00) {
			result = new Argb(0x00, 0xFF, 0xFF, 0xFF);
		} else {
			result = c;
		}
		return result;
	}

	/**
	 * A front whose RGB is all 0xFF is given alpha 0 first; then the back is ORed with the
	 * complement of the front on RGB, and the alphas are ORed.
	 */
	private static Argb reverseBlend(final Argb fColor, final Argb bColor) {

		Argb effectiveFColor;
		if ((fColor.getRed() & 0xFF) == 0xFF && (fColor.getGreen() & 0xFF) == 0xFF && (fColor.getBlue() & 0xFF) == 0xFF) {
			effectiveFColor = new Argb(fColor, (byte) 0x00);
		} else {
			effectiveFColor = fColor;
		}

		return new Argb(
				(bColor.getAlpha() & 0xFF) | (effectiveFColor.getAlpha() & 0xFF),
				(bColor.getRed() & 0xFF) | ~(effectiveFColor.getRed() & 0xFF),
				(bColor.getGreen() & 0xFF) | ~(effectiveFColor.getGreen() & 0xFF),
				(bColor.getBlue() & 0xFF) | ~(effectiveFColor.getBlue() & 0xFF));
	}

	// Combines two colours according to a raster operation code
	public static Argb combine(final Argb front, final Argb back, final int op) {

		Argb resultColor;
		final Argb effectiveBack = replaceEmpty(back);
		switch (op) {
			case 0x440328:
				resultColor = andNotMask(front, effectiveBack);
				break;
			case 0x660046:
				resultColor = xorBlend(front, effectiveBack);
				break;
			case 0x8800C6:
				resultColor = andBlend(front, effectiveBack);
				break;
			case 0xBB0226:
				resultColor = reverseBlend(front, effectiveBack);
				break;
			case 0xEE0086:
				resultColor = orBlend(front, effectiveBack);
				break;
			default:
				resultColor = effectiveBack;
				break;
		}
		return resultColor;
	}

}
