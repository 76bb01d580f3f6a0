/*
 * Copies the attributes of the element under the reader onto numbered shape properties: each local
 * name is looked up in ATTRIBUTE_NAMES, and its index picks a property key and a parser.
 * Multi-part values go through helpers that always write the first part and write later parts only
 * when they are present. Names that are not in the table are reported to the reader.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class VmlShapeImporter extends AttributeSetter {
	/**
	 * The switch cases are positions in this list, so inserting a name shifts every case after it.
	 */
	private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2("ext", "specularity", "diffusity",
			"shininess", "edge", "foredepth", "backdepth", "plane", "color", "on", "metal", "lightface", "rotationangle",
			"orientation", "orientationangle", "rotationcenter", "render", "facet", "viewpoint", "viewpointorigin",
			"skewangle", "skewamt", "brightness", "lightposition", "lightlevel", "lightposition2", "lightlevel2",
			"colormode", "lockrotationcenter", "autorotationcenter", "type", "lightharsh", "lightharsh2");

	static void importAttributes(ShapeBase shape, ElementReader reader) {
		while (reader.moveToNextAttribute()) {
			String value = reader.getValue();
			int index = ATTRIBUTE_NAMES.indexOf(reader.getLocalName());
			switch (index) {
			case 0:
				// ext here and colormode at index 27 are consumed without setting any property.
				break;
			case 1:
				setIntAttribute(shape, 640, value);
				break;
			case 2:
				setIntAttribute(shape, 641, value);
				break;
			case 3:
				shape.setProperty(642, NumberFormatHelper.parseIntSafe(value));
				break;
			case 4:
				setStringAttribute(shape, 643, value);
				break;
			case 5:
				setStringAttribute(shape, 644, value);
				break;
			case 6:
				setStringAttribute(shape, 645, value);
				break;
			case 7:
				shape.setProperty(646, EnumMappings.parsePlaneType(value));
				break;
			case 8:
				shape.setProperty(647, ColorConverter.parseColor(value));
				break;
			case 9:
				setTrueFalseAttribute(shape, 700, value);
				break;
			case 10:
				setTrueFalseAttribute(shape, 701, value);
				break;
			case 11:
				setTrueFalseAttribute(shape, 703, value);
				break;
			case 12:
				importPath(shape, value);
				break;
			case 13:
				importFloatList(shape, 706, 707, 708, value);
				break;
			case 14:
				// orientationangle and skewangle are parsed as measurements and stored as long
				// values.
				setLongValue(shape, 709, new MeasurementValue(value));
				break;
			case 15:
				importPosition(shape, value);
				break;
			case 16:
				shape.setProperty(713, EnumMappings.parseRenderMode(value));
				break;
			case 17:
				setIntAttribute(shape, 714, value);
				break;
			case 18:
				importCoordinates(shape, value);
				break;
			case 19:
				setPairAttributes(shape, 718, 719, value);
				break;
			case 20:
				setLongValue(shape, 720, new MeasurementValue(value));
				break;
			case 21:
				setSimpleBoolean(shape, 721, value);
				break;
			case 22:
				setIntAttribute(shape, 722, value);
				break;
			case 23:
				importFloatList(shape, 723, 724, 725, value);
				break;
			case 24:
				setIntAttribute(shape, 726, value);
				break;
			case 25:
				importFloatList(shape, 727, 728, 729, value);
				break;
			case 26:
				setIntAttribute(shape, 730, value);
				break;
			case 27:
				break;
			case 28:
				setTrueFalseAttribute(shape, 763, value);
				break;
			case 29:
				setTrueFalseAttribute(shape, 764, value);
				break;
			case 30:
				// Only the value perspective is mapped, setting key 765 to false; any other type
				// value leaves the property as it was.
				if ("perspective".equals(value)) {
					Boolean parallel = Boolean.FALSE;
					shape.setProperty(765, parallel);
				}
				break;
			case 31:
				setTrueFalseAttribute(shape, 766, value);
				break;
			case 32:
				setBooleanAttribute(shape, 767, value);
				break;
			default:
				// Any name not in the table is reported through reportError together with the
				// attribute name, and reading continues with the next attribute.
				reader.reportError(65536, 4,
						StringUtils2.format(
								"Import of element '{0}' is not supported upon VML import by Aspose.Words.",
								reader.getLocalName()));
			}
		}

	}

	private static void importPath(ShapeBase shape, String text) {
		MeasurementValue[] values = splitValues(text, "");
		// The first value goes to key 705 and a second one, if present, to 704; any further values
		// are ignored.
		setLongValue(shape, 705, values[0]);
		if (values.length > 1) {
			setLongValue(shape, 704, values[1]);
		}

	}

	private static void importCoordinates(ShapeBase shape, String text) {
		MeasurementValue[] values = splitValues(text, "");
		// Up to three values go to keys 715, 716 and 717 in order; extra values are ignored.
		setBooleanValue(shape, 715, values[0]);
		if (values.length > 1) {
			setBooleanValue(shape, 716, values[1]);
		}

		if (values.length > 2) {
			setBooleanValue(shape, 717, values[2]);
		}

	}

	private static void importPosition(ShapeBase shape, String text) {
		MeasurementValue[] values = splitValues(text, "");
		// The first two values are stored as doubles under 710 and 711, and a third is stored as a
		// boolean under 712.
		setDoubleValue(shape, 710, values[0]);
		if (values.length > 1) {
			setDoubleValue(shape, 711, values[1]);
		}

		if (values.length > 2) {
			setBooleanValue(shape, 712, values[2]);
		}

	}

	private static void importFloatList(ShapeBase shape, int firstKey, int secondKey, int thirdKey, String text) {
		// Splits on commas, so "0.5,1" writes "0.5" under firstKey and "1" under secondKey and
		// leaves thirdKey untouched. A value without commas sets only firstKey.
		String[] parts = StringUtils2.splitChar(text, ',');
		setOptionalString(shape, firstKey, parts[0]);
		if (parts.length > 1) {
			setOptionalString(shape, secondKey, parts[1]);
		}

		if (parts.length > 2) {
			setOptionalString(shape, thirdKey, parts[2]);
		}

	}
}
