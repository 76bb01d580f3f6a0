/*
 * Converts Color2 values to packed ints, with red in the low byte, green next and blue in bits 16
 * to 23. It also maps colors to the index of the nearest entry in a fixed 17-entry palette,
 * measuring distance over HslColor components.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class PaletteColors {
	private static int[] PALETTE = new int[]{ 0xFF000000, 0x00000000,
	0x00FF0000, 0x00FFFF00, 0x0000FF00, 0x00FF00FF, 0x000000FF, 0x0000FFFF, 0x00FFFFFF,
	0x00800000, 0x00808000, 0x00008000, 0x00800080, 0x00000080, 0x00008080, 0x00808080, 0x00C0C0C0
	};
	/**
	 * Sums the absolute differences of the first two HslColor components and adds the third only
	 * when neither color has equal red, green and blue. The top byte is never read, so palette
	 * entries 0 and 1 measure alike.
	 */
	private static double colorDistance(int c1, int c2) {
		int red1 = (c1) & 255;
		int green1 = (c1 & 0x00ff00) >> 8;
		int blue1 = (c1 & 0xff0000) >> 16;
		int red2 = (c2) & 255;
		int green2 = (c2 & 0x00ff00) >> 8;
		int blue2 = (c2 & 0xff0000) >> 16;
		HslColor coords1 = new HslColor(Color2.rgb(red1, green1, blue1));
		HslColor coords2 = new HslColor(Color2.rgb(red2, green2, blue2));
		double result = Math.abs(coords1.getFirst() - coords2.getFirst()) + Math.abs(coords1.getSecond() - coords2.getSecond());
		if(!isGray(red1, green1, blue1) && !isGray(red2, green2, blue2)) {
			result += Math.abs(coords1.getThird() - coords2.getThird());
		}
		return result;
	}
	static int toArgb(Color2 color) {
		if(color.isTransparent()) {
			return 0xFF000000;
		}
		int normal = color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
		return normal;
	}
	static int toPacked(Color2 color) {
		int rgb = color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
		// Alpha is stored inverted, so an opaque color with alpha 255 packs with a zero top byte.
		int a = ((~color.getAlpha()) & 0xFF) << 24;
		return rgb | a;
	}
	static int toPaletteIndex(Color2 color) {
		return nearestPalette(toPacked(color));
	}
	private static boolean isGray(int b, int a, int y) {
		return b == a && b == y;
	}
	static Color2 fromArgb(int argb) {
		int a = (~((argb >> 24) & 0xFF)) & 0xFF;
		int b = argb & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int r = (argb >> 16) & 0xFF;
		return new Color2(a, b, g, r);
	}
	private static int paletteColor(int argb) {
		// Indexes past the palette end fall back to a value that fromArgb turns into a color with
		// alpha 0.
		if(argb < PALETTE.length) {
			return PALETTE[argb];
		}
		return 0xFF000000;
	}
	private static int nearestPalette(int p) {
		// Fully transparent black packs to exactly this value and returns index 0 without a
		// search.
		if(p == 0xFF000000) {
			return 0;
		}
		double index = Double.MAX_VALUE;
		int result = 1;
		for(int i = 0; i < PALETTE.length; i++) {
			int n = PALETTE[i];
			double s = colorDistance(n, p);
			// Because ties use <=, the later index wins, so for opaque black index 1 is chosen
			// over index 0.
			if(s <= index) {
				index = s;
				result = i;
			}
		}
		return result;
	}
	static Color2 paletteToColor(int idx) {
		return fromArgb(paletteColor(idx));
	}
}
