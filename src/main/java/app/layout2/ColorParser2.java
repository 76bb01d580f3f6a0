/*
 * Parses a color element and its child transforms from an ElementReader into Color3 objects. The
 * static entry points wrap the reader and numbering state in a short-lived parser, and
 * parseColorValue dispatches on the current element's local name. Each color parser reads its
 * attributes and then calls parseTransforms, which walks the child elements up to the element's
 * end tag and turns each known one into a ColorTransform. Percent values are resolved through
 * PercentUtil with the NumberingState passed in.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import java.util.ArrayList;

final class ColorParser2 extends ShapeTagHandler {
	/**
	 * Indices 0 to 5 are color elements and 6 to 33 are transforms. The switches below depend on
	 * this order, so inserting a name shifts every case after it.
	 */
	private static final StringIndexMap2 childNames = new StringIndexMap2("hslClr", "prstClr", "schemeClr", "scrgbClr", "srgbClr", "sysClr", "alpha", "alphaMod", "alphaOff", "blue", "blueMod",
			"blueOff", "comp", "gamma", "gray", "green", "greenMod", "greenOff", "hue", "hueMod", "hueOff", "inv", "invGamma", "lum", "lumMod", "lumOff", "red", "redMod", "redOff", "sat",
			"satMod", "satOff", "shade", "tint");
	private ElementReader reader;
	private NumberingState theme;

	private ColorParser2(ElementReader reader, NumberingState numbering) {
		this.reader = reader;
		theme = numbering;
	}

	private Color3 parseColorValue() {
		// Unknown names are skipped and yield null, which parseColorList ignores.
		switch (childNames.indexOf(reader.getLocalName())) {
		case 0:
			return parseHslColor();
		case 1:
			return parsePresetColor();
		case 2:
			return parseSchemeColor();
		case 3:
			return parseScrgbColor();
		case 4:
			return parseSrgbColor();
		case 5:
			return parseSysColor();
		default:
			skipUnexpected(reader);
			return null;
		}
	}

	private void addHueOffElement(ArrayList<ColorTransform> list) {
		HueRotate hueModulation = new HueRotate();
		hueModulation.setHue(new ClockTime(reader.getDoubleAttribute("val", 0.0)));
		list.add(hueModulation);
	}

	private void addHueElement(ArrayList<ColorTransform> list) {
		HueEffect hueEffect = new HueEffect();
		hueEffect.setHue(new ClockTime(reader.getDoubleAttribute("val", 0.0)));
		list.add(hueEffect);
	}

	static ArrayList<ColorTransform> parseTransformList(ElementReader reader, NumberingState numbering) {
		return new ColorParser2(reader, numbering).parseTransforms();
	}

	public static Color3 parseColor(ElementReader reader, NumberingState numbering) {
		return new ColorParser2(reader, numbering).parseColorValue();
	}

	/**
	 * Walks the children of the current element and returns the last color child that parsed to
	 * non-null, or null if there are no color children. Example: srgbClr followed by schemeClr
	 * returns the scheme color. Transform names are skipped here.
	 */
	public static Color3 parseColorList(ElementReader reader, NumberingState numbering) {
		String mmiter = reader.getLocalName();
		Color3 color = null;
		while (reader.readNextChild(mmiter)) {
			switch (childNames.indexOf(reader.getLocalName())) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				Color3 parsed = parseColor(reader, numbering);
				if (parsed != null) {
					color = parsed;
				}
				break;
			default:
				skipUnexpected(reader);
			}
		}
		return color;
	}

	/**
	 * Shared by every transform that carries a val percentage. It returns its argument so the
	 * switch can assign it in one step. A missing val reaches PercentUtil as the empty string.
	 */
	private DashedStrokeStyle readValue(DashedStrokeStyle alphaModulation) {
		alphaModulation.setStrokeWidth(PercentUtil.parse(reader.getAttribute("val", ""), theme));
		return alphaModulation;
	}

	/**
	 * hue is read as an int with default 0, while lum and sat go through PercentUtil. Every color
	 * parser reads its attributes before parseTransforms moves the reader into the children.
	 */
	private Color3 parseHslColor() {
		HueShader hslColor = new HueShader();
		hslColor.setHueAngle(new ClockTime(reader.getIntAttribute("hue", 0)));
		hslColor.setLightness(PercentUtil.parse(reader.getAttribute("lum", ""), theme));
		hslColor.setSaturation(PercentUtil.parse(reader.getAttribute("sat", ""), theme));
		hslColor.setTransforms(parseTransforms());
		return hslColor;
	}

	private Color3 parsePresetColor() {
		TextNode value = new TextNode();
		value.setText(reader.getAttribute("val", ""));
		value.setTransforms(parseTransforms());
		return value;
	}

	private Color3 parseSchemeColor() {
		String schemeColor = reader.getAttribute("val", "");
		// phClr carries no value of its own, only transforms. Any other name is mapped to a theme
		// color index.
		if ("phClr".equals(schemeColor)) {
			Color3 c = new ChainedValue();
			c.setTransforms(parseTransforms());
			return c;
		} else {
			Log2 colorMapping = new Log2();
			colorMapping.setThemeColor(ThemeColors.themeColorIndex(schemeColor));
			colorMapping.setTransforms(parseTransforms());
			return colorMapping;
		}
	}

	private Color3 parseScrgbColor() {
		ScRgbColor color = new ScRgbColor();
		color.setRed(PercentUtil.parse(reader.getAttribute("r", ""), theme));
		color.setGreen(PercentUtil.parse(reader.getAttribute("g", ""), theme));
		color.setBlue(PercentUtil.parse(reader.getAttribute("b", ""), theme));
		color.setTransforms(parseTransforms());
		return color;
	}

	private Color3 parseSrgbColor() {
		RecordDecoder color = new RecordDecoder();
		color.setValue(reader.getAttribute("val", ""));
		// Unlike the other attributes, a missing legacy index stays null rather than empty.
		color.setLegacyColorIndex(reader.getAttribute("legacySpreadsheetColorIndex", null));
		color.setTransforms(parseTransforms());
		return color;
	}

	/**
	 * Children are read until the end tag of the element that is current on entry, so this must be
	 * called while the reader sits on the color element itself. Unknown children are skipped and
	 * add nothing.
	 */
	private ArrayList<ColorTransform> parseTransforms() {
		ArrayList<ColorTransform> list = new ArrayList<ColorTransform>();
		String endTag = reader.getLocalName();
		while (reader.readNextChild(endTag)) {
			ColorTransform transform;
			switch (childNames.indexOf(reader.getLocalName())) {
			case 6:
				transform = readValue(new AlphaModifier());
				break;
			case 7:
				transform = readValue(new AlphaModifier2());
				break;
			case 8:
				transform = readValue(new AlphaOffAdjustment());
				break;
			case 9:
				transform = readValue(new BlueAdjustment());
				break;
			case 10:
				transform = readValue(new BlueModifier());
				break;
			case 11:
				transform = readValue(new BlueOffsetFilter());
				break;
			// comp, gamma, gray, inv and invGamma carry no value, so they are created without
			// readValue.
			case 12:
				transform = new StyleValueFormatter();
				break;
			case 13:
				transform = new GammaProperty();
				break;
			case 14:
				transform = new GrayscaleEffect();
				break;
			case 15:
				transform = readValue(new GreenStyle());
				break;
			case 16:
				transform = readValue(new GreenModifier());
				break;
			case 17:
				transform = readValue(new GreenOffset());
				break;
			// hue and hueOff read val as a number into a ClockTime, not as a percentage. Their
			// helpers add them to the list directly and continue past the shared add below.
			case 18:
				addHueElement(list);
				continue;
			case 19:
				transform = readValue(new HueModFunction());
				break;
			case 20:
				addHueOffElement(list);
				continue;
			case 21:
				transform = new ColorInverter();
				break;
			case 22:
				transform = new InvGammaFunction();
				break;
			case 23:
				transform = readValue(new LuminanceEffect());
				break;
			case 24:
				transform = readValue(new LumModifier());
				break;
			case 25:
				transform = readValue(new LumOffsetModifier());
				break;
			case 26:
				transform = readValue(new RedColorProperty());
				break;
			case 27:
				transform = readValue(new RedModFilter());
				break;
			case 28:
				transform = readValue(new RedOffsetAdjust());
				break;
			case 29:
				transform = readValue(new SatOperator());
				break;
			case 30:
				transform = readValue(new SaturationModifier());
				break;
			case 31:
				transform = readValue(new ShiftFunction());
				break;
			case 32:
				transform = readValue(new ShadeFilter());
				break;
			case 33:
				transform = readValue(new TintColor());
				break;
			default:
				skipUnexpected(reader);
				continue;
			}
			// The returned index is not needed. List order follows document order.
			Lists.addAndGetIndex(list, transform);
		}
		return list;
	}

	private Color3 parseSysColor() {
		NamedTextValue sysColor = new NamedTextValue();
		sysColor.setValue(reader.getAttribute("val", ""));
		sysColor.setName(reader.getAttribute("lastClr", ""));
		sysColor.setTransforms(parseTransforms());
		return sysColor;
	}
}
