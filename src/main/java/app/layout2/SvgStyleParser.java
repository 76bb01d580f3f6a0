/*
 * Turns SVG element attributes and style properties into layout values: transform lists into a
 * FloatMatrix, length text into floats scaled at 72 per inch, percentages into fractions, and
 * size, opacity, viewBox and white-space settings onto the element. A single name table,
 * unitNames, holds property names, unit suffixes and transform commands, so the index constants
 * serve as switch labels in every parser. Problems are reported through the HtmlContext when one
 * is given, and the caller's default is returned.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.DrawCommand2;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Options;
import app.core.Pattern2;
import app.core.Rectangle;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TransformAccumulator;

final class SvgStyleParser {

	// Indices of the entries in unitNames.
	private static final int WIDTH = 0;

	private static final int MIN_WIDTH = 1;

	private static final int HEIGHT = 2;

	private static final int MIN_HEIGHT = 3;

	private static final int PERCENTAGE = 4;

	private static final int PIXELS = 5;

	private static final int INCHES = 6;

	private static final int CENTIMETERS = 7;

	private static final int MILLIMETERS = 8;

	private static final int POINTS = 9;

	private static final int PICAS = 10;

	private static final int RELATIVE_EM = 11;

	private static final int PLAIN = 12;

	private static final int MATRIX = 13;

	private static final int TRANSLATE = 14;

	private static final int SCALE = 15;

	private static final int ROTATE = 16;

	private static final int SKEW_X = 17;

	private static final int SKEW_Y = 18;

	private static final int RELATIVE_EX = 19;

	/**
	 * Group 1 is the command name and group 2 its argument text. Arguments that contain
	 * parentheses do not match.
	 */
	private static Pattern2 transformPattern = new Pattern2(
			"(matrix|translate|scale|rotate|skewX|skewY)\\(([^\\(\\)]+)\\)", 0);

	/**
	 * Anchored at both ends: group 1 is the number with an optional lower-case exponent, and group
	 * 9 is the unit. White space may sit between them, but a leading '+' is not accepted.
	 */
	private static Pattern2 lengthPattern = new Pattern2("^(((-?(\\.\\d+))|(-?\\d+(\\.\\d+)?))"
			+ "((e-|e\\+|e)\\d+)?)\\s*(em|ex|px|in|cm|mm|pt|pc|%)?$", 0);

	/**
	 * The empty entry maps to PLAIN, the index for a number without a unit.
	 */
	private static final StringIndexMap2 unitNames = new StringIndexMap2("width", "min-width", "height", "min-height",
			"%", "px", "in", "cm", "mm", "pt", "pc", "em", "", "matrix", "translate", "scale", "rotate", "skewX",
			"skewY", "ex");

	static Rectangle parseStyle(Options options) {
		TransformAccumulator accumulator = new TransformAccumulator();
		DrawCommand2 command = new Options();
		command.add(options.copy());
		return accumulator.evaluate(command);
	}

	static boolean isWhitespacePreserved(SvgElement element) {
		String s = element.getStrokeStyle().getKeyword("white-space");
		int mode = SequenceConstants.SIX;
		if (StringUtils2.equalsMode(s, "pre", mode)) {
			return true;
		}
		if (StringUtils2.equalsMode(s, "pre-wrap", mode)) {
			return true;
		}
		// Only the direct parent is checked, and only for a space attribute equal to preserve.
		// Higher ancestors are not consulted.
		SvgElement parent = app.core.Casts.tryCast(element.getParent(), SvgElement.class);
		if (parent == null) {
			return false;
		}
		s = parent.replaceValue("space", "");
		return StringUtils2.equalsMode(s, "preserve", mode);
	}

	static void applyViewBox(SvgElement element) {
		String s = element.replaceValue("viewBox", null);
		if (s == null) {
			return;
		}
		float[] values = NumberListParser.parseFloatList(s, true);
		// A viewBox with fewer than four numbers is ignored, and numbers past the fourth are
		// dropped. Values are parsed with unit conversion on.
		if (values.length < 4) {
			return;
		}
		element.setPaintTexture(new Bounds(values[0], values[1], values[2], values[3]));
	}

	static void applySizes(HtmlContext context, SvgElement element) {
		// A missing width, min-width, height or min-height property counts as 0.
		element.setY(getLengthValue(context, element, "width", 0.0));
		element.setFontSize(getLengthValue(context, element, "min-width", 0.0));
		element.setStartX(getLengthValue(context, element, "height", 0.0));
		element.setOpacity(getLengthValue(context, element, "min-height", 0.0));
		// Derived after the four setters, as the larger of the min value and the element's current
		// width or height.
		element.setDashOffset(Math.max(element.getFontSize(), element.getWidth()));
		element.setMiterLimit(Math.max(element.getOpacity(), element.getHeight()));
	}

	static float getOpacity(SvgElement element, String name) {
		double opacity = element.getStrokeStyle().getDoubleValue("opacity");
		boolean hasOpacity = !Double.isNaN(opacity);
		if (hasOpacity) {
			opacity = MathUtil.clamp(opacity, 0, 1.0);
		}
		double value = element.getStrokeStyle().getDoubleValue(name);
		boolean hasValue = !Double.isNaN(value);
		if (hasValue) {
			value = MathUtil.clamp(value, 0, 1.0);
		}
		// When both are set, each is clamped to 0..1 and the smaller wins, so opacity 0.5 with a
		// named value of 1.4 (clamped to 1) gives 0.5. When neither is set the result is NaN.
		if ((hasOpacity) && (hasValue)) {
			return Math.min((float) value, (float) opacity);
		} else if (hasValue) {
			return (float) value;
		}
		if (hasOpacity) {
			return (float) opacity;
		}
		return Float.NaN;
	}

	private static FloatMatrix parseTransform(String s, HtmlContext context) {
		FloatMatrix result = new FloatMatrix();
		// Commands apply in the order written, each composed onto the running matrix.
		for (RegexMatcher match : transformPattern.findAll(s)) {
			String command = match.getGroups().get(1).getGroup();
			float[] args = NumberListParser.parseFloatList(match.getGroups().get(2).getGroup(), false);
			FloatMatrix step;
			switch (unitNames.indexOf(command)) {
			default:
				String message = StringUtils2.format("'{0}' is unexpected matrix command and will be ignored", command);
				context.reportError(16777216, message);
				continue;
			case MATRIX:
				// Only the translation parts pass through CoordinateCodec.convert; the four linear
				// coefficients are unitless.
				step = new FloatMatrix(args[0], args[1], args[2], args[3], (float) CoordinateCodec.convert(args[4]),
						(float) CoordinateCodec.convert(args[5]));
				break;
			case TRANSLATE:
				// A missing ty counts as 0.
				result.translate((float) CoordinateCodec.convert(args[0]),
						(float) CoordinateCodec.convert((args.length > 1 ? args[1] : 0.0)), 0);
				continue;
			case SCALE:
				// A missing sy repeats sx, so scale(2) is uniform.
				result.scale(args[0], (args.length > 1 ? args[1] : args[0]), 0);
				continue;
			case ROTATE:
				// With three arguments, the rotation is bracketed between translations to and from
				// the converted centre. Any count other than one or three applies nothing.
				if (args.length == 1) {
					result.rotate(args[0], 0);
				} else if (args.length == 3) {
					float centerX = (float) CoordinateCodec.convert(args[1]);
					float centerY = (float) CoordinateCodec.convert(args[2]);
					result.translate(centerX, centerY, 0);
					result.rotate(args[0], 0);
					result.translate(-centerX, -centerY, 0);
				}
				continue;
			case SKEW_X:
				// Skew angles are in degrees and enter the matrix as their tangent.
				step = new FloatMatrix(1.0F, 0, (float) Math.tan(MathUtil.toRadians(args[0])), 1.0F, 0, 0);
				break;
			case SKEW_Y:
				step = new FloatMatrix(1.0F, (float) Math.tan(MathUtil.toRadians(args[0])), 0, 1.0F, 0, 0);
				break;
			}
			result.concat(step, 0);
		}
		return result;
	}

	static double getLengthValue(HtmlContext context, SvgElement element, String name, double def) {
		Declaration prop = element.getStrokeStyle().getProperty(name);
		if (prop == null) {
			return def;
		}
		// Without a context no percentage can be resolved, so the property's plain length is used.
		if (context == null) {
			return getRawLength(element, name, def);
		}
		// Type 5 is a percentage.
		if (prop.getValue().first().getType() != 5) {
			double value = element.getStrokeStyle().getLength(name);
			if (!Double.isNaN(value)) {
				return value;
			}
			return def;
		}
		double value = element.getStrokeStyle().getPercentage(name);
		if (Double.isNaN(value)) {
			return def;
		}
		// Percentages resolve against the context width for width and min-width and against its
		// height for height and min-height. Any other name returns def.
		int unit = unitNames.indexOf(name);
		switch (unit) {
		case WIDTH:
		case MIN_WIDTH:
			return context.percentOfWidth(value);
		case HEIGHT:
		case MIN_HEIGHT:
			return context.percentOfHeight(value);
		default:
			return def;
		}
	}

	private static double getRawLength(SvgElement element, String name, double def) {
		double length = element.getStrokeStyle().getLength(name);
		if (!Double.isNaN(length)) {
			return length;
		}
		return def;
	}

	/**
	 * The first length of an attribute that may hold a list (the x, y, dx and dy of text and
	 * tspan: "10 20,30"), in the units getFloatAttr gives; def when the attribute is missing.
	 */
	static float getFirstLengthAttr(HtmlContext context, SvgElement element, String name, float def) {
		String value = element.format(name);
		if (!StringUtils3.isNotEmpty(value)) {
			return def;
		}
		String[] tokens = value.trim().split("[\\s,]+");
		return tokens.length == 0 || tokens[0].length() == 0 ? def : parseLengthAsPx(tokens[0], context, element);
	}

	static float getFloatAttr(HtmlContext context, SvgElement element, String name, float def) {
		StringUtils2.isEmpty(name);
		String value = element.format(name);
		if (StringUtils3.isNotEmpty(value)) {
			return parseLengthAsPx(value, context, element);
		}
		return def;
	}

	static float parsePercentage(String s, HtmlContext context, float def, BoolRef flag) {
		flag.set(false);
		if (s == null) {
			return def;
		}
		RegexMatcher match = lengthPattern.match(s);
		if (!match.isSuccess()) {
			return def;
		}
		double number = NumberFormatHelper.parseDoubleValue(match.getGroups().get(1).getGroup());
		String unit = match.getGroups().get(9).getGroup();
		if (Double.isNaN(number)) {
			number = 0.0;
		}
		// "50%" gives 0.5 with the flag set, and a bare number from 0 to 1 gives itself with the
		// flag clear. A bare 2 falls through to default and returns def. Absolute units and em are
		// reported and return def, and ex returns def without a report.
		switch (unitNames.indexOf(unit)) {
		case PERCENTAGE:
			flag.set(true);
			number /= 100.0;
			break;
		case PIXELS:
		case INCHES:
		case CENTIMETERS:
		case MILLIMETERS:
		case POINTS:
		case PICAS:
		case RELATIVE_EM:
			if (context != null) {
				context.reportError(16777216,
						"Unexpected units specified, '%' or no units are expected.");
			}
			return def;
		case PLAIN:
			if ((MathUtil.isZero(number)) || (MathUtil.nearlyEquals(number, 1.0))
					|| ((number > 0.0) && (number < 1.0))) {
				flag.set(false);
				break;
			}
		default:
			return def;
		}
		return (float) number;
	}

	private static float parseLengthAsPx(String s, HtmlContext context, SvgElement element) {
		// Null, or text that is not a single length, gives 0 rather than a default.
		if (s == null) {
			return 0.0F;
		}
		RegexMatcher match = lengthPattern.match(s);
		if (!match.isSuccess()) {
			return 0.0F;
		}
		double number = NumberFormatHelper.parseDoubleValue(match.getGroups().get(1).getGroup());
		String unit = match.getGroups().get(9).getGroup();
		if (Double.isNaN(number)) {
			number = 0.0;
		}
		// in is multiplied by 72, pc by 12, and pt stays as it is. px or no unit go through
		// CoordinateCodec.convert.
		switch (unitNames.indexOf(unit)) {
		case INCHES:
			number *= 72;
			break;
		// cm has no break: it multiplies by 10 and then falls into the mm factor, so 1cm equals
		// 10mm.
		case CENTIMETERS:
			number *= 10.0;
		case MILLIMETERS:
			number *= 2.834645669291339;
			break;
		case POINTS:
			break;
		case PICAS:
			number *= 12;
			break;
		// A percentage is reported and its bare number kept, so "50%" gives 50.
		case PERCENTAGE:
			if (context != null) {
				context.reportError(65536,
						"Percentage length is not supported upon reading SVG.");
			}
			break;
		case RELATIVE_EM:
			if (context != null) {
				// em scales by the element's font-size, only when a context is given and a font-size is set.
				double fontSize = element.getStrokeStyle().getLength("font-size");
				if (!MathUtil.isMinValue(fontSize)) {
					number *= fontSize;
				}
			}
			break;
		// ex is reported and its bare number kept.
		case RELATIVE_EX:
			if (context != null) {
				context.reportError(65536,
						"Relative length units are not supported upon reading SVG.");
			}
			break;
		default:
			number = CoordinateCodec.convert(number);
			break;
		}
		return (float) number;
	}

	static FloatMatrix parseTransformAttr(HtmlContext context, SvgElement element, FloatMatrix def) {
		return parseTransformNamed(context, element, "transform", def);
	}

	static FloatMatrix parseTransformNamed(HtmlContext context, SvgElement element, String name, FloatMatrix def) {
		String value = element.format(name);
		// A missing or empty attribute returns def unchanged.
		if (StringUtils3.isNotEmpty(value)) {
			return parseTransform(value, context);
		}
		return def;
	}

	static String getAttrOr(SvgElement element, String name, String def) {
		String value = element.format(name);
		if (StringUtils3.isNotEmpty(value)) {
			return value;
		}
		return def;
	}

}
