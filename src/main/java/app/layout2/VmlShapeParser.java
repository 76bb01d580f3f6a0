/*
 * Reads VML shape markup from the element reader held by RtfResources into ShapeBase objects whose
 * properties are keyed by number. parse reads the dxaOrig and dyaOrig attributes, then hands each
 * child element to readShapeElement, which picks the shape class from the element name and, for
 * drawing shapes, calls readShapeAttributes. That method reads all attributes first, splitting the
 * style string into key/value pairs and applying them one by one. It then dispatches each child
 * element, such as fill, stroke, path, textpath, formulas, handles or imagedata, to its own
 * reader, recursing for nested shapes. The RtfResources object is shared state: it carries the
 * reader, the stored shapetype tables that later type attributes look up, the named shapes, and a
 * map of shapes still waiting for image data that importPendingImages drains after each shape. A
 * shapetype has to be read before any shape that references it, because the lookup happens while
 * that shape's attributes are read.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.DecimalMath;
import app.core.ElementList;
import app.core.Lists;
import app.core.LongOps;
import app.core.PointPacker;
import app.core.MapUtil;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

final class VmlShapeParser extends AttributeSetter implements ContentParser {
	/**
	 * Separators for connectlocs lists, so "0,0;10800,21600" splits into four numbers whatever mix
	 * of commas and semicolons is used.
	 */
	private static char[] delimiters = new char[]{',', ';'};
	/**
	 * Every switch in this class matches on the position of a name in this list (dxaOrig is 0,
	 * font-family is 196, anchory is 244). Inserting, removing or reordering a name therefore
	 * shifts the meaning of the case labels throughout the class.
	 */
	private static final StringIndexMap2 attributeNames = new StringIndexMap2("dxaOrig", "dyaOrig",
		"binData", "background", "bgcolor", "shapetype", "group", "shape", "polyline", "image", "rect", "roundrect",
		"line", "oval", "scriptAnchor", "arc", "curve", "ocx", "control", "OLEObject", "language", "args", "scriptText",
		"id", "spid", "spt", "type", "editas", "alt", "style", "ole", "bordertopcolor", "borderleftcolor",
		"borderbottomcolor", "borderrightcolor", "allowincell", "allowoverlap", "coordorigin", "coordsize", "adj",
		"path", "points", "preferrelative", "fill", "filled", "fillcolor", "dgmlayout", "dgmnodekind", "connectortype",
		"stroked", "strokecolor", "strokeweight", "insetpen", "href", "target", "title", "bullet", "button",
		"oleicon", "bwmode", "bwpure", "bwnormal", "hr", "hrstd", "hrnoshade", "hrpct", "hralign", "from", "to",
		"arcsize", "wrapcoords", "equationxml", "gfxdata", "ink", "stroke", "imagedata", "imageData", "signatureline",
		"shadow", "extrusion", "formulas", "textpath", "handles", "lock", "textbox", "diagram", "callout", "wrap",
		"anchorlock", "bordertop", "borderleft", "borderbottom", "borderright", "addlxml", "allowcomments", "ext",
		"issignatureline", "provid", "showsigndate", "signinginstructions", "signinginstructionsset", "sigprovurl",
		"suggestedsigner", "suggestedsigner2", "suggestedsigneremail", "text-align", "top", "margin-top", "left",
		"margin-left", "width", "height", "rotation", "flip", "visibility", "z-index", "mso-wrap-edited",
		"mso-wrap-distance-left", "mso-wrap-distance-top", "mso-wrap-distance-right", "mso-wrap-distance-bottom",
		"mso-position-horizontal", "mso-position-horizontal-relative", "mso-position-vertical",
		"mso-position-vertical-relative", "mso-wrap-style", "position", "v-text-anchor", "mso-left-percent",
		"mso-top-percent", "mso-width-percent", "mso-height-percent", "mso-width-relative", "mso-height-relative", "i",
		"annotation", "src", "joinstyle", "dashstyle", "linestyle", "endcap", "startarrow", "startarrowwidth",
		"startarrowlength", "endarrow", "endarrowwidth", "endarrowlength", "opacity", "color", "color2", "filltype",
		"on", "pict", "croptop", "cropbottom", "cropleft", "cropright", "chromakey", "gain", "blacklevel", "gamma",
		"grayscale", "bilevel", "embosscolor", "recolortarget", "f", "xcenter", "ycenter", "xlimo", "ylimo",
		"linedrawn", "pixellinewidth", "pixelwidth", "pixelheight", "emuwidth", "emuheight", "emuwidth2", "emuheight2",
		"arrowok", "fillok", "strokeok", "shadowok", "extrusionok", "gradientshapeok", "textpathok", "limo",
		"connecttype", "connectlocs", "connectangles", "textboxrect", "v", "fitshape", "trim", "fitpath", "xscale",
		"string", "font-family", "font-size", "font-style", "font-weight", "font-variant", "text-decoration",
		"mso-text-shadow", "v-text-align", "v-text-spacing-mode", "v-text-spacing", "v-text-kern", "v-text-reverse",
		"v-same-letter-heights", "v-rotate-letters", "underline", "line-through", "h", "switch", "polar", "map",
		"radiusrange", "xrange", "yrange", "topLeft", "bottomRight", "center", "aspectratio", "verticies", "text",
		"grouping", "inset", "layout-flow", "mso-layout-flow-alt", "mso-fit-shape-to-text", "mso-next-textbox", "gap",
		"angle", "drop", "distance", "length", "accentbar", "textborder", "minusx", "minusy", "dropauto",
		"lengthspecified", "side", "anchorx", "anchory");

	/**
	 * Applies a textpath style string. font-family loses its quote characters, and font-size
	 * becomes a point length (36 when the value is not a distance; bare numbers are read as
	 * points). text-decoration sets 252 for underline or 255 for line-through, and the v-text-*
	 * and mso-text-shadow keys go to their own properties. Keys outside the handled range are
	 * skipped without a report.
	 */
	private static void applyFontProperties(final ShapeBase shape, final String target) {
		KeyValuePair3[] properties = parseStyleEntries(target);

		for (int i = 0; i < properties.length; i++) {
			String propertyName = properties[i].getValue();
			String key = properties[i].getKey();
			int num = attributeNames.indexOf(key);
			int code;
			Object value;
			switch(num) {
				case 196:
					code = 197;
					value = StringUtils2.stripChars(propertyName, '"', '\'');
					break;
				case 197:
					code = 195;
					value = CoordinateCodec.encodeValue(parseLength(propertyName, 36D, false));
					break;
				case 198:
					AttributeSetter.setChoiceAttribute(shape, 251, "italic", "normal", propertyName);
					continue;
				case 199:
					AttributeSetter.setChoiceAttribute(shape, 250, "bold", "normal", propertyName);
					continue;
				case 200:
					AttributeSetter.setChoiceAttribute(shape, 254, "small-caps", "normal", propertyName);
					continue;
				case 201:
					// The value, not the key, is looked up in the name list here. Only underline
					// and line-through set a flag; any other decoration is skipped.
					num = attributeNames.indexOf(propertyName);
					switch(num) {
						case 210:
							code = 252;
							break;
						case 211:
							code = 255;
							break;
						default:
							continue;
					}

					shape.setProperty(code, Boolean.TRUE);
					continue;
				case 202:
					AttributeSetter.setChoiceAttribute(shape, 253, "auto", "normal", propertyName);
					continue;
				case 203:
					code = 194;
					value = EnumMappings.parseParagraphAlign(propertyName);
					break;
				case 204:
					AttributeSetter.setChoiceAttribute(shape, 244, "tightening", "tracking", propertyName);
					continue;
				case 205:
					AttributeSetter.setIntAttribute(shape, 196, propertyName);
					continue;
				case 206:
					AttributeSetter.setTrueFalseAttribute(shape, 243, propertyName);
					continue;
				case 207:
					AttributeSetter.setTrueFalseAttribute(shape, 240, propertyName);
					continue;
				case 208:
					AttributeSetter.setTrueFalseAttribute(shape, 248, propertyName);
					continue;
				case 209:
					AttributeSetter.setTrueFalseAttribute(shape, 242, propertyName);
					continue;
				default:
					continue;
			}

			// Only font-family, font-size and v-text-align reach this shared setter; the other
			// cases set their property themselves and continue.
			shape.setProperty(code, value);
		}

	}

	/**
	 * Drains the map returned by getSymbolNames, which holds shapes waiting for image data keyed
	 * by shape, with the reference string as the value. A shape is removed when its data loads, or
	 * when its reference resolves by name even without data. The rest stay in the map for a later
	 * call, since this runs after every shape element is read.
	 */
	private static void importPendingImages(final RtfResources resources) {
		if (resources != null && resources.getFonts() != null) {
			resources.getFonts().getSymbolNames();
		}

		ElementReader fontLoader = resources.getFonts();
		HashMap symbolNames = fontLoader.getSymbolNames();
		if (symbolNames.size() == 0) {
			return;
		}

		// Removals are collected first and applied after the loop, so the key set is not changed
		// while it is being iterated.
		ArrayList itemsToRemove = new ArrayList<>();

		for (ShapeBase shape : (Set<ShapeBase>) symbolNames.keySet()) {
			String idAttr = (String) symbolNames.get(shape);
			if (loadBinaryImage(resources, shape, idAttr)) {
				Lists.addAndGetIndex(itemsToRemove, shape);
			}
		}

		for (ShapeBase shape : ((ArrayList<ShapeBase>) itemsToRemove)) {
			MapUtil.remove(symbolNames, shape);
		}

		itemsToRemove.clear();
	}

	/**
	 * Default unit handed to splitValues for from/to values: points while isEnabled is set (as it
	 * is for shapes nested in a group), pixels otherwise.
	 */
	private static String getUnitName(final RtfResources style) {
		return style.isEnabled() ? "pt" : "px";
	}

	/**
	 * Collects each h child of a handles element into a FlagSet via readHandle and stores the
	 * array in 341 in document order. Any other child is reported.
	 */
	private static void readHandles(final ShapeBase shape, final ElementReader rtfReader) {
		ArrayList handles = new ArrayList<FlagSet>();

		while (rtfReader.hasElement("handles")) {
			if (attributeNames.indexOf(rtfReader.getName()) != 212) {
				rtfReader.reportImportError();
			} else {
				Lists.addAndGetIndex(handles, readHandle(rtfReader));
			}
		}

		shape.setProperty(341, (FlagSet[]) handles.toArray(new FlagSet[0]));
	}

	/**
	 * Reads textboxrect. Rectangles are separated by ';' and each must have exactly four
	 * comma-separated values, so "0,0,21600,21600;100,100,200,200" gives two rectangles. A
	 * rectangle with any other count stays a default RectBounds, which keeps positions in the 343
	 * array aligned with the input.
	 */
	private static void setInsetRects(final ShapeBase shape, final String num) {
		String[] tuple3 = StringUtils2.splitChar(num, ';');
		int len = tuple3.length;
		RectBounds[] rect3s = new RectBounds[len];

		for (int i = 0; i < len; i++) {
			String[] tuple4 = StringUtils2.splitChar(tuple3[i], ',');
			RectBounds rect3 = new RectBounds();
			if (tuple4.length == 4) {
				rect3.minX = SequenceTokenizer.parseAttribute(tuple4[0]);
				rect3.minY = SequenceTokenizer.parseAttribute(tuple4[1]);
				rect3.maxX = SequenceTokenizer.parseAttribute(tuple4[2]);
				rect3.maxY = SequenceTokenizer.parseAttribute(tuple4[3]);
			}

			rect3s[i] = rect3;
		}

		shape.setProperty(343, rect3s);
	}

	/**
	 * Builds the shape for a scriptAnchor element: a ChartPart with fixed defaults, then the
	 * language, args and scriptText children. A language name is always stored raw in 922. Only
	 * when EnumMappings.parseScriptLanguage knows it (result not -1) is it also stored as a code
	 * in 920.
	 */
	private static ChartPart createAnchoredShape(final RtfResources style) {
		ChartPart shape = new ChartPart(style.getStyles());
		shape.setFlag4155(75);
		shape.setProperty(959, false);
		shape.setProperty(508, false);
		shape.setProperty(4097, 0);
		shape.setProperty(127, true);
		shape.setProperty(4096, 0);
		shape.setProperty(4103, "Normal");
		shape.setProperty(958, true);
		shape.setProperty(951, false);
		shape.setProperty(952, true);
		ElementReader rtfReader = style.getFonts();

		while (rtfReader.hasElement("scriptAnchor")) {
			String innerText = rtfReader.getValue();
			Object value = innerText;
			int code;
			switch(attributeNames.indexOf(rtfReader.getName())) {
				case 20:
					shape.setProperty(922, value);
					int language = EnumMappings.parseScriptLanguage(innerText);
					if (language != -1) {
						code = 920;
						value = language;
						break;
					}
					continue;
				case 21:
					code = 919;
					break;
				case 22:
					code = 910;
					break;
				default:
					rtfReader.reportImportError();
					continue;
			}

			shape.setProperty(code, value);
		}

		return shape;
	}

	/**
	 * Reads textpath attributes. 241 and 245 are set to true first, so a textpath without on or
	 * fitshape attributes keeps them on. style goes through applyFontProperties, and string is
	 * stored raw in 192.
	 */
	private static void readWrapSettings(final ShapeBase shape, final ElementReader rtfReader) {
		shape.setProperty(241, true);
		shape.setProperty(245, true);

		while (rtfReader.moveToNextAttribute()) {
			String stringValue = rtfReader.getText();
			int num = attributeNames.indexOf(rtfReader.getName());
			switch(num) {
				case 29:
					applyFontProperties(shape, stringValue);
					break;
				case 151:
					AttributeSetter.setTrueFalseAttribute(shape, 241, stringValue);
					break;
				case 191:
					AttributeSetter.setTrueFalseAttribute(shape, 245, stringValue);
					break;
				case 192:
					AttributeSetter.setTrueFalseAttribute(shape, 246, stringValue);
					break;
				case 193:
					AttributeSetter.setTrueFalseAttribute(shape, 247, stringValue);
					break;
				case 194:
					AttributeSetter.setTrueFalseAttribute(shape, 249, stringValue);
					break;
				case 195:
					shape.setProperty(192, stringValue);
					break;
				default:
					rtfReader.reportError(65536, 4, StringUtils2.format(
						"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
						new Object[]{rtfReader.getName()}));
			}
		}

	}

	/**
	 * Reads connectangles. Each comma-separated entry goes through parseIntOperand, so an entry
	 * that is not a fixed number becomes 0 rather than being dropped, keeping positions in 338
	 * aligned.
	 */
	private static void setAdjustValues(final ShapeBase shape, final String name) {
		String[] strs = StringUtils2.splitChar(name, ',');
		int[] values = new int[strs.length];

		for (int i = 0; i < strs.length; ++i) {
			values[i] = parseIntOperand(strs[i]);
		}

		shape.setProperty(338, values);
	}

	/**
	 * Dispatches on the current element name. shape, polyline and image become a plain ChartPart;
	 * rect, roundrect, line and oval pass 1, 2, 20 and 3 to the constructor; group becomes a
	 * GroupShape. shapetype and OLEObject return null (the shapetype is stored for later lookup),
	 * binData only calls clear, and any other name is reported. Pending images are imported
	 * whichever branch runs.
	 */
	static ShapeBase readShapeElement(final RtfResources style) {
		ElementReader rtfReader = style.getFonts();
		int num = attributeNames.indexOf(rtfReader.getName());
		ShapeBase shape = null;

		switch(num) {
			case 2:
				style.clear();
				break;
			case 5:
				// The id is read before readDetachedShape moves the reader through the attributes.
				// It is the key under which shapes later find this shapetype through their type
				// attribute.
				String num1 = rtfReader.getStringOr("id", null);
				FontFaceParser props = readDetachedShape(style);
				fixInconsistentCoords(props);
				style.putPicture(num1, props);
				break;
			case 6:
				shape = new GroupShape(style.getStyles());
				readShapeAttributes(style, shape);
				break;
			case 7:
			case 8:
			case 9:
				shape = new ChartPart(style.getStyles());
				readShapeAttributes(style, shape);
				break;
			case 10:
				shape = new ChartPart(style.getStyles(), 1);
				readShapeAttributes(style, shape);
				break;
			case 11:
				shape = new ChartPart(style.getStyles(), 2);
				readShapeAttributes(style, shape);
				break;
			case 12:
				shape = new ChartPart(style.getStyles(), 20);
				readShapeAttributes(style, shape);
				break;
			case 13:
				shape = new ChartPart(style.getStyles(), 3);
				readShapeAttributes(style, shape);
				break;
			case 14:
				shape = createAnchoredShape(style);
				break;
			case 17:
				shape = OleObjectReader.readEmbeddedObject(style);
				break;
			case 18:
				shape = OleObjectReader.readActiveXControl(style);
				break;
			case 19:
				OleObjectReader.readOleObject(style);
				break;
			default:
				rtfReader.reportImportError();
				break;
		}

		importPendingImages(style);
		return shape;
	}

	/**
	 * Reads a path element. The *ok flags become true/false properties, with extrusionok going
	 * through setBooleanOrDefault with false. limo gives an x,y pair, and connectlocs,
	 * connectangles, textboxrect and v go to their own parsers.
	 */
	private static void readStrokeAttributes(final ShapeBase shape, final ElementReader rtfReader) {
		while (rtfReader.moveToNextAttribute()) {
			String attribute = rtfReader.getText();
			int num = attributeNames.indexOf(rtfReader.getName());
			int num2 = 0;
			switch(num) {
				case 178:
					num2 = 507;
					break;
				case 179:
					num2 = 383;
					break;
				case 180:
					num2 = 380;
					break;
				case 181:
					num2 = 378;
					break;
				case 182:
					AttributeSetter.setBooleanOrDefault(shape, 379, attribute, false);
					continue;
				case 183:
					num2 = 382;
					break;
				case 184:
					num2 = 381;
					break;
				case 185:
					// Parses limo as "x,y", with missing parts becoming 0, so "500" gives 339=500
					// and 340=0. These two properties are also the codes that the xlimo and ylimo
					// formula operands map to.
					int[] nums = ValueFormatter.parseIntList(attribute);
					int a = nums.length > 0 ? nums[0] : 0;
					int b = nums.length > 1 ? nums[1] : 0;
					shape.setProperty(339, a);
					shape.setProperty(340, b);
					continue;
				case 186:
					shape.setProperty(344, EnumMappings.parseGeometry(attribute));
					continue;
				case 187:
					setVertices(shape, attribute);
					continue;
				case 188:
					setAdjustValues(shape, attribute);
					continue;
				case 189:
					setInsetRects(shape, attribute);
					continue;
				case 190:
					// The v attribute shares setCoordSize with the shape's own path attribute.
					// Because children are read after attributes, it replaces the 325/326 data
					// from that attribute.
					setCoordSize(shape, attribute);
					continue;
				default:
					rtfReader.reportError(65536, 4,
						StringUtils2.format(
							"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
							new Object[]{rtfReader.getName()}));
					continue;
			}

			AttributeSetter.setTrueFalseAttribute(shape, num2, attribute);
		}

	}

	/**
	 * Takes numbers in pairs across both separators, so "0,0;10800,21600" gives points (0,0) and
	 * (10800,21600). An odd trailing number is dropped.
	 */
	private static void setVertices(final ShapeBase shape, final String value) {
		String[] vertices = StringUtils2.splitByCharsAll(value, delimiters);
		Point2[] points = new Point2[vertices.length / 2];

		for (int i = 0; i < vertices.length / 2; i++) {
			points[i] = new Point2(SequenceTokenizer.parseAttribute(vertices[i * 2]),
				SequenceTokenizer.parseAttribute(vertices[i * 2 + 1]));
		}

		shape.setProperty(337, points);
	}

	/**
	 * Reads the f children of a formulas element into 342 in order. An f whose eqn is missing or
	 * empty is skipped, which shifts the positions of the later formulas down by one.
	 */
	private static void readFormulas(final ShapeBase shape, final ElementReader rtfReader) {
		ArrayList<FormulaSpec> formulas = new ArrayList<>();

		while (rtfReader.hasElement("formulas")) {
			if (attributeNames.indexOf(rtfReader.getName()) != 165) {
				rtfReader.reportImportError();
			} else {
				String equation = rtfReader.getStringOr("eqn", "");
				if (StringUtils3.isNotEmpty(equation)) {
					Lists.addAndGetIndex(formulas, parseFormulaDefinition(equation));
				}
			}
		}

		shape.setProperty(342, formulas.toArray(new FormulaSpec[0]));
	}

	/**
	 * Reads strokeweight. A unitless number is converted with toPoints and truncated to int; a
	 * value with a unit goes through setBooleanValue.
	 */
	private static void setSpacing(final ShapeBase shape, final String input) {
		MeasurementValue measurement = new MeasurementValue(input);
		if (measurement.isUnitless()) {
			shape.setProperty(459, (int) measurement.toPoints());
		} else {
			AttributeSetter.setBooleanValue(shape, 459, measurement);
		}

	}

	/**
	 * Reads a bgPict element into a new background ChartPart (type 1), which is attached to the
	 * styles before any child is read. A background child with the w prefix supplies bytes and
	 * colour through readFillColors; with the v prefix it is read as a full shape. binData
	 * children only call clear, and anything else is reported.
	 */
	static void importBackground(final RtfResources style) {
		ChartPart background = new ChartPart(style.getStyles(), 1);
		style.getStyles().setBackgroundInternal(background);
		ElementReader reader = style.getFonts();

		while (reader.hasElement("bgPict")) {
			int code = attributeNames.indexOf(reader.getName());
			switch(code) {
				case 2:
					style.clear();
					break;
				case 3:
					if ("w".equals(reader.getAttributeValue())) {
						readFillColors(style, background);
						continue;
					}

					if ("v".equals(reader.getAttributeValue())) {
						readShapeAttributes(style, background);
					}
					break;
				default:
					reader.reportImportError();
			}
		}

	}

	/**
	 * Reads a shapetype element into a throwaway ChartPart and keeps only its property table,
	 * which readShapeElement stores for later type references.
	 */
	static FontFaceParser readDetachedShape(final RtfResources style) {
		ElementReader reader = style.getFonts();
		reader.getName();
		ShapeBase shape = new ChartPart(style.getStyles());
		readShapeAttributes(style, shape);
		return shape.getPropertyTable();
	}


	/**
	 * Reads a signatureline element. 1980 starts as true and is overwritten only by a showsigndate
	 * attribute. ext is ignored, and names outside the list are reported as unexpected tags.
	 */
	private static void readSignatureLine(final ShapeBase shape, final ElementReader rtfReader) {
		shape.setProperty(1980, true);

		while (rtfReader.moveToNextAttribute()) {
			int code;
			Object node;
			switch (attributeNames.indexOf(rtfReader.getName())) {
				case 23:
					code = 1921;
					node = rtfReader.getText();
					break;
				case 93:
					code = 1927;
					node = rtfReader.getText();
					break;
				case 94:
					code = 1981;
					node = rtfReader.readOnOff();
					break;
				case 95:
					continue;
				case 96:
					code = 1983;
					node = rtfReader.readOnOff();
					break;
				case 97:
					code = 1922;
					node = rtfReader.getText();
					break;
				case 98:
					shape.setProperty(1980, rtfReader.readOnOff());
					continue;
				case 99:
					code = 1926;
					node = rtfReader.getText();
					break;
				case 100:
					code = 1982;
					node = rtfReader.readOnOff();
					break;
				case 101:
					code = 1928;
					node = rtfReader.getText();
					break;
				case 102:
					code = 1923;
					node = rtfReader.getText();
					break;
				case 103:
					code = 1924;
					node = rtfReader.getText();
					break;
				case 104:
					code = 1925;
					node = rtfReader.getText();
					break;
				default:
					rtfReader.reportError(16777216, 4, StringUtils2.format("Tag or attribute with name \'{0}\' is " +
							"unexpected.",
						new Object[]{rtfReader.getName()}));
					continue;
			}

			shape.setProperty(code, node);
		}

	}

	/**
	 * The attributes of a v:fill element, as the v:stroke reader reads its own: the fill properties
	 * VmlFillWriter writes back (384 type, 385 color, 386 opacity, 387 color2, 391 title, 395
	 * angle, 410/411 position, 443 on, 4110 the picture).
	 */
	private static void readFillAttributes(final ShapeBase shape, final RtfResources style) {
		ElementReader rtfReader = style.getFonts();

		while (rtfReader.moveToNextAttribute()) {
			String innerText = rtfReader.getText();
			switch(attributeNames.indexOf(rtfReader.getName())) {
				case 23:
				case 136:
					shape.setProperty(4110, style.readBytes(innerText));
					break;
				case 26:
					shape.setProperty(384, EnumMappings.parseValueCode(innerText));
					break;
				case 55:
					shape.setProperty(391, innerText);
					break;
				case 126:
					AttributeSetter.setPairAttributes(shape, 410, 411, innerText);
					break;
				case 147:
					AttributeSetter.setIntAttribute(shape, 386, innerText);
					break;
				case 148:
					shape.setProperty(385, ColorConverter.parseColor(innerText));
					break;
				case 149:
					shape.setProperty(387, ColorConverter.parseColor(innerText));
					break;
				case 151:
					shape.setProperty(443, rtfReader.readOnOff());
					break;
				case 232:
					AttributeSetter.setIntAttribute(shape, 395, innerText);
					break;
				default:
					rtfReader.reportError(65536, 4, StringUtils2.format(
						"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
						new Object[]{rtfReader.getName()}));
			}
		}

	}

	/**
	 * Reads a stroke element. id and src both load bytes into 4111. color and on write 448 and
	 * 508, the same properties the strokecolor and stroked attributes set; since children are read
	 * after attributes, the element's values win. title fills 454 only when that property is not
	 * already set locally.
	 */
	private static void readPictureAttributes(final ShapeBase shape, final RtfResources style) {
		ElementReader rtfReader = style.getFonts();

		while (rtfReader.moveToNextAttribute()) {
			String innerText = rtfReader.getText();
			int num1 = attributeNames.indexOf(rtfReader.getName());
			switch(num1) {
				case 23:
				case 136:
					shape.setProperty(4111, style.readBytes(innerText));
					break;
				case 55:
					if (shape.getPropertyTable().getLocal(454) == null) {
						shape.setProperty(454, innerText);
					}
					break;
				case 137:
					shape.setProperty(470, EnumMappings.parseJoinType(innerText));
					break;
				case 138:
					shape.setProperty(462, EnumMappings.parseDashStyle(innerText));
					break;
				case 139:
					shape.setProperty(461, EnumMappings.parseCompoundLine(innerText));
					break;
				case 140:
					shape.setProperty(471, EnumMappings.parseCapType(innerText));
					break;
				case 141:
					shape.setProperty(464, EnumMappings.parseArrowHead(innerText));
					break;
				case 142:
					shape.setProperty(466, EnumMappings.parseArrowWidth(innerText));
					break;
				case 143:
					shape.setProperty(467, EnumMappings.parseArrowLength(innerText));
					break;
				case 144:
					shape.setProperty(465, EnumMappings.parseArrowHead(innerText));
					break;
				case 145:
					shape.setProperty(468, EnumMappings.parseArrowWidth(innerText));
					break;
				case 146:
					shape.setProperty(469, EnumMappings.parseArrowLength(innerText));
					break;
				case 147:
					AttributeSetter.setIntAttribute(shape, 449, innerText);
					break;
				case 148:
					shape.setProperty(448, ColorConverter.parseColor(innerText));
					break;
				case 149:
					shape.setProperty(450, ColorConverter.parseColor(innerText));
					break;
				case 150:
					shape.setProperty(452, EnumMappings.parseFillStyle(innerText));
					break;
				case 151:
					shape.setProperty(508, rtfReader.readOnOff());
					break;
				default:
					rtfReader.reportError(65536, 4, StringUtils2.format(
						"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
						new Object[]{rtfReader.getName()}));
			}
		}

	}

	/**
	 * Reads a textbox element: its style string goes to readTextDirection and its inset to
	 * setGradientColors. The result of style.remove(shape) becomes the flag that makes
	 * readShapeAttributes handle the current element again without advancing.
	 */
	private static boolean readInlineAttributes(RtfResources style, ShapeBase shape) {
		TokenReader tokenReader = style.getFonts();

		while (tokenReader.moveToNextAttribute()) {
			int code = attributeNames.indexOf(tokenReader.getName());
			switch(code) {
				case 29:
					String styleText = tokenReader.getText();
					readTextDirection(shape, styleText);
					break;
				case 226:
					String insetText = tokenReader.getText();
					setGradientColors(shape, insetText);
			}
		}

		return style.remove(shape);
	}

	/**
	 * Gives the fallback for the default y coordinate that computeInsets passes on. For the from
	 * point (isPercent true) it is getTop when 4130 is set. For the to point it is getTop plus
	 * getWidth when both 4130 and 4132 are set. Otherwise it is fixedValue.
	 */
	private static int computeLeftPosition(
		boolean isPercent, ShapeBase shape, int fixedValue, boolean unitless) {
		PropertySet4 props = shape.getPropertyTable();
		if (isPercent) {
			return props.hasKey(4130) ?
				toPoints(shape.getTop(), unitless) : fixedValue;
		} else {
			return props.hasKey(4130) && props.hasKey(4132) ?
				toPoints(shape.getTop() + shape.getWidth(), unitless) : fixedValue;
		}
	}


	/**
	 * Stores the number NameBuilder.parseTrailingNumber finds in input, skipping an
	 * Integer.MIN_VALUE result. For 4155 the number must also be known to
	 * ShapeTypeTable.getShapeName, so an unknown shape type leaves the property unset.
	 */
	private static void setParsedInt(
		ShapeBase shape, int code, String input) {
		int num2 = NameBuilder.parseTrailingNumber(input);
		if (num2 != Integer.MIN_VALUE && (code != 4155 || ShapeTypeTable.getShapeName(num2) != null)) {
			shape.setProperty(code, num2);
		}
	}

	/**
	 * Reads an ink element. i is Base64-decoded into 1792, and annotation is true only for the
	 * exact text "t". Other attributes are ignored without a report.
	 */
	private static void readLockAttributes(final ShapeBase shape, final RtfResources style) {
		TokenReader reader = style.getFonts();
		while (reader.moveToNextAttribute()) {
			String stringValue = reader.getText();
			int num = attributeNames.indexOf(reader.getName());
			switch(num) {
				case 134:
					byte[] data = Base64Codec3.decode(stringValue);
					shape.setProperty(1792, data);
					break;
				case 135:
					shape.setProperty(1855, "t".equals(stringValue));
					break;
			}
		}
	}

	/**
	 * Reads the current shape element in two passes: first every attribute, then every child
	 * element until the element named at entry closes. Properties set by children therefore
	 * override the same property set from attributes. Between the passes, the from/to bounds, the
	 * spt/type references and the id/spid numbering are applied, because they need the complete
	 * attribute set.
	 */
	static void readShapeAttributes(final RtfResources style, final ShapeBase shape) {
		ElementReader rtfReader = style.getFonts();
		String name = rtfReader.getName();
		MeasurementValue[] leftSizes = null;
		MeasurementValue[] rightSizes = null;
		// path holds id, pathRef holds spid, src holds spt and imageId holds type. They are kept
		// until all attributes are read, so their order in the markup does not matter.
		String src = null;
		String imageId = null;
		String path = null;
		String pathRef = null;

		while (rtfReader.moveToNextAttribute()) {
			// 4109 is the default target because the borderrightcolor case (34) only sets the
			// value and relies on it. Cases that set num alone store the raw string.
			int num = 4109;
			String stringValue = rtfReader.getText();
			Object value = stringValue;
			switch(attributeNames.indexOf(rtfReader.getName())) {
				case 23:
					path = stringValue;
					continue;
				case 24:
					pathRef = stringValue;
					continue;
				case 25:
					src = stringValue;
					continue;
				case 26:
					imageId = stringValue;
					continue;
				case 27:
					num = 1280;
					value = EnumMappings.parseDiagramType(stringValue);
					break;
				case 28:
					num = 897;
					break;
				// Every style entry is passed on, and applyPositionStyle always writes 4097 (3 for
				// position:absolute, 0 otherwise).
				case 29:
					applyPositionStyle(shape, stringValue, style, rtfReader);
					continue;
				case 30:
					continue;
				case 31:
					// Each border colour becomes a LineFormat in 4106 to 4109. The bordertop-style
					// children later reuse that same LineFormat to add style and weight.
					value = createSpacing(stringValue);
					num = 4106;
					break;
				case 32:
					value = createSpacing(stringValue);
					num = 4107;
					break;
				case 33:
					value = createSpacing(stringValue);
					num = 4108;
					break;
				case 34:
					value = createSpacing(stringValue);
					break;
				case 35:
					AttributeSetter.setTrueFalseAttribute(shape, 944, stringValue);
					continue;
				case 36:
					AttributeSetter.setTrueFalseAttribute(shape, 950, stringValue);
					continue;
				case 37:
					// Packs coordorigin "x,y" as the raw size, so "-100" alone gives (-100,0). An
					// empty value leaves the shape unchanged.
					if (StringUtils3.isNotEmpty(stringValue)) {
						int[] t4 = ValueFormatter.parseIntList(stringValue);
						int width = t4.length > 0 ? t4[0] : 0;
						int height = t4.length > 1 ? t4[1] : 0;
						shape.setRawSize(PointPacker.pack(width, height));
					}
					continue;
				case 38:
					long size;
					if (StringUtils3.isNotEmpty(stringValue)) {
						int[] t4 = ValueFormatter.parseIntList(stringValue);
						int width = t4.length > 0 ? t4[0] : 0;
						int height = t4.length > 1 ? t4[1] : 0;
						size = LongOps.fromInts(width, height);
					} else {
						// An empty coordsize means 1000 by 1000.
						size = LongOps.fromInts(1000, 1000);
					}

					shape.setRawBounds(size);
					continue;
				case 39:
					setGuideValues(shape, stringValue);
					continue;
				case 40:
					setCoordSize(shape, stringValue);
					continue;
				case 41:
					setVertexSegments(shape, stringValue);
					continue;
				case 42:
					AttributeSetter.setTrueFalseAttribute(shape, 827, stringValue);
					continue;
				case 43:
				case 44:
					AttributeSetter.setTrueFalseAttribute(shape, 443, stringValue);
					continue;
				case 45:
					// fillcolor always writes 385. It writes 414 only when parseRgbColor returns a
					// colour, and 416 only when parseBrightness is non-zero.
					shape.setProperty(385, ColorConverter.parseColor(stringValue));
					Color2 rgbColor = ColorConverter.parseRgbColor(stringValue);
					if (rgbColor != null) {
						shape.setProperty(414, rgbColor);
					}

					int brightness = ColorConverter.parseBrightness(stringValue);
					if (brightness != 0) {
						shape.setProperty(416, brightness);
					}
					continue;
				case 46:
					shape.setProperty(777, rtfReader.readInt());
					continue;
				case 47:
					shape.setProperty(778, rtfReader.readInt());
					continue;
				case 48:
					num = 771;
					value = EnumMappings.parseFormulaCode(stringValue);
					break;
				case 49:
					AttributeSetter.setTrueFalseAttribute(shape, 508, stringValue);
					continue;
				case 50:
					num = 448;
					value = ColorConverter.parseColor(stringValue);
					break;
				case 51:
					setSpacing(shape, stringValue);
					continue;
				case 52:
					AttributeSetter.setTrueFalseAttribute(shape, 505, stringValue);
					continue;
				case 53:
					num = 898;
					break;
				case 54:
					num = 4120;
					break;
				case 55:
					num = 909;
					break;
				case 56:
					AttributeSetter.setTrueFalseAttribute(shape, 945, stringValue);
					continue;
				case 57:
					AttributeSetter.setTrueFalseAttribute(shape, 956, stringValue);
					continue;
				case 58:
					AttributeSetter.setTrueFalseAttribute(shape, 826, stringValue);
					continue;
				case 59:
					num = 772;
					value = EnumMappings.parseColorMode(stringValue);
					break;
				case 60:
					num = 773;
					value = EnumMappings.parseColorMode(stringValue);
					break;
				case 61:
					num = 774;
					value = EnumMappings.parseColorMode(stringValue);
					break;
				case 62:
					AttributeSetter.setTrueFalseAttribute(shape, 948, stringValue);
					continue;
				case 63:
					AttributeSetter.setTrueFalseAttribute(shape, 946, stringValue);
					continue;
				case 64:
					AttributeSetter.setTrueFalseAttribute(shape, 947, stringValue);
					continue;
				case 65:
					if (StringUtils3.isNotEmpty(stringValue)) {
						shape.setProperty(915, (int) NumberFormatHelper.parseDoubleOrZero(stringValue));
					}
					continue;
				case 66:
					num = 916;
					value = EnumMappings.parseTabAlign(stringValue);
					break;
				case 67:
					// from and to are kept only for shapes whose code is 20, which the line
					// element creates. They are applied after the loop by applyPolygonBounds.
					if (shape.getShapeCode() == 20) {
						leftSizes = AttributeSetter.splitValues(stringValue, getUnitName(style));
					}
					continue;
				case 68:
					if (shape.getShapeCode() == 20) {
						rightSizes = AttributeSetter.splitValues(stringValue, getUnitName(style));
					}
					continue;
				case 69:
					setFillOpacity(shape, stringValue);
					continue;
				case 70:
					Point2[] points = parseNumericPairs(rtfReader.getText());
					if (points != null) {
						shape.setProperty(899, points);
					}
					continue;
				case 71:
					shape.setProperty(780, TextEncoding.utf8().encode(stringValue));
					continue;
				case 72:
					setGfxData(shape, stringValue, rtfReader);
					continue;
				default:
					rtfReader.reportError(65536, 4,
						StringUtils2.format(
							"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
							new Object[]{rtfReader.getName()}));
					continue;
			}

			shape.setProperty(num, value);
		}

		// isEnabled decides whether applyPolygonBounds divides the from/to values by 20.
		applyPolygonBounds(leftSizes, rightSizes, shape, style.isEnabled());
		// spt wins over type. For type, a stored shapetype that still carries 4155 contributes
		// only that number. Otherwise its whole table is copied first and the shape's own
		// properties are copied over it, so attributes on the shape override the shapetype's.
		if (StringUtils3.isNotEmpty(src)) {
			applyShapeReference(shape, src);
		} else if (StringUtils3.isNotEmpty(imageId)) {
			PropertySet4 otherProps = style.getPicture(imageId);

			if (otherProps != null && otherProps.containsKey(4155)) {
				shape.setProperty(4155, otherProps.get(4155));
			} else {
				if (otherProps != null) {
					FontFaceParser newProps = new FontFaceParser();
					otherProps.copyAllInto(newProps);
					shape.getPropertyTable().copyAllInto(newProps);
					shape.setPropertyTable(newProps);
				}

				applyShapeReference(shape, imageId);
			}
		}

		// With spid, the number comes from spid and id becomes the shape name; without spid, the
		// number comes from id. Any id also registers the shape by name through putNamedVoice.
		if (StringUtils3.isNotEmpty(pathRef)) {
			setParsedInt(shape, 4124, pathRef);
			if (StringUtils3.isNotEmpty(path)) {
				shape.setName(path);
			}
		} else if (StringUtils3.isNotEmpty(path)) {
			setParsedInt(shape, 4124, path);
		}

		if (StringUtils3.isNotEmpty(path)) {
			style.putNamedVoice(path, shape);
		}

		if (shape.getShapeType() == 17 && shape.getShapeCode() == 75) {
			shape.setFlag4155(-1);
		}

		// When the textbox reader reports true, the current element is handled again without advancing.
		boolean done = false;
		boolean hasChild = true;
		while (true) {
			if (!done) {
				hasChild = rtfReader.hasElement(name);
			}

			if (!hasChild) {
				break;
			}

			switch(attributeNames.indexOf(rtfReader.getName())) {
				case 2:
					style.clear();
					break;
				case 40:
					readStrokeAttributes(shape, rtfReader);
					break;
				case 43:
					readFillAttributes(shape, style);
					break;
				case 73:
					readLockAttributes(shape, style);
					break;
				case 74:
					readPictureAttributes(shape, style);
					break;
				case 75:
				case 76:
					// Placeholder shapes skip imagedata. A ChartPart that is auto-sized and still
					// has shape code 0 after the image is read gets 4155 = 100, the value
					// applyShapeReference uses for #image references.
					if (!shape.isPlaceholder()) {
						ChartPart chart = (ChartPart) shape;
						readImageAttributes(chart, style);
						if (chart.isAutoSized() && shape.getShapeCode() == 0) {
							shape.setProperty(4155, 100);
						}
					}
					break;
				case 77:
					readSignatureLine(shape, rtfReader);
					break;
				case 78:
					VmlShapeReader2.readShapeAttributes(shape, rtfReader);
					break;
				case 79:
					VmlShapeImporter.importAttributes(shape, rtfReader);
					break;
				case 80:
					readFormulas(shape, rtfReader);
					break;
				case 81:
					readWrapSettings(shape, rtfReader);
					break;
				case 82:
					readHandles(shape, rtfReader);
					break;
				case 83:
					readInsetAttributes(shape, rtfReader);
					break;
				case 84:
					done = readInlineAttributes(style, shape);
					continue;
				case 85:
					VmlDiagramImporter.importShapeAttributes(shape, rtfReader);
					break;
				case 86:
					readShadowAttributes(shape, rtfReader);
					break;
				case 87:
					readWrapAnchor(shape, rtfReader);
					break;
				case 88:
					shape.setProperty(4099, true);
					break;
				case 89:
					readBorderSide(shape, 4106, rtfReader);
					break;
				case 90:
					readBorderSide(shape, 4107, rtfReader);
					break;
				case 91:
					readBorderSide(shape, 4108, rtfReader);
					break;
				case 92:
					readBorderSide(shape, 4109, rtfReader);
					break;
				default:
					// Only a shape with code -1 accepts nested shapes. They are read recursively
					// with isEnabled set, which makes bare style numbers points and leaves from/to
					// values undivided; isEnabled is set back to false afterwards.
					if (shape.getShapeCode() == -1) {
						style.setEnabled(true);
						ShapeBase subShape = readShapeElement(style);
						if (subShape != null) {
							shape.appendChild(subShape);
						}

						style.setEnabled(false);
					} else {
						rtfReader.reportImportError();
					}
					break;
			}

			done = false;
		}

		// Runs after all children so it works on the final point data.
		// A shape with vertices (property 325, e.g. a polyline's points) is moved to its points.
		Object vertices = shape.getPropertyTable().getLocal(325);
		if (vertices instanceof Point2[] && ((Point2[]) vertices).length > 0) {
			shape.shiftAndScale();
		}

		importPendingImages(style);
	}

	/**
	 * Parses attr with px or pt as the unit for bare numbers and returns points. A value that is
	 * not a distance, such as "auto", returns alt.
	 */
	private static double parseLength(final String attr, double alt, final boolean pixelsAsSource) {
		MeasurementValue value = new MeasurementValue(attr, pixelsAsSource ? "px" : "pt");
		return value.isDistance() ? value.toPoints() : alt;
	}

	/**
	 * Mirror of computeLeftPosition for the default x coordinate. The from point uses getLeft when
	 * 4129 is set; the to point uses getLeft plus getHeight when both 4129 and 4131 are set.
	 */
	private static int computeTopPosition(
		boolean isPercent, ShapeBase shape, int fixedValue, boolean unitless) {
		PropertySet4 props = shape.getPropertyTable();
		if (isPercent) {
			return props.hasKey(4129) ?
				toPoints(shape.getLeft(), unitless) : fixedValue;
		} else {
			return props.hasKey(4129) && props.hasKey(4131) ?
				toPoints(shape.getLeft() + shape.getHeight(), unitless) :
				fixedValue;
		}
	}


	/**
	 * Picks entry idx of a parsed from/to list. A missing entry, or one that is not a distance,
	 * falls back to defaultValue. Otherwise the result is the points value scaled to int when
	 * unitless, or toLength as it stands.
	 */
	private static Coordinate resolveCoordinate(
		MeasurementValue[] coords, int defaultValue, int idx, boolean unitless) {
		if (coords != null && idx <= coords.length - 1) {
			MeasurementValue num = coords[idx];
			if (!num.isDistance()) {
				return new Coordinate(defaultValue);
			} else {
				return unitless ? new Coordinate(MathUtil.scaleToInt(num.toPoints()))
					: coords[idx].toLength();
			}
		} else {
			return new Coordinate(defaultValue);
		}
	}

	/**
	 * Returns the from point (isPercent true) or the to point for a line. The defaults are 0 for
	 * from, and for to 1000 when unitless or CoordinateCodec.roundToInt(50D) otherwise. The
	 * shape's existing position properties replace these defaults when present.
	 */
	private static Point2 computeInsets(
		MeasurementValue[] coords, boolean isPercent, boolean unitless, ShapeBase shape) {
		int defaultX = unitless ? 1000 : CoordinateCodec.roundToInt(50D);
		if (isPercent) {
			defaultX = 0;
		}

		int topPos = computeTopPosition(isPercent, shape, defaultX, unitless);
		int leftPos = computeLeftPosition(isPercent, shape, defaultX, unitless);
		Coordinate x = resolveCoordinate(coords, topPos, 0, unitless);
		Coordinate y = resolveCoordinate(coords, leftPos, 1, unitless);
		return new Point2(x, y);
	}

	/**
	 * Reads imagedata. Whether id and src exist is checked up front because pict is used as the
	 * image source only when neither is present, whatever the order of the attributes.
	 */
	private static void readImageAttributes(
		final ChartPart shape, final RtfResources style) {
		ElementReader rtfReader = style.getFonts();
		boolean imgId = rtfReader.getStringOr("id", null) != null;
		boolean imgSrc = rtfReader.getStringOr("src", null) != null;
		while (rtfReader.moveToNextAttribute()) {
			int num1;
			String innerText = rtfReader.getText();
			int num2 = attributeNames.indexOf(rtfReader.getName());
			switch(num2) {
				case 23:
					// Only an id with the r prefix names the image; other id attributes are
					// skipped.
					if (!"r".equals(rtfReader.getAttributeValue())) {
						continue;
					}
					break;
				case 53:
					num1 = 4104;
					shape.setProperty(num1, style.resolveName(innerText));
					continue;
				case 55:
					num1 = 4103;
					shape.setProperty(num1, innerText);
					continue;
				case 136:
					break;
				case 152:
					if (imgId || imgSrc) {
						continue;
					}
					break;
				case 153:
					num1 = 256;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 154:
					num1 = 257;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 155:
					num1 = 258;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 156:
					num1 = 259;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 157:
					num1 = 263;
					shape.setProperty(num1, ColorConverter.parseColor(innerText));
					continue;
				case 158:
					num1 = 264;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 159:
					num1 = 265;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 160:
					num1 = 266;
					AttributeSetter.setIntAttribute(shape, num1, innerText);
					continue;
				case 161:
					num1 = 317;
					AttributeSetter.setTrueFalseAttribute(shape, num1, innerText);
					continue;
				case 162:
					num1 = 318;
					AttributeSetter.setTrueFalseAttribute(shape, num1, innerText);
					continue;
				case 163:
					num1 = 268;
					shape.setProperty(num1, ColorConverter.parseColor(innerText));
					continue;
				case 164:
					// recolortarget is packed as blue<<16 + green<<8 + red, so red 0x11, green
					// 0x22 and blue 0x33 give 0x332211.
					Color2 color = ColorConverter.parseColor(innerText);
					shape.setProperty(282, (color.getBlue() << 16) + (color.getGreen() << 8) + color.getRed());
					continue;
				default:
					rtfReader.reportError(65536, 4,
						StringUtils2.format(
							"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
							new Object[]{rtfReader.getName()}));
					continue;
			}

			// Reached only for r:id, src, and pict without id or src.
			readImageSource(style, innerText, shape);
		}

	}

	/**
	 * Reads bordertop and its siblings into the LineFormat at num1. The LineFormat is created only
	 * if missing, so a colour set earlier from a border*color attribute is kept.
	 */
	private static void readBorderSide(
		final ShapeBase shape, int num1, final ElementReader rtfReader) {
		PropertySet4 attributes = shape.getPropertyTable();
		LineFormat border = (LineFormat) attributes.getLocal(num1);
		if (border == null) {
			border = new LineFormat();
			attributes.setValue2(num1, border);
		}

		while (rtfReader.moveToNextAttribute()) {
			String stringValue = rtfReader.getText();
			int num2 = attributeNames.indexOf(rtfReader.getName());
			switch(num2) {
				case 26:
					border.setStyle(EnumMappings.parseBorderStyle(stringValue));
					break;
				case 78:
					border.setVisible("t".equals(stringValue));
					break;
				case 110:
					// width is divided by 8, so "12" gives a weight of 1.5; text that does not
					// parse gives 0.
					double w = NumberFormatHelper.parseDoubleOrZero(stringValue) / 8D;
					border.setWeightLenient(w);
					break;
				default:
			}
		}

	}

	/**
	 * Reads gfxdata as Base64 bytes into 781. On a NumberFormatException from the decoder, the
	 * error is reported and the property is left unset.
	 */
	private static void setGfxData(final ShapeBase shape, final String input, final ElementReader rtfReader) {
		try {
			shape.setProperty(781, Base64Codec3.decode(input));
		} catch (NumberFormatException e) {
			rtfReader.reportError(65536, 4, "GFX data is corrupted, ignored.");
		}

	}

	/**
	 * position:absolute sets 4097 to 3; otherwise 4097 is set to 0 once all entries are seen.
	 * Every entry, including position itself, also goes through applyStyleProperty.
	 */
	private static void applyPositionStyle(final ShapeBase shape, final String attr, final RtfResources
		context, final ElementReader reader) {
		KeyValuePair3[] pairs = parseStyleEntries(attr);
		boolean notAbsolute = true;

		for (int i = 0; i < pairs.length; ++i) {
			String key = pairs[i].getKey();
			String val = pairs[i].getValue();
			if ("position".equals(key) && "absolute".equals(val)) {
				shape.setProperty(4097, 3);
				notAbsolute = false;
			}

			applyStyleProperty(shape, key, val, context, reader);
		}

		if (notAbsolute) {
			shape.setProperty(4097, 0);
		}

	}
	/**
	 * Applies one style key. Lengths are in points, and the fallback sizes (0 for offsets, 50.25
	 * for width and height) are used when a value is not a distance.
	 */
	private static void applyStyleProperty(final ShapeBase shape, String key, final String property, final RtfResources
		style, final ElementReader rtfReader) {
		int num2 = 0;
		int num1 = attributeNames.indexOf(key);
		switch(num1) {
			case 105:
				break;
			case 106:
			// top and margin-top go to 4130, and left and margin-left go to 4129. A value that is
			// not a distance gives 0. A bare number counts as pixels unless the resources report
			// isEnabled.
			case 107:
				shape.setSizeDouble4130(parseLength(property, 0D, !style.isEnabled()));
				break;
			case 108:
			case 109:
				shape.setSizeDouble4129(parseLength(property, 0D, !style.isEnabled()));
				break;
			case 110:
				shape.setHeightRaw(parseLength(property, 50.25D, !style.isEnabled()));
				break;
			case 111:
				shape.setHeightNoScale(parseLength(property, 50.25D, !style.isEnabled()));
				break;
			case 112:
				shape.setProperty(4, parseIntOperand(property));
				break;
			case 113:
				// Several flip entries accumulate their bits in 4096 instead of replacing one
				// another.
				num1 = EnumMappings.parseAxes(property);
				if (shape.getPropertyObject(4096) != null) {
					num1 |= (Integer) shape.getPropertyObject(4096);
				}

				shape.setProperty(4096, num1);
				break;
			case 114:
				AttributeSetter.setChoiceAttribute(shape, 958, "hidden", "visible", property);
				break;
			case 115:
				// For z-index, "auto" leaves 0, and a negative mask sets 954. Outside
				// WordDocumentParser, the anchored flag from isFlag954 is folded into the value.
				// The shape is then registered with style.put.
				if (!StringUtils3.startsWith(property, "auto")) {
					num2 = Bits.toMask(NumberFormatHelper.parseLongValue(property));
				}

				if (num2 < 0) {
					shape.setProperty(954, true);
				}

				num2 = !(style instanceof WordDocumentParser) ? Bits.applyAnchoredFlag(num2, shape.isFlag954()) : num2;
				shape.setSizeCode4154(num2);
				style.put(shape);
				break;
			case 116:
				AttributeSetter.setTrueFalseAttribute(shape, 953, property);
				break;
			case 117:
				AttributeSetter.setStringAttribute(shape, 900, property);
				break;
			case 118:
				AttributeSetter.setStringAttribute(shape, 901, property);
				break;
			case 119:
				AttributeSetter.setStringAttribute(shape, 902, property);
				break;
			case 120:
				AttributeSetter.setStringAttribute(shape, 903, property);
				break;
			case 121:
				shape.setProperty(911, JustifyUtil.parseSpacingA(property));
				break;
			case 122:
				shape.setProperty(912, JustifyUtil.parseSpacingB(property));
				break;
			case 123:
				shape.setProperty(913, JustifyUtil.parseSpacingC(property));
				break;
			case 124:
				shape.setProperty(914, JustifyUtil.parseSpacingD(property));
				break;
			case 125:
				shape.setProperty(133, EnumMappings.parseWrapText(property));
				break;
			// position is handled by applyPositionStyle.
			case 126:
				break;
			case 127:
				shape.setProperty(135, EnumMappings.parseVerticalAlign(property));
				break;
			case 128:
				// The percent keys map as follows: mso-left-percent to 1986, top to 1987, width to
				// 1984 and height to 1985.
				shape.setProperty(1986, NumberFormatHelper.parseIntSafe(property));
				break;
			case 129:
				shape.setProperty(1987, NumberFormatHelper.parseIntSafe(property));
				break;
			case 130:
				shape.setProperty(1984, NumberFormatHelper.parseIntSafe(property));
				break;
			case 131:
				shape.setProperty(1985, NumberFormatHelper.parseIntSafe(property));
				break;
			case 132:
				shape.setProperty(1988, JustifyUtil.parseSpacingE(property));
				break;
			case 133:
				shape.setProperty(1989, JustifyUtil.parseSpacingF(property));
				break;
			default:
				rtfReader.reportError(65536, 4,
					StringUtils2.format(
						"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
						new Object[]{rtfReader.getName()}));
				break;
		}

	}

	/**
	 * The background attribute gives bytes in 4110. bgcolor gives 385 unless it is exactly
	 * "white", so a white background leaves the fill colour unset. Other attributes are ignored
	 * without a report.
	 */
	private static void readFillColors(final RtfResources style, final ShapeBase shape) {
		TokenReader tokenReader = style.getFonts();

		while (tokenReader.moveToNextAttribute()) {
			String text = tokenReader.getText();
			int code = attributeNames.indexOf(tokenReader.getName());
			switch(code) {
				case 3:
					shape.setProperty(4110, style.readBytes(text));
					break;
				case 4:
					if (!"white".equals(text)) {
						shape.setProperty(385, ColorConverter.parseColor(text));
					}
				default:
			}
		}

	}

	/**
	 * A non-empty reference that style.contains resolves becomes a linked name in 4104. Anything
	 * else is read as bytes into the image data.
	 */
	private static void readImageSource(final RtfResources style, final String sourceReference, final ChartPart shape) {
		if (StringUtils3.isNotEmpty(sourceReference) && style.contains(sourceReference)) {
			shape.setProperty(4104, style.resolveName(sourceReference));
		} else {
			shape.getImageData().setPictureBytes(style.readBytes(sourceReference));
		}

	}

	/**
	 * Only code-20 shapes use from/to. Position takes the smaller coordinate on each axis and size
	 * takes the absolute difference, both divided by 20 unless isEnabled. Example, unloaded, from
	 * (100,200) and to (40,260): 4130 = 40/20 = 2, 4129 = 200/20 = 10, height = 60/20 = 3, width =
	 * |-60|/20 = 3.
	 */
	private static void applyPolygonBounds(
		MeasurementValue[] adjval, MeasurementValue[] segments, ShapeBase shape, boolean target) {
		// The shape type (4155) may still be unset here (it is applied from spt or type after this
		// call), so it is read from the property table without unboxing a missing value.
		if (!Integer.valueOf(20).equals(shape.getPropertyObject(4155))) {
			return;
		}

		// A missing or too-short vertex array is replaced with two fresh points, which are stored
		// only if the line runs backwards.
		Point2[] points = (Point2[]) shape.getPropertyObject(325);
		if (points == null || points.length < 2) {
			points = new Point2[2];
		}

		Point2 pnt = computeInsets(adjval, true, target, shape);
		Point2 num2 = computeInsets(segments, false, target, shape);
		int x = (pnt.getX().value() < num2.getX().value() ? pnt.getX() : num2.getX()).value();
		double y = (pnt.getY().value() < num2.getY().value() ? pnt.getY() : num2.getY()).value();
		shape.setSizeDouble4129(!target ? y / 20.0D : y);
		double left = x;
		shape.setSizeDouble4130(!target ? left / 20.0D : left);
		int dy = num2.getY().value() - pnt.getY().value();
		double height = dy;
		shape.setHeightRaw(Math.abs(!target ? height / 20.0D : height));
		int dx = num2.getX().value() - pnt.getX().value();
		shape.setHeightNoScale(Math.abs(target ? dx : dx / 20.0D));
		// Endpoints are flipped per axis for a line running backwards. With the example above (dx
		// = 40-100 = -60, dy = 260-200 = 60), the points become (0,21600) and (21600,0) and are
		// stored because dx is negative. A line with dx and dy both at least 0 keeps its vertices.
		points[0] = new Point2(dy < 0 ? 21600 : 0, dx < 0 ? 21600 : 0);
		points[1] = new Point2(dy >= 0 ? 21600 : 0, dx >= 0 ? 21600 : 0);
		if (dy < 0 || dx < 0) {
			shape.setProperty(325, points);
		}
	}

	/**
	 * Loads image data for a pending shape. A resolvable reference is loaded through
	 * ResourceLoader; anything else is read from style bytes and passed to IconLoader.normalize.
	 * Non-empty data goes into 4110 and returns true. Otherwise the result is whether the
	 * reference resolved, so a resolved reference leaves the pending map even without data, while
	 * an unresolved one waits.
	 */
	private static boolean loadBinaryImage(RtfResources style, ShapeBase shape, String imageId) {
		boolean byId = style.contains(imageId);
		byte[] data;
		if (byId) {
			data = ResourceLoader.loadBytes(style.resolveName(imageId), style.getStyles());
		} else {
			data = IconLoader.normalize(style.readBytes(imageId));
		}

		if (data != null && data.length != 0) {
			shape.setProperty(4110, data);
			return true;
		}

		return byId;
	}

	/**
	 * Moves non-null entries to the front of src in order, overwriting src itself, then copies
	 * that prefix into a new array of exact length: [a, null, b] gives [a, b].
	 */
	private static KeyValuePair3[] compactNonNull(KeyValuePair3[] src) {
		int i = 0;

		int j;
		for (j = 0; j < src.length; ++j) {
			if (src[j] != null) {
				src[i] = src[j];
				++i;
			}
		}

		KeyValuePair3[] result = new KeyValuePair3[i];

		for (j = 0; j < result.length; ++j) {
			result[j] = src[j];
		}

		return result;
	}

	/**
	 * Reads one h element. Range fields start at Integer.MIN_VALUE and Integer.MAX_VALUE, so a
	 * range that is not given stays open. In each pair, the second operand goes to the first field
	 * named (startAnchor, widthProps, offsetProps, marginProps) and the first operand to the
	 * second. polar and map fill the same fields and differ only in their feature flag, as do
	 * radiusrange and xrange.
	 */
	private static FlagSet readHandle(final ElementReader reader) {
		FlagSet handle = new FlagSet();
		handle.offsetProps = new Coordinate(Integer.MIN_VALUE);
		handle.sizeProps = new Coordinate(Integer.MAX_VALUE);
		handle.marginProps = new Coordinate(Integer.MIN_VALUE);
		Coordinate spacingProps = new Coordinate(Integer.MAX_VALUE);

		while (reader.moveToNextAttribute()) {
			String text = reader.getText();
			int code = attributeNames.indexOf(reader.getName());
			switch(code) {
				case 126:
					CoordinatePair anchors = parseFormulaPair(text);
					handle.startAnchor = anchors.getY();
					handle.endAnchor = anchors.getX();
					break;
				case 213:
					handle.featureE = true;
					break;
				case 214:
					handle.featureD = true;
					Point2 xRange = parseCoordPair(text);
					handle.widthProps = xRange.getY();
					handle.heightProps = xRange.getX();
					break;
				case 215:
					handle.featureC = true;
					Point2 yRange = parseCoordPair(text);
					handle.widthProps = yRange.getY();
					handle.heightProps = yRange.getX();
					break;
				case 216:
					handle.featureA = true;
					Point2 pair2 = parseCoordPair(text);
					handle.offsetProps = pair2.getY();
					handle.sizeProps = pair2.getX();
					break;
				case 217:
					handle.featureB = true;
					Point2 pair3 = parseCoordPair(text);
					handle.offsetProps = pair3.getY();
					handle.sizeProps = pair3.getX();
					break;
				case 218:
					handle.featureB = true;
					Point2 pair4 = parseCoordPair(text);
					handle.marginProps = pair4.getY();
					spacingProps = pair4.getX();
					break;
				default:
			}
		}

		handle.spacingProps = spacingProps;
		return handle;
	}

	/**
	 * Splits a style string on ';' and parses each entry with KeyValuePair3.parse. Entries it
	 * returns null for are dropped.
	 */
	private static KeyValuePair3[] parseStyleEntries(final String input) {
		String[] tokens = StringUtils2.splitChar(input, ';');
		KeyValuePair3[] properties = new KeyValuePair3[tokens.length];

		for (int i = 0; i < tokens.length; i++) {
			properties[i] = KeyValuePair3.parse(tokens[i]);
		}

		return compactNonNull(properties);
	}

	/**
	 * Returns the value of a fixed number through toDegrees; anything else gives 0.
	 */
	private static int parseIntOperand(final String tx) {
		MeasurementValue adj = new MeasurementValue(tx);
		return adj.isFixedNumber() ? adj.toDegrees() : 0;
	}

	/**
	 * Builds a LineFormat that carries only the parsed colour, for the border colour attributes.
	 */
	private static LineFormat createSpacing(final String color) {
		LineFormat n = new LineFormat();
		Color2 color1 = ColorConverter.parseColor(color);
		n.setTheme(color1);
		return n;
	}

	/**
	 * A reference containing #image sets 4155 to 100. Otherwise the number parsed from it is used,
	 * but only if ShapeTypeTable knows it.
	 */
	private static void applyShapeReference(final ShapeBase shape, final String src) {
		if (StringUtils2.contains(src, "#image", SequenceConstants.FIVE)) {
			shape.setProperty(4155, 100);
		} else {
			setParsedInt(shape, 4155, src);
		}

	}


	private static PairValue parseOperand(final String operand) {
		switch(attributeNames.indexOf(operand)) {
			case 219:
				return new PairValue(1, 0);
			case 220:
				return new PairValue(2, 0);
			case 221:
				return new PairValue(3, 0);
			default:
				if (StringUtils2.contains(operand, "@", SequenceConstants.FIVE)) {
					return new PairValue(4, NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(operand, '@')));
				} else {
					return StringUtils2.contains(operand, "#", SequenceConstants.FIVE) ?
						new PairValue(5,
							NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(operand, '#'))) :
						new PairValue(6, NumberFormatHelper.parseIntTrim(operand));
				}
		}
	}

	/**
	 * Reads arcsize. A percent is divided by 100 and a fixed value by 65536; the result is
	 * multiplied by getRawHeightSnap and rounded to int into 327. With a raw height of 21600,
	 * "50%" gives 10800. Other forms set nothing. 327 is also the slot the first adj value uses,
	 * so whichever attribute comes later wins.
	 */
	private static void setFillOpacity(
		ShapeBase shape, final String opacity) {
		MeasurementValue opacityUnit = new MeasurementValue(opacity);
		double progressOp;
		double maxProgress;
		if (opacityUnit.isPercent()) {
			progressOp = opacityUnit.toPercent();
			maxProgress = 100D;
		} else {
			if (!opacityUnit.isFixed()) {
				return;
			}

			progressOp = opacityUnit.toFixedPoint();
			maxProgress = 65536D;
		}

		shape.setProperty(327, MathUtil.scaleToInt(progressOp / maxProgress * shape.getRawHeightSnap()));
	}

	private static Coordinate parseCoordOperand(final String name) {
		switch(attributeNames.indexOf(name)) {
			case 219:
				return new Coordinate(0, true);
			case 220:
				return new Coordinate(1, true);
			case 221:
				return new Coordinate(2, true);
			default:
				if (StringUtils2.contains(name, "@", SequenceConstants.FIVE)) {
					return new Coordinate(NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(name, '@')) + 3, true);
				} else {
					return StringUtils2.contains(name, "#", SequenceConstants.FIVE) ?
						new Coordinate(
							NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(name, '#')) + 256, true) :
						new Coordinate(NumberFormatHelper.parseIntTrim(name), false);
				}
		}
	}

	/**
	 * Spreads the comma-separated inset values over 129 to 132 in order, stopping at the last
	 * value. "1,2" sets 129 and 130, and a fifth value is ignored.
	 */
	private static void setGradientColors(final ShapeBase shape, final String value) {
		String[] colors = StringUtils2.splitChar(value, ',');
		int paramsInd = colors.length - 1;
		int i = 0;

		for (int code = 129; code <= 132; ++code) {
			AttributeSetter.setStringAttribute(shape, code, colors[i]);
			++i;
			if (i > paramsInd) {
				break;
			}
		}

	}

	/**
	 * Expects two comma-separated operands.
	 */
	private static Point2 parseCoordPair(final String definition) {
		String[] parts = StringUtils2.splitChar(definition, ',');
		return new Point2(parseCoordOperand(parts[0]), parseCoordOperand(parts[1]));
	}

	/**
	 * Reads points. Coordinates are paired into 325, with a matching segment list in 326 of length
	 * 2n+1: a leading (2,0), then (0,1) at odd and (172,0) at even positions, and a closing (4,0).
	 * Three points give (2,0),(0,1),(172,0),(0,1),(172,0),(0,1),(4,0). An empty value changes
	 * nothing.
	 */
	private static void setVertexSegments(final ShapeBase shape, final String value) {
		if (!StringUtils3.isNotEmpty(value)) {
			return;
		}

		int i = 0;
		MeasurementValue[] coords = AttributeSetter.splitValues(value, "");
		int pointCount = coords.length / 2;
		Point2[] vertices = new Point2[pointCount];

		for (i = 0; i < pointCount; i++) {
			vertices[i] = new Point2(coords[i * 2].toLength(), coords[i * 2 + 1].toLength());
		}

		shape.setProperty(325, vertices);
		PathSegmentType[] segments = new PathSegmentType[pointCount * 2 + 1];
		segments[0] = new PathSegmentType(2, 0);

		for (i = 1; i < segments.length - 1; i++) {
			if (MathUtil.isEven(i)) {
				segments[i] = new PathSegmentType(172, 0);
			} else {
				segments[i] = new PathSegmentType(0, 1);
			}
		}

		segments[segments.length - 1] = new PathSegmentType(4, 0);
		shape.setProperty(326, segments);
	}


	private static CoordinatePair parseFormulaPair(final String input) {
		String[] tokens = StringUtils2.splitChar(input, ',');
		return new CoordinatePair(parseOperand(tokens[0]), parseOperand(tokens[1]));
	}

	/**
	 * SequenceTokenizer turns a path string into the segment array (326) and the vertex array
	 * (325), replacing whatever the points attribute set. Empty input changes nothing.
	 */
	private static void setCoordSize(final ShapeBase shape, final String ratio) {
		if (!StringUtils3.isNotEmpty(ratio)) {
			return;
		}

		SequenceTokenizer segments = new SequenceTokenizer(ratio);
		shape.setProperty(326, segments.getElementArray());
		shape.setProperty(325, segments.getEntryArray());
	}

	private static int parseFormulaOperandRef(final String operandName) {
		String name = operandName.toLowerCase();
		int num = attributeNames.indexOf(name);
		switch(num) {
			case 110:
				return 322;
			case 111:
				return 323;
			case 166:
				return 320;
			case 167:
				return 321;
			case 168:
				return 339;
			case 169:
				return 340;
			case 170:
				return 508;
			case 171:
				return 1271;
			case 172:
				return 1272;
			case 173:
				return 1273;
			case 174:
				return 1276;
			case 175:
				return 1277;
			case 176:
				return 1278;
			case 177:
				return 1279;
			default:
				if (StringUtils2.contains(name, "@", SequenceConstants.FIVE)) {
					return NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(name, '@')) + 1024;
				}
				if (!StringUtils2.contains(name, "#", SequenceConstants.FIVE)) {
					throw new IllegalStateException("Unrecognized operand value in the formula.");
				}
				return NumberFormatHelper.parseIntTrim(StringUtils2.stripLeadingChar(name, '#')) + 327;
		}
	}

	/**
	 * Reads a wrap element. type goes to 4097 unless it parses to 0 while 4097 is already present,
	 * so a zero wrap type does not override the 3 that position:absolute set. side goes to 4098,
	 * and other attributes are ignored.
	 */
	private static void readWrapAnchor(final ShapeBase shape, final ElementReader rtfReader) {
		while (rtfReader.moveToNextAttribute()) {
			String text = rtfReader.getText();
			int num2 = attributeNames.indexOf(rtfReader.getName());
			int num1 = 0;
			switch(num2) {
				case 26:
					num1 = 4097;
					int propVal = EnumMappings.parseWrapType(text);
					if (propVal == 0 && shape.getPropertyTable().containsKey(4097)) {
						continue;
					}

					shape.setProperty(num1, propVal);
					break;
				case 242:
					num1 = 4098;
					shape.setProperty(num1, EnumMappings.parseFloatSide(text));
			}
		}

	}

	/**
	 * Splits an eqn on spaces: the first token is the operation, and up to three operands follow.
	 * Numeric operands are stored as values. Others are resolved by parseFormulaOperandRef and set
	 * bit 32, 64 or 128 for the first, second or third operand. "sum #0 0 10800" gives first = 327
	 * with bit 32, second 0 and third 10800.
	 */
	private static FormulaSpec parseFormulaDefinition(final String input) {
		String[] tokens = StringUtils2.splitChar(input, ' ');
		FormulaSpec formula = new FormulaSpec();
		formula.operation = EnumMappings.parseFormulaFunction(tokens[0]);
		int valArg;
		String valueRef;
		if (tokens.length > 1) {
			valueRef = tokens[1];
			if (NumberFormatHelper.isIntegerString(valueRef)) {
				valArg = NumberFormatHelper.parseUnsignedShort(valueRef);
			} else {
				formula.flags |= 32;
				valArg = parseFormulaOperandRef(valueRef);
			}

			formula.firstOperand = valArg;
		}

		if (tokens.length > 2) {
			valueRef = tokens[2];
			if (NumberFormatHelper.isIntegerString(valueRef)) {
				valArg = NumberFormatHelper.parseUnsignedShort(valueRef);
			} else {
				formula.flags |= 64;
				valArg = parseFormulaOperandRef(valueRef);
			}

			formula.secondOperand = valArg;
		}

		if (tokens.length > 3) {
			valueRef = tokens[3];
			if (NumberFormatHelper.isIntegerString(valueRef)) {
				valArg = NumberFormatHelper.parseUnsignedShort(valueRef);
			} else {
				formula.flags |= 128;
				valArg = parseFormulaOperandRef(valueRef);
			}

			formula.thirdOperand = valArg;
		}

		return formula;
	}

	/**
	 * Reads adj. The nth comma-separated value goes to 327+n; empty entries are skipped but keep
	 * their position, so "10800,,5400" sets 327 and 329.
	 */
	private static void setGuideValues(final ShapeBase shape, final String value) {
		if (!StringUtils3.isNotEmpty(value)) {
			return;
		}

		int i = 0;
		String[] guideValues = StringUtils2.splitChar(value, ',');

		for (; i < guideValues.length; ++i) {
			String guideValue = guideValues[i];
			if (!"".equals(guideValue)) {
				shape.setProperty(i + 327, NumberFormatHelper.parseIntTrim(guideValue));
			}
		}

	}

	/**
	 * Reads wrapcoords. Every signed integer in the text is collected regardless of separators,
	 * then the integers are paired: "10 20 30 40 50" gives (10,20) and (30,40). The result is null
	 * when there is no full pair, so the caller leaves 899 unset.
	 */
	private static Point2[] parseNumericPairs(final String input) {
		ArrayList<RegexMatcher> matches = (new Pattern2("-?\\d+")).findAll(input);
		String[] tokens = new String[matches.size()];

		int i;
		for (i = 0; i < matches.size(); ++i) {
			tokens[i] = matches.get(i).getGroup();
		}

		i = tokens.length / 2;
		Point2[] points = new Point2[i];

		for (i = 0; i < points.length; ++i) {
			points[i] = new Point2(SequenceTokenizer.parseAttribute(tokens[i * 2]), SequenceTokenizer.parseAttribute(tokens[i * 2 + 1]));
		}

		return i != 0 ? points : null;
	}

	/**
	 * If the stored shapetype names a known preset shape whose own vertex array differs in length
	 * from the one read, its 4155 is deleted. readShapeAttributes then merges the full table into
	 * shapes that use this type, instead of copying only the number.
	 */
	private static void fixInconsistentCoords(final FontFaceParser props) {
		Object shapeType = props.get(4155);
		PropertySet4 shapeInfo;
		if (shapeType != null) {
			shapeInfo = ShapeTypeTable.getShapeInfo((Integer) shapeType);
		} else {
			shapeInfo = null;
		}

		if (shapeInfo == null) {
			return;
		}

		Point2[] coords = (Point2[]) shapeInfo.getOrDefault(325);
		Point2[] itemCoords = (Point2[]) props.getOrDefault(325);
		if (coords != null && itemCoords != null && coords.length != itemCoords.length) {
			props.delete(4155);
		}
	}

	/**
	 * pixelFlag truncates; otherwise CoordinateCodec.roundToInt is used.
	 */
	private static int toPoints(
		double defaultValue, boolean pixelFlag) {
		return pixelFlag
			? MathUtil.truncate(defaultValue)
			: CoordinateCodec.roundToInt(defaultValue);
	}


	/**
	 * Reads a callout element. type goes to 832 and then reaches the ext case's break; ext itself
	 * is ignored. on and the other flag attributes become true/false properties, gap, distance and
	 * length are stored as strings, and angle and drop go through their parsers.
	 */
	private static void readShadowAttributes(final ShapeBase shape, final ElementReader rtfReader) {
		while (rtfReader.moveToNextAttribute()) {
			String text = rtfReader.getText();
			int num2 = attributeNames.indexOf(rtfReader.getName());
			int num1 = 0;
			switch(num2) {
				case 26:
					num1 = 832;
					shape.setProperty(num1, EnumMappings.parseSegment(text));
				case 95:
					break;
				case 151:
					num1 = 889;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 231:
					num1 = 833;
					AttributeSetter.setStringAttribute(shape, num1, text);
					break;
				case 232:
					num1 = 834;
					shape.setProperty(num1, EnumMappings.parseRotation(text));
					break;
				case 233:
					num1 = 835;
					shape.setProperty(num1, EnumMappings.parseAnchor(text));
					break;
				case 234:
					num1 = 836;
					AttributeSetter.setStringAttribute(shape, num1, text);
					break;
				case 235:
					num1 = 837;
					AttributeSetter.setStringAttribute(shape, num1, text);
					break;
				case 236:
					num1 = 890;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 237:
					num1 = 891;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 238:
					num1 = 892;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 239:
					num1 = 893;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 240:
					num1 = 894;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				case 241:
					num1 = 895;
					AttributeSetter.setTrueFalseAttribute(shape, num1, text);
					break;
				default:
					rtfReader.reportError(65536, 4,
						StringUtils2.format(
							"Import of element \'{0}\' is not supported upon VML import by Aspose.Words.",
							new Object[]{rtfReader.getName()}));
			}
		}

	}

	/**
	 * Reads a textbox style. layout-flow and mso-layout-flow-alt are combined only after all
	 * entries are seen, so vertical with bottom-to-top gives 136 = 2 whatever their order. A
	 * rotation without a layout-flow sets nothing, and mso-next-textbox loses repeated '#'.
	 */
	private static void readTextDirection(final ShapeBase shape, final String text) {
		KeyValuePair3[] pairs = parseStyleEntries(text);
		String direction = null;
		String rotation = null;

		for (int i = 0; i < pairs.length; i++) {
			String name = pairs[i].getValue();
			int num2 = attributeNames.indexOf(pairs[i].getKey());
			switch(num2) {
				case 227:
					direction = name;
					break;
				case 228:
					rotation = name;
					break;
				case 229:
					AttributeSetter.setTrueFalseAttribute(shape, 190, name);
					break;
				case 230:
					name = StringUtils2.stripRepeatedChar(name, '#');
					shape.setProperty(142, name);
			}
		}

		if (direction != null) {
			if ("vertical".equals(direction) && "bottom-to-top".equals(rotation)) {
				shape.setProperty(136, 2);
			} else {
				int textDirection = EnumMappings.parseTextDirection(direction);
				shape.setProperty(136, textDirection);
			}
		}

	}

	/**
	 * Reads a lock element. shapetype, aspectratio, verticies, text and grouping go to 828, 120,
	 * 124, 125 and 127. ext and unknown names are skipped silently.
	 */
	private static void readInsetAttributes(
		final ShapeBase shape, final ElementReader rtfReader) {
		while (rtfReader.moveToNextAttribute()) {
			String value = rtfReader.getText();
			int code = attributeNames.indexOf(rtfReader.getName());
			int num1;
			switch(code) {
				case 5:
					num1 = 828;
					break;
				default:
				case 95:
					continue;
				case 222:
					num1 = 120;
					break;
				case 223:
					num1 = 124;
					break;
				case 224:
					num1 = 125;
					break;
				case 225:
					num1 = 127;
			}

			AttributeSetter.setTrueFalseAttribute(shape, num1, value);
		}

	}

	/**
	 * Reads dxaOrig and dyaOrig from the wrapper element, then every child shape element; a shape
	 * returned twice is kept once. Afterwards, the first shape's height is snapped using dxaOrig
	 * and its width using dyaOrig.
	 */
	@Override
	public final ArrayList<ShapeBase> parse(final RtfResources style) {
		TokenReader reader = style.getFonts();
		ArrayList<ShapeBase> shapes = new ArrayList<>();
		int num = 0;
		int num2 = 0;

		while (reader.moveToNextAttribute()) {
			int num3 = attributeNames.indexOf(reader.getName());
			switch(num3) {
				case 0:
					num = reader.readInt();
					break;
				case 1:
					num2 = reader.readInt();
			}
		}

		// Returns from the attributes to the element so that its children can be iterated.
		reader.moveToElement();
		String name = reader.getName();

		while (reader.hasElement(name)) {
			ShapeBase shape = readShapeElement(style);
			if (shape != null && !shapes.contains(shape)) {
				Lists.addAndGetIndex(shapes, shape);
			}
		}

		// Round the size of the first shape to the grid given by the original twip dimensions.
		if (shapes.size() > 0) {
			ShapeBase fst = shapes.get(0);
			if (num > 0) {
				double hProp = fst.getHeight() * 20.0D;
				double h = num;
				// With num 10000 and height 100.3: 2006/10000*1000 = 200.6, rounded to 201, then
				// 201*10000/1000/20 = 100.5. That is off by 0.2, more than 0.1, so the height is
				// replaced. One rounding step is num/20000 points, so only num above 4000 can move
				// a value by more than 0.1.
				double hDelta = DecimalMath.rint(hProp / h * 1000.0D) * h / 1000.0D / 20.0D;
				if (Math.abs(hDelta - fst.getHeight()) > 0.1D) {
					fst.setHeightRaw(hDelta);
				}
			}

			if (num2 > 0) {
				double wProp = fst.getWidth() * 20.0D;
				double w = num2;
				double wDelta = DecimalMath.rint(wProp / w * 1000.0D) * w / 1000.0D / 20.0D;
				if (Math.abs(wDelta - fst.getWidth()) > 0.1D) {
					fst.setHeightNoScale(wDelta);
				}
			}
		}

		return shapes;
	}
}
