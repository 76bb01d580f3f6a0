/*
 * Collects callout shape options one id at a time and, if any option was set away from its
 * default, emits them as attributes of a single o:callout element through the PropertyWriter.
 * applyOption turns each raw value into its output string at once and raises setCount. write()
 * only reads the stored strings, so every applyOption call must come before write(). Fields left
 * null are dropped by writeStringIfNotBlank.
 */
package app.layout2;

final class CalloutShapeWriter {
	/**
	 * Only grows. Applying a default value later never lowers it, so one earlier non-default
	 * option still makes write() emit the element.
	 */
	private int setCount = 0;
	private String type = null;
	private String gap = null;
	private String angle = null;
	private String drop = null;
	private String distance = null;
	private String length = null;
	private String on = null;
	private String accentBar = null;
	private String textBorder = null;
	private String minusX = null;
	private String minusY = null;
	private String dropAuto = null;
	private String lengthSpecified = null;
	private PropertyWriter writer;

	CalloutShapeWriter(PropertyWriter writer) {
		this.writer = writer;
	}

	final void write() {
		// Zero means no option was applied with a non-default value, so nothing is written, not
		// even an empty element.
		if (setCount <= 0) {
			return;
		}
		writer.startElement("o:callout");
		writer.writeStringIfNotBlank("v:ext", "edit");
		writer.writeStringIfNotBlank("type", type);
		writer.writeStringIfNotBlank("gap", gap);
		writer.writeStringIfNotBlank("angle", angle);
		writer.writeStringIfNotBlank("drop", drop);
		writer.writeStringIfNotBlank("distance", distance);
		writer.writeStringIfNotBlank("length", length);
		writer.writeStringIfNotBlank("on", on);
		writer.writeStringIfNotBlank("accentbar", accentBar);
		writer.writeStringIfNotBlank("textborder", textBorder);
		writer.writeStringIfNotBlank("minusx", minusX);
		writer.writeStringIfNotBlank("minusy", minusY);
		writer.writeStringIfNotBlank("dropauto", dropAuto);
		writer.writeStringIfNotBlank("lengthspecified", lengthSpecified);
		writer.endElement();
	}

	/**
	 * A flag is written ("t" or "f") only when it differs from its default; otherwise null, which
	 * write() leaves out.
	 */
	private static String formatFlag(Object value, boolean defaultValue) {
		if (value == null || ((Boolean) value).booleanValue() == defaultValue) {
			return null;
		}
		return ValueFormatter.formatBoolean(value);
	}

	/**
	 * Any non-Boolean value counts as set, even for an id the switch ignores. Example:
	 * applyOption(890, TRUE) raises setCount to 1 and stores the formatted true in accentBar, so
	 * write() emits o:callout with an accentbar attribute.
	 */
	final void applyOption(int id, Object value) {
		if (value instanceof Boolean) {
			// options 889 and 891 count as set when false, the other flags when true
			if ((id == 889 || id == 891) ? !((Boolean) value).booleanValue() : ((Boolean) value).booleanValue()) {
				setCount++;
			}
		} else {
			setCount++;
		}
		switch (id) {
		case 832:
			type = EnumMappings.segmentName((Integer) value);
			return;
		case 833:
			gap = ValueFormatter.formatPointsFromEmu((Integer) value);
			return;
		case 834:
			angle = EnumMappings.rotationName((Integer) value);
			return;
		case 835:
			drop = EnumMappings.anchorName((Integer) value);
			return;
		case 836:
			distance = ValueFormatter.formatPointsFromEmu((Integer) value);
			return;
		case 837:
			length = ValueFormatter.formatPointsFromEmu((Integer) value);
			return;
		case 889:
			on = formatFlag(value, true);
			return;
		case 890:
			accentBar = formatFlag(value, false);
			return;
		case 891:
			textBorder = formatFlag(value, true);
			return;
		case 892:
			minusX = formatFlag(value, false);
			return;
		case 893:
			minusY = formatFlag(value, false);
			return;
		case 894:
			dropAuto = formatFlag(value, false);
			return;
		case 895:
			lengthSpecified = formatFlag(value, false);
			return;
		default:
			return;
		}
	}
}
