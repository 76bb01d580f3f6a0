package app.font.cff;

import app.core.Color2;
import app.layout.Transform;

/**
 * Writes the graphics state operators of a PDF content stream: save and restore, the
 * transformation matrix, colours and colour spaces, and the line settings.
 */
public class StructTree {

	private static String number(float value) {
		StringBuilder builder = new StringBuilder(12);
		PathFormatter.appendNumber(value, builder);
		return builder.toString();
	}

	public void save(StructTags stream) {
		stream.write("q");
	}

	public void restore(StructTags stream) {
		stream.write("Q");
	}

	/**
	 * Concatenates ctm to the current matrix with "a b c d e f cm".
	 */
	public void transform(Transform ctm, StructTags stream) {
		float[] m = ctm.getElements();
		stream.write(number(m[0]) + " " + number(m[1]) + " " + number(m[2]) + " " + number(m[3]) + " "
				+ number(m[4]) + " " + number(m[5]) + " cm");
	}

	/**
	 * An RGB colour: RG for strokes, rg for fills, each component from 0 to 1.
	 */
	public void setColor(Color2 color, boolean stroke, StructTags stream) {
		stream.write(number(color.getRed() / 255.0f) + " " + number(color.getGreen() / 255.0f) + " "
				+ number(color.getBlue() / 255.0f) + (stroke ? " RG" : " rg"));
	}

	/**
	 * CS for strokes, cs for fills.
	 */
	public void setColorSpace(ColorSpaceType colorSpace, boolean stroke, StructTags stream) {
		stream.write(colorSpace.getName() + (stroke ? " CS" : " cs"));
	}

	public void setLineWidth(float width, StructTags stream) {
		stream.write(number(width) + " w");
	}

	/**
	 * 0 butt, 1 round, 2 projecting square.
	 */
	public void setLineCap(int cap, StructTags stream) {
		stream.write(cap + " J");
	}

	/**
	 * 0 miter, 1 round, 2 bevel.
	 */
	public void setLineJoin(int join, StructTags stream) {
		stream.write(join + " j");
	}

	public void setMiterLimit(float limit, StructTags stream) {
		stream.write(number(limit) + " M");
	}

	/**
	 * Dash lengths and the phase they start at, as "[a b] phase d".
	 */
	public void setDashPattern(float[] pattern, float phase, StructTags stream) {
		StringBuilder builder = new StringBuilder("[");
		for (int i = 0; i < pattern.length; i++) {
			if (i > 0) {
				builder.append(' ');
			}
			PathFormatter.appendNumber(pattern[i], builder);
		}
		builder.append("] ");
		PathFormatter.appendNumber(phase, builder);
		builder.append(" d");
		stream.write(builder.toString());
	}
}
