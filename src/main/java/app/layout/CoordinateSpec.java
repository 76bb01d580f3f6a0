/*
 * Holds one shape's raw attribute strings and its fill, stroke and grid flags. It lazily turns the
 * space-separated pair into two floats through the ContextHolder.
 */
package app.layout;


class CoordinateSpec {
	boolean hasFill = false;
	boolean hasStroke = false;
	boolean grid = false;

	String xValue, yValue, widthValue, heightValue, spaceSeparated, rxValue, ryValue, rotateValue;
	private ContextHolder source;

	private CoordinateSpec() {
	}

	CoordinateSpec(ContextHolder source) {
		this.source = source;
	}

	private float[] parsedValues = null;
	public float[] parseFloats() {
		// The pair is parsed once and cached. A string that does not split into exactly two parts
		// leaves the result as {0, 0}.
		if (parsedValues == null) {
			parsedValues = new float[2];
			String[] parts = StringUtil.split(spaceSeparated, ' ');
			if (2 == parts.length) {
				for (int i = 0; i < 2; i++) {
					parsedValues[i] = source.parseFloat(parts[i].trim());
				}
			}
		}
		return parsedValues;
	}
} // CoordinateSpec
