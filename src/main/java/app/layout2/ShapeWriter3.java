/*
 * Writes one shape as VML markup. writeShapeBody maps the shape code to an element name and sorts
 * every entry of the shape's property table either into a helper writer or into a local
 * key-to-value dictionary. It then opens the element and writes the id, the CSS style, the plain
 * attributes, and finally each helper's output in a fixed order. writeWrap separately emits
 * w10:wrap from the wrap, anchor and side properties, plus w10:anchorlock for grouped shapes. The
 * context carries state shared across shapes: the collection of shape types already written, image
 * references, object-name mapping and the shape table with names, ids and z-order.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.IntKeyDictionary;
import app.core.PointPacker;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class ShapeWriter3 {

	/**
	 * Returns the arc size of a round rectangle, or 10923 when property 327 is not set.
	 */
	private static int arcSize(ShapeBase s) {
		Object temp = s.getPropertyValue(327);
		if (temp != null) {
			int value = (int) temp;
			// The ratio is computed in double arithmetic before conversion. For example, a
			// property value of 500 on a raw snapped width of 2000 passes 0.25 to
			// CoordinateCodec.toUnits.
			return CoordinateCodec.toUnits((double) value / s.getRawWidthSnap());
		}
		return 10923;
	}

	private static void writeLineEndpoints(ShapeBase s, AttributeWriter2 writer) {
		// A non-empty result is read positionally as x1, y1, x2, y2 from its first four entries.
		// An empty one makes both endpoints fall back to values built from the shape's own left,
		// top, height and width.
		double[] borderRectangles = ValueFormatter.getBorderRects(s, s.getTop(), s.getLeft(), s.getHeight(),
				s.getWidth());
		double x1 = borderRectangles.length > 0 ? borderRectangles[0] : s.getLeft();
		double y1 = borderRectangles.length > 0 ? borderRectangles[1] : s.getTop();
		double x2 = borderRectangles.length > 0 ? borderRectangles[2] : s.getLeft() + s.getHeight();
		double y2 = borderRectangles.length > 0 ? borderRectangles[3] : s.getTop() + s.getWidth();
		// The top-level flag is passed to formatPair, so the same coordinates can be formatted
		// differently for top-level and nested shapes.
		writer.writeValue("from", ValueFormatter.formatPair(x1, y1, s.isTopLevel()));
		writer.writeValue("to", ValueFormatter.formatPair(x2, y2, s.isTopLevel()));
	}

	static void writeWrap(ShapeBase s, PropertyWriter writer) {
		PropertySet4 p = s.getPropertyTable();
		// wrapType stays empty unless property 4097 is present, and the same key gates the whole
		// w10:wrap block below.
		String wrapType = s.getPropertyTable().containsKey(4097) ? EnumMappings.wrapTypeName(s.getWrapType()) : "";
		if (s.getPropertyTable().containsKey(4097)) {
			AttributeWriter2 writer2 = new AttributeWriter2(writer);
			boolean hasWrapSide = p.containsKey(4098);
			String horizontalAnchor = JustifyUtil.horizontalRelativeName(s.getHorizontalRelativeKind());
			// An anchor of "text" is blanked. It then counts as no anchor: it cannot trigger the
			// anchor branch, and it is never written as anchorx or anchory.
			if ("text".equals(horizontalAnchor)) {
				horizontalAnchor = "";
			}
			String verticalAnchor = JustifyUtil.verticalRelativeName(s.getVerticalRelativeKind());
			if ("text".equals(verticalAnchor)) {
				verticalAnchor = "";
			}
			String wrapSide = hasWrapSide ? EnumMappings.floatSideName(s.getSizeCode4098()) : "";
			// The three branches are exclusive. A top-level shape gets w10:wrap only for char/line
			// anchoring, and then only with a type. A nested shape with a wrap type gets type and
			// side. Otherwise the anchors decide.
			if (s.isTopLevel()) {
				if ("char".equals(horizontalAnchor) && "line".equals(verticalAnchor)) {
					writer.startElement("w10:wrap");
					writer2.writeValue("type", wrapType);
					writer.endElement();
				}
			} else if (StringUtils3.isNotEmpty(wrapType)) {
				writer.startElement("w10:wrap");
				writer2.writeValue("type", wrapType);
				writer2.writeValue("side", wrapSide);
				writer.endElement();
			} else if (StringUtils3.isNotEmpty(horizontalAnchor) || StringUtils3.isNotEmpty(verticalAnchor)) {
				boolean hasSide = StringUtils3.isNotEmpty(wrapSide);
				boolean useAnchorX = isSideAnchor(horizontalAnchor);
				boolean useAnchorY = isSideAnchor(verticalAnchor);
				if (hasSide || useAnchorX || useAnchorY) {
					writer.startElement("w10:wrap");
					writer2.writeValue("side", wrapSide);
					if (useAnchorX) {
						writer2.writeValue("anchorx", horizontalAnchor);
					}
					if (useAnchorY) {
						writer2.writeValue("anchory", verticalAnchor);
					}
					writer.endElement();
				}
			}
		}
		// This runs whether or not property 4097 exists, so a grouped shape gets w10:anchorlock
		// even without any wrap data.
		if (s.isGrouped()) {
			writer.writeElement("w10:anchorlock", null);
		}
	}

	static void writeShape(ShapeBase s, PropertyWriter writer, ContentSource context) {
		writeShapeBody(s, false, writer, context);
	}

	/**
	 * The background flag changes the element name and skips the style, oleicon, stroke extras and
	 * lock output. Everything else follows the same path as a normal shape.
	 */
	static void writeShapeBody(ShapeBase s, boolean background, PropertyWriter writer, ContentSource context) {
		String elementName;
		boolean registerType = false;
		String shapeType = null;
		// Codes 0, 1, 2, 3, 20 and -1 map straight to VML elements with no type reference. All
		// other codes become v:shape with a "#_x0000_t{n}" type that must be registered. For
		// example, code 5 gives "#_x0000_t5". Code -2 always uses 75, and code 201 uses 75 only
		// when its OLE object exists and is hidden.
		switch (s.getShapeCode()) {
		case 0:
			elementName = "v:shape";
			break;
		case 1:
			elementName = "v:rect";
			break;
		case 2:
			elementName = "v:roundrect";
			break;
		case 3:
			elementName = "v:oval";
			break;
		case 20:
			elementName = "v:line";
			break;
		case 201:
			elementName = "v:shape";
			NamedEntity renderDirection = s.getOleObject();
			shapeType = StringUtils2.format("#_x0000_t{0}",
					renderDirection != null && renderDirection.isHidden() ? 75 : s.getShapeCode());
			registerType = true;
			break;
		case -2:
			elementName = "v:shape";
			shapeType = StringUtils2.format("#_x0000_t{0}", 75);
			registerType = true;
			break;
		case -1:
			elementName = "v:group";
			break;
		default:
			elementName = "v:shape";
			shapeType = StringUtils2.format("#_x0000_t{0}", s.getShapeCode());
			registerType = true;
			break;
		}
		// The type reference and registration flag chosen above are kept, so a background can
		// still trigger a shape-type definition.
		if (background) {
			elementName = "v:background";
		}
		// The helper writers only collect values during the property loop and write their markup
		// later. They must therefore exist before the loop and stay alive until the end of the
		// method.
		VmlFillWriter fillWriter = new VmlFillWriter(s, writer, context);
		StrokeWriter strokeWriter = new StrokeWriter(writer, context);
		ShapeImageDataWriter pictureWriter = new ShapeImageDataWriter(s, writer, context);
		ShadowProperties shadowWriter = new ShadowProperties(writer, context);
		GeometryWriter geometryWriter = new GeometryWriter(writer, context);
		VmlShapeWriter shapeWriter = new VmlShapeWriter(s, writer);
		TextPathWriter textpathWriter = new TextPathWriter(writer);
		ShapeLockWriter lockWriter = new ShapeLockWriter(writer);
		DiagramWriter2 diagramWriter = new DiagramWriter2(context, writer);
		CalloutShapeWriter calloutWriter = new CalloutShapeWriter(writer);
		MiscPropertyWriter miscWriter = new MiscPropertyWriter(writer);
		// Holds properties that no helper takes, keyed by property id. Some are stored already
		// converted to names, strings or doubles, and the code below reads them back by the same
		// ids.
		IntKeyDictionary<Object> map = new IntKeyDictionary<>();
		PropertySet4 propSet = s.getPropertyTable();
		String nodeKind = null;
		String diagramLayout = null;
		for (int index = 0; index < propSet.getCount(); index++) {
			int key = propSet.keyAt(index);
			Object value = propSet.valueAt(index);
			// Masking with -64 clears the low six bits, so keys fall into blocks of 64. For
			// example, 507 & -64 = 448 and 260 & -64 = 256. Within the 448 block, key 507 alone
			// goes to the shape writer instead of the stroke writer.
			switch (key & -64) {
			case 256:
				pictureWriter.applyProperty(key, value);
				break;
			case 384:
				fillWriter.applyProperty(key, value);
				break;
			case 448:
				if (key == 507) {
					shapeWriter.setProperty(key, value);
				} else {
					strokeWriter.applyProperty(key, value);
				}
				break;
			case 512:
				shadowWriter.setProperty(key, value);
				break;
			case 640:
			case 704:
				geometryWriter.applyProperty(key, value);
				break;
			case 64:
				lockWriter.applyShapeProperty(key, value);
				break;
			case 320:
				shapeWriter.setProperty(key, value);
				break;
			case 192:
				textpathWriter.setProperty(key, value);
				break;
			case 832:
				calloutWriter.applyOption(key, value);
				break;
			case 1280:
				diagramWriter.setOption(key, value);
				break;
			// Keys outside the listed blocks are routed one by one. The (int) and Boolean casts
			// require each value to already have that runtime type; otherwise a ClassCastException
			// is thrown.
			default:
				switch (key) {
				case 133:
					map.set(key, EnumMappings.wrapTextName((int) value));
					break;
				case 135:
					map.set(key, EnumMappings.verticalAlignName((int) value));
					break;
				// Only a true value is stored, as "t". False leaves the key absent, so
				// mso-fit-shape-to-text gets no value from it later.
				case 190:
					if (((Boolean) value).booleanValue()) {
						map.set(key, "t");
					}
					break;
				case 771:
					map.set(key, EnumMappings.connectorTypeName((int) value));
					break;
				case 772:
					map.set(key, EnumMappings.colorModeName((int) value));
					break;
				case 773:
					map.set(key, EnumMappings.colorModeName((int) value));
					break;
				case 774:
					map.set(key, EnumMappings.colorModeName((int) value));
					break;
				case 777:
					diagramLayout = NumberFormatHelper.intToText((int) value);
					break;
				case 778:
					nodeKind = NumberFormatHelper.intToText((int) value);
					break;
				case 828:
					lockWriter.applyShapeProperty(key, value);
					break;
				case 900:
					// Each of the four distances is stored as a double divided by 12700.0. For
					// example, 25400 becomes 2.0, which formatNullableLength later formats.
					double distanceLeft = (int) value / 12700.0;
					map.set(key, distanceLeft);
					break;
				case 901:
					double distanceTop = (int) value / 12700.0;
					map.set(key, distanceTop);
					break;
				case 902:
					double distanceRight = (int) value / 12700.0;
					map.set(key, distanceRight);
					break;
				case 903:
					double distanceBottom = (int) value / 12700.0;
					map.set(key, distanceBottom);
					break;
				case 911:
					int horizontal = (int) value;
					// A zero here, zero for 913 and 916, and 2 for 912 and 914 store nothing. The
					// matching style entries or hralign attribute then read null.
					if (horizontal != 0) {
						map.set(key, JustifyUtil.horizontalName(horizontal));
					}
					break;
				case 912:
					int horizontalRelative = (int) value;
					if (horizontalRelative != 2) {
						map.set(key, JustifyUtil.horizontalRelativeName(horizontalRelative));
					}
					break;
				case 913:
					int vertical = (int) value;
					if (vertical != 0) {
						map.set(key, JustifyUtil.verticalName(vertical));
					}
					break;
				case 914:
					int verticalRelative = (int) value;
					if (verticalRelative != 2) {
						map.set(key, JustifyUtil.verticalRelativeName(verticalRelative));
					}
					break;
				case 916:
					int hrAlign = (int) value;
					if (hrAlign != 0) {
						map.set(key, EnumMappings.tabAlignName(hrAlign));
					}
					break;
				case 1921:
					miscWriter.setProperty(key, value);
					break;
				case 1922:
					miscWriter.setProperty(key, value);
					break;
				case 1923:
					miscWriter.setProperty(key, value);
					break;
				case 1924:
					miscWriter.setProperty(key, value);
					break;
				case 1925:
					miscWriter.setProperty(key, value);
					break;
				case 1926:
					miscWriter.setProperty(key, value);
					break;
				case 1927:
					miscWriter.setProperty(key, value);
					break;
				case 1928:
					miscWriter.setProperty(key, value);
					break;
				case 1980:
					miscWriter.setProperty(key, value);
					break;
				case 1981:
					miscWriter.setProperty(key, value);
					break;
				case 1982:
					miscWriter.setProperty(key, value);
					break;
				case 1983:
					miscWriter.setProperty(key, value);
					break;
				case 1984:
					map.set(key, NumberFormatHelper.intToString((int) value));
					break;
				case 1985:
					map.set(key, NumberFormatHelper.intToString((int) value));
					break;
				case 1986:
					map.set(key, NumberFormatHelper.intToString((int) value));
					break;
				case 1987:
					map.set(key, NumberFormatHelper.intToString((int) value));
					break;
				case 1988:
					map.set(key, JustifyUtil.relativeWidthName((int) value));
					break;
				case 1989:
					map.set(key, JustifyUtil.relativeHeightName((int) value));
					break;
				case 4096:
					map.set(key, EnumMappings.axesName((int) value));
					break;
				case 4102:
					pictureWriter.applyProperty(key, value);
					break;
				case 4103:
					pictureWriter.applyProperty(key, value);
					break;
				case 4104:
					pictureWriter.applyProperty(key, value);
					break;
				// Keys 4110 and 4111 go to the fill and stroke writers. Every other key is kept
				// raw in the dictionary.
				default:
					switch (key) {
					case 4110:
						fillWriter.applyProperty(key, value);
						break;
					case 4111:
						strokeWriter.applyProperty(key, value);
						break;
					default:
						map.set(key, value);
						break;
					}
					break;
				}
				break;
			}
		}
		// Outside the package format, a true value under key 952 writes a w:scriptAnchor block and
		// returns at once. This skips type registration and the shape element entirely. The
		// language comes from key 922 as text, or else is mapped from key 920.
		if (!context.isPackageFormat() && map.get(952) != null && ((Boolean) map.get(952)).booleanValue()) {
			String language = map.get(922) != null ? Casts.castTo(map.get(922), String.class)
					: EnumMappings.scriptLanguageName(map.get(920));
			writer.startElement("w:scriptAnchor");
			writer.writeElement("w:language", language);
			writer.writeElement("w:args", Casts.castTo(map.get(919), String.class));
			writer.writeElement("w:scriptText", Casts.castTo(map.get(910), String.class));
			return;
		}
		// The type is added to the context before its definition is parsed. A later shape with the
		// same type string therefore skips this block, even when parseShapeName returned nothing.
		if (registerType && !context.getWrittenShapeTypes().contains(shapeType)) {
			context.getWrittenShapeTypes().add(shapeType);
			String shapeTypeXml = ShapeTypeTable.parseShapeName(shapeType);
			if (StringUtils3.isNotEmpty(shapeTypeXml)) {
				writer.writeRaw("\r\n");
				writer.writeRaw(shapeTypeXml);
				writer.writeRaw("\r\n");
			}
		}
		// Picture data is swapped for the context's image reference. The source is remapped only
		// when it differs from the original source. With no data but a non-empty source, the
		// mapped source becomes the data instead.
		if (pictureWriter.getData() != null) {
			pictureWriter.setData(context.getImageReference(pictureWriter.getData()));
			if (StringUtils3.isNotEmpty(pictureWriter.getSource())) {
				if (!StringUtils2.equalsNullSafe(pictureWriter.getSource(), pictureWriter.getOriginalSource())) {
					pictureWriter.setSource(context.mapObjectName(pictureWriter.getSource()));
				}
			}
		} else if (StringUtils3.isNotEmpty(pictureWriter.getSource())) {
			pictureWriter.setData(context.mapObjectName(pictureWriter.getSource()));
		}
		// Fill and stroke images are likewise replaced by references here. This happens before
		// writeFill and writeStroke, which run later.
		if (fillWriter.getData() != null) {
			fillWriter.setAltText(context.getImageReference(fillWriter.getData()));
		}
		if (strokeWriter.getData() != null) {
			strokeWriter.setId(context.getImageReference(strokeWriter.getData()));
		}
		AttributeWriter2 writer2 = new AttributeWriter2(writer);
		writer.startElement(elementName);
		// Code 100 uses the name under key 896 as id and the escaped name as o:spid, or the
		// escaped name alone. When absent, it defaults the join style to "miter" and coordsize to
		// the raw snapped width and height.
		if (s.getShapeCode() == 100) {
			String shapeName = (String) map.get(896);
			if (StringUtils3.isNotEmpty(shapeName)) {
				writer2.writeValue("id", shapeName);
				writer2.writeValue("o:spid", NameBuilder.escapeName(s));
			} else {
				writer2.writeValue("id", NameBuilder.escapeName(s));
			}
			if (strokeWriter.getJoinStyle() == null) {
				strokeWriter.setJoinStyleValue("miter");
			}
			if (map.get(4127) == null) {
				map.set(4127, s.getRawWidthSnap());
			}
			if (map.get(4128) == null) {
				map.set(4128, s.getRawHeightSnap());
			}
		} else {
			String idAttribute = "id";
			String idValue;
			// Other codes use the stored name only when the shape table does not ignore names.
			// Canvas shapes then still use the escaped name as id, while other shapes write the
			// name as id and the escaped name as o:spid.
			if (StringUtils3.isNotEmpty((String) map.get(896)) && !context.getShapeTable().ignoreShapeNames) {
				if (s.isCanvasShape()) {
					idValue = NameBuilder.escapeName(s);
				} else {
					writer2.writeValue("id", map.get(896));
					idValue = NameBuilder.escapeName(s);
					idAttribute = "o:spid";
				}
			} else {
				idValue = NameBuilder.escapeName(s);
			}
			writer2.writeValue(idAttribute, idValue);
			writer2.writeValue("type", shapeType);
		}
		if (StringUtils3.isNotEmpty(diagramWriter.getDiagramId())) {
			writer2.writeValue("editas", diagramWriter.getDiagramId());
		}
		// If exactly one half of the coordsize pair is present, the missing half comes from the
		// raw snapped size, so writeCoordPair sees both. If neither half is present, coordsize is
		// not written.
		if (map.get(4127) == null && map.get(4128) != null) {
			map.set(4127, s.getRawWidthSnap());
		} else if (map.get(4127) != null && map.get(4128) == null) {
			map.set(4128, s.getRawHeightSnap());
		}
		String altText = ShapeBase.formatTitleAndDescription((String) map.get(4157), (String) map.get(897));
		// Link attributes are skipped only for shapes that are both top-level and inline.
		if (!s.isTopLevel() || !s.isInline()) {
			writer2.writeValue("href", map.get(898));
			writer2.writeValue("target", map.get(4120));
			writer2.writeValue("title", map.get(909));
		}
		if (StringUtils3.isNotEmpty(altText)) {
			writer2.writeValue("alt", altText);
		}
		if (!background) {
			CssStyleBuilder styleBuilder = new CssStyleBuilder();
			// Inline shapes get only a size. Floating shapes also get position, rotation, flip,
			// z-order, visibility and wrap settings.
			if (s.isInline()) {
				styleBuilder.putIfNotEmpty("width", ValueFormatter.formatLength(s.getHeight(), s.isTopLevel()));
				styleBuilder.putIfNotEmpty("height", ValueFormatter.formatLength(s.getWidth(), s.isTopLevel()));
			} else {
				if (!s.isTopLevel()) {
					styleBuilder.putIfNotEmpty("position", "absolute");
				}
				// Top-level shapes position with margin-left and margin-top and always write both.
				// Nested shapes get position:absolute, and a zero left or top is omitted. Lines
				// (code 20) get no box here, since their endpoints are written as from/to later.
				String prefix = s.isTopLevel() ? "margin-" : "";
				if (s.getShapeCode() != 20) {
					if (s.isTopLevel() || s.getLeft() != 0) {
						styleBuilder.putIfNotEmpty(prefix + "left",
								ValueFormatter.formatLength(s.getLeft(), s.isTopLevel()));
					}
					if (s.isTopLevel() || s.getTop() != 0) {
						styleBuilder.putIfNotEmpty(prefix + "top",
								ValueFormatter.formatLength(s.getTop(), s.isTopLevel()));
					}
					styleBuilder.putIfNotEmpty("width",
							ValueFormatter.formatLength(s.getHeight(), s.isTopLevel()));
					styleBuilder.putIfNotEmpty("height",
							ValueFormatter.formatLength(s.getWidth(), s.isTopLevel()));
				}
				// Rotation comes from key 4 and is written only when non-zero, formatted by
				// formatFixed16.
				Object object = map.get(4);
				if (object != null) {
					int value = (int) object;
					if (value != 0) {
						styleBuilder.putIfNotEmpty("rotation", ValueFormatter.formatFixed16(value));
					}
				}
				if (StringUtils3.isNotEmpty((String) map.get(4096))) {
					styleBuilder.putIfNotEmpty("flip", (String) map.get(4096));
				}
				if (s.isTopLevel()) {
					styleBuilder.putNumeric("z-index", context.getShapeTable().getZIndex(s));
				}
				if (map.get(958) != null) {
					styleBuilder.putIfNotEmpty("visibility",
							((Boolean) map.get(958)).booleanValue() ? "hidden" : "visible");
				}
				// A true value maps to an empty string and false maps to "f". Only false yields a
				// non-empty entry.
				if (map.get(953) != null) {
					styleBuilder.putIfNotEmpty("mso-wrap-edited",
							((Boolean) map.get(953)).booleanValue() ? "" : "f");
				}
				styleBuilder.putIfNotEmpty("mso-wrap-distance-left",
						ValueFormatter.formatNullableLength(map.get(900), s.isTopLevel()));
				styleBuilder.putIfNotEmpty("mso-wrap-distance-top",
						ValueFormatter.formatNullableLength(map.get(901), s.isTopLevel()));
				styleBuilder.putIfNotEmpty("mso-wrap-distance-right",
						ValueFormatter.formatNullableLength(map.get(902), s.isTopLevel()));
				styleBuilder.putIfNotEmpty("mso-wrap-distance-bottom",
						ValueFormatter.formatNullableLength(map.get(903), s.isTopLevel()));
				styleBuilder.putIfNotEmpty("mso-position-horizontal", (String) map.get(911));
				styleBuilder.putIfNotEmpty("mso-position-horizontal-relative", (String) map.get(912));
				styleBuilder.putIfNotEmpty("mso-position-vertical", (String) map.get(913));
				styleBuilder.putIfNotEmpty("mso-position-vertical-relative", (String) map.get(914));
				// Percentage-based position and size entries are written only in the package
				// format.
				if (context.isPackageFormat()) {
					styleBuilder.putIfNotEmpty("mso-left-percent", (String) map.get(1986));
					styleBuilder.putIfNotEmpty("mso-top-percent", (String) map.get(1987));
					styleBuilder.putIfNotEmpty("mso-width-percent", (String) map.get(1984));
					styleBuilder.putIfNotEmpty("mso-height-percent", (String) map.get(1985));
					styleBuilder.putIfNotEmpty("mso-width-relative", (String) map.get(1988));
					styleBuilder.putIfNotEmpty("mso-height-relative", (String) map.get(1989));
				}
				styleBuilder.putIfNotEmpty("mso-wrap-style", (String) map.get(133));
				styleBuilder.putIfNotEmpty("v-text-anchor", (String) map.get(135));
			}
			writer.writeStringIfNotBlank("style", styleBuilder.toCssString());
		}
		// Key 780 holds raw bytes, which are decoded as UTF-8 text for the equationxml attribute.
		if (map.get(780) != null) {
			writer.writeStringIfNotBlank("equationxml",
					TextEncoding.utf8().decodeBytes((byte[]) map.get(780)));
		}
		writer.writeAttributeObject("w:themeColor", map.get(4147));
		writer.writeAttributeObject("w:themeShade", map.get(4148));
		writer.writeAttributeObject("w:themeTint", map.get(4149));
		writer.writeAttributeObject("o:bwmode", map.get(772));
		writer.writeAttributeObject("o:bwpure", map.get(773));
		writer.writeAttributeObject("o:bwnormal", map.get(774));
		if (!background) {
			writer2.writeValue("o:oleicon", map.get(826));
		}
		if (s.isTopLevel() && s.isSpecialCode()) {
			writer.writeAttribute("o:ole", "");
		}
		// Keys 4106 to 4109 serve twice: here as border colour attributes for top-level shapes,
		// and later as the w10 border child elements for every shape.
		if (s.isTopLevel()) {
			writer.writeStringIfNotBlank("o:bordertopcolor",
					ValueFormatter.formatValueText((LineFormat) map.get(4106), context));
			writer.writeStringIfNotBlank("o:borderleftcolor",
					ValueFormatter.formatValueText((LineFormat) map.get(4107), context));
			writer.writeStringIfNotBlank("o:borderbottomcolor",
					ValueFormatter.formatValueText((LineFormat) map.get(4108), context));
			writer.writeStringIfNotBlank("o:borderrightcolor",
					ValueFormatter.formatValueText((LineFormat) map.get(4109), context));
		}
		if (s.getShapeCode() == 20) {
			writeLineEndpoints(s, writer2);
		}
		if (s.getShapeCode() == 2) {
			writer2.writeValue("arcsize", ValueFormatter.formatFlagged(arcSize(s)));
		}
		// Origin and size are written only when both of their keys hold values. Each pair is
		// packed by PointPacker before formatting.
		writeCoordPair(writer, map, 4125, 4126, "coordorigin");
		writeCoordPair(writer, map, 4127, 4128, "coordsize");
		// Both flags are compared against true by writeValueIfChanged.
		writer2.writeValueIfChanged("o:allowincell", map.get(944), Boolean.valueOf(true));
		writer2.writeValueIfChanged("o:allowoverlap", map.get(950), Boolean.valueOf(true));
		if (s.getShapeCode() == 100) {
			writer2.writeValue("o:spt", "100");
		}
		if (diagramLayout != null) {
			writer.writeStringIfNotBlank("o:dgmlayout", diagramLayout);
		}
		if (nodeKind != null) {
			writer.writeStringIfNotBlank("o:dgmnodekind", nodeKind);
		}
		writer2.writeValue("o:connectortype", map.get(771));
		shapeWriter.writeAdjustments();
		shapeWriter.writePath();
		writer2.writeValue("o:preferrelative", map.get(827));
		writer2.writeValue("o:button", map.get(956));
		writer2.writeValue("o:hrpct", map.get(915));
		writer2.writeValue("o:hralign", map.get(916));
		writer2.writeValue("o:hrstd", map.get(946));
		writer2.writeValue("o:hrnoshade", map.get(947));
		writer2.writeValue("o:hr", map.get(948));
		writer2.writeValue("o:bullet", map.get(945));
		writeWrapCoords(writer, (Point2[]) map.get(899));
		fillWriter.writeFilled();
		if (!background) {
			strokeWriter.writeStrokeExtras();
		}
		fillWriter.writeFill();
		strokeWriter.writeStroke();
		pictureWriter.writeImage();
		shadowWriter.writeShadow();
		geometryWriter.writeGeometry();
		// Formulas, path attributes, text path and handles are written only for v:shape and
		// v:rect. A background never gets them, because its element name was replaced earlier.
		if ("v:shape".equals(elementName) || "v:rect".equals(elementName)) {
			shapeWriter.writeFormulas();
			shapeWriter.writePathAttributes();
			textpathWriter.writeTextPath();
			shapeWriter.writeHandles();
		}
		if (!background) {
			lockWriter.writeLock();
		}
		// Ink bytes are written base64-encoded in the i attribute, with the annotation flag
		// alongside.
		if (s.getImageBytes() != null) {
			writer.startElement("o:ink");
			writer.writeBase64Attribute("i", s.getImageBytes());
			writer2.writeValue("annotation", s.isFlag1855());
			writer.endElement();
		}
		miscWriter.writeExtras();
		diagramWriter.writeDiagram();
		calloutWriter.write();
		writeBorder("w10:bordertop", map.get(4106), writer);
		writeBorder("w10:borderleft", map.get(4107), writer);
		writeBorder("w10:borderbottom", map.get(4108), writer);
		writeBorder("w10:borderright", map.get(4109), writer);
		// A text box is written for non-placeholder shapes that have text storage, or whose shape
		// code is listed in the shape table's textbox anchor types.
		boolean hasTextFrame = context.getShapeTable().textboxAnchorTypes.contains(s.getShapeCode());
		if (!s.isPlaceholder() && (s.hasTextStorage() || hasTextFrame)) {
			writer.startElement("v:textbox");
			CssStyleBuilder textbox = new CssStyleBuilder();
			if (map.containsKey(136)) {
				int layoutFlow = (int) map.get(136);
				// A layout flow of 2 becomes vertical with a bottom-to-top alternative. Any other
				// value is mapped through textDirectionName.
				if (layoutFlow == 2) {
					textbox.putIfNotEmpty("layout-flow", "vertical");
					textbox.putIfNotEmpty("mso-layout-flow-alt", "bottom-to-top");
				} else {
					textbox.putIfNotEmpty("layout-flow", EnumMappings.textDirectionName(layoutFlow));
				}
			}
			// This value is used as the id of the next linked text box, and 0 means no link. The
			// lookup result is dereferenced directly, so the id must exist in shapesById. The link
			// uses the shape's own name unless that name is empty or names are ignored.
			int nextTextboxId = s.getHeightLevel();
			if (nextTextboxId != 0) {
				ShapeBase nextShape = context.getShapeTable().shapesById.get(nextTextboxId);
				String objectShape = nextShape.getName();
				textbox.putIfNotEmpty("mso-next-textbox",
						!StringUtils3.isNotEmpty(objectShape) || context.getShapeTable().ignoreShapeNames
								? StringUtils2.format("#{0}", NameBuilder.escapeName(nextShape))
								: StringUtils2.format("#{0}", objectShape));
			}
			textbox.putIfNotEmpty("mso-fit-shape-to-text", (String) map.get(190));
			writer2.writeValue("style", textbox.toCssString());
			writer2.writeValue("inset", ValueFormatter.formatQuadValues(map));
			writer.startElement("w:txbxContent");
			// Only a text frame without text storage closes w:txbxContent and v:textbox here.
			// Otherwise both stay open when the method returns. The shape element opened above is
			// not ended inside this method either.
			if (!s.hasTextStorage() && hasTextFrame) {
				writer.endElement();
				writer.endElement();
			}
		}
	}

	private static void writeCoordPair(PropertyWriter writer, IntKeyDictionary<Object> map, int keyLeft, int keyTop,
			String coordAttr) {
		Object objectLeft = map.get(keyLeft);
		Object objectTop = map.get(keyTop);
		// Nothing is written unless both keys hold values, and both must be Integers for the
		// casts.
		if (objectLeft != null && objectTop != null) {
			AttributeWriter2 attrs = new AttributeWriter2(writer);
			attrs.writeValue(coordAttr, ValueFormatter.formatLongPair(
					PointPacker.pack((int) objectLeft, (int) objectTop)));
		}
	}

	private static void writeWrapCoords(PropertyWriter writer, Point2[] lines) {
		// A null or empty array writes no wrapcoords.
		if (lines != null && lines.length > 0) {
			String coords = ValueFormatter.joinBorderPairs(lines, ' ', ' ');
			writer.writeStringIfNotBlank("wrapcoords", coords);
		}
	}

	/**
	 * Values that are not LineFormat, or that have style 0, produce no element.
	 */
	private static void writeBorder(String tag, Object value, PropertyWriter writer) {
		if (value instanceof LineFormat) {
			LineFormat border = (LineFormat) value;
			// The width is the weight times 8, formatted by formatDoubleTwo; for example, a weight
			// of 0.75 gives 6.0. The shadow attribute comes from isVisible, formatted against
			// false.
			if (border.getStyle() != 0) {
				writer.startElement(tag);
				writer.writeStringIfNotBlank("type", EnumMappings.borderStyleName(border.getStyle()));
				writer.writeStringIfNotBlank("width",
						NumberFormatHelper.formatDoubleTwo(border.getWeight() * (double) 8));
				writer.writeStringIfNotBlank("shadow", ValueFormatter.formatBoolIfDiffers(border.isVisible(), false));
				writer.endElement();
			}
		}
	}

	/**
	 * This is true only for "margin" and "text". Since writeWrap blanks "text" beforehand, only
	 * "margin" can pass there.
	 */
	private static boolean isSideAnchor(String anchor) {
		return isAnchorKeyword(anchor) && !"page".equals(anchor);
	}

	private static boolean isAnchorKeyword(String keyword) {
		return "margin".equals(keyword) || "page".equals(keyword) || "text".equals(keyword);
	}
}
