package app.layout2;

import app.core.ByteReader;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.Color2;
import app.core.IntFormat;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.XmlWriter2;

class PropertyWriter extends XmlWriter2
{
	/**
	 * Dispatches on runtime type to the element writers, which put the value in a val attribute. A
	 * null value writes nothing and any other type throws IllegalStateException.
	 */
	final void writeValueObject(String name, Object value)
	{
		if (value == null)
			return;

		if (value instanceof Boolean)
		{
			writeOnOffFlag(name, (Boolean)value);
		}
		else if (value instanceof String)
		{
			writeValIfNotBlank(name, (String)value);
		}
		else if (value instanceof Integer)
		{
			writeIntOrEmpty(name, (int)value);
		}
		else if (value instanceof Color2)
		{
			writeWuValue(name, (Color2)value);
		}
		else
		{
			throw new IllegalStateException("Unknown object type in the WriteVal method.");
		}
	}

	/**
	 * Attribute counterpart of writeValueObject: null writes nothing, blank strings and colors are
	 * skipped, and unsupported types throw IllegalStateException.
	 */
	final void writeAttributeObject(String name, Object value)
	{
		if (value == null)
			return;


		if (value instanceof String)
		{
			writeStringIfNotBlank(name, (String)value);
		}
		else if (value instanceof Integer)
		{
			writeIntValue(name, (int)value);
		}
		else if (value instanceof Long)
		{
			// Long goes through unsignedLongToString, while Integer at the line above uses the
			// signed intToText.
			writeLong(name, (long)value);
		}
		else if (value instanceof Double)
		{
			writeDoubleValue(name, (double)value);
		}
		else if (value instanceof Boolean)
		{
			writeOnOffAttribute(name, (Boolean)value);
		}
		else if (value instanceof OptimalWidthFlag)
		{
			writeOnOffAttribute(name, ((OptimalWidthFlag)value).getValue());
		}
		else if (value instanceof Color2)
		{
			writeStringIfNotBlank(name, NameBuilder.formatColor((Color2)value));
		}
		else if (value instanceof CalendarDate)
		{
			writeNumberValue(name, (CalendarDate)value);
		}
		else
		{
			throw new IllegalStateException("Unknown object type in WriteAttribute method.");
		}
	}

	boolean allowsChildren() { return false; }

	protected void writeAttributeValue(String element, LineFormat property) { }

	void onBeginTable(BorderDescriptor tableDescriptor) { }

	/**
	 * Returns the namespace prefix with its colon, e.g. "w:b" gives "w:". With no colon, or a
	 * colon at index 0, it returns "", so val is written without a prefix.
	 */
	private static String extractPrefix(String val)
	{
		int ind = val.indexOf(':');
		if (ind > 0)
			return val.substring(0, ind + 1);

		return "";
	}

	/**
	 * False maps to null so the attribute writers skip it; only true is kept.
	 */
	protected static Object toBooleanOrNull(boolean value)
	{
		return value ? value : null;
	}

	// Various styling methods.
	/// <summary>
	/// Writes the element with a val attribute in the element's namespace, unless the value is null.
	/// </summary>
	/// <param name="element">Full element name, including the namespace.</param>
	/// <param name="value">The value to write in the val attribute.</param>
	final void writeValIfNotNull(String element, String value)
	{
		if (value == null)
			return;

		String prefix = extractPrefix(element);

		// The val attribute must be added after setStyle opens the element and before endElement
		// closes it.
		setStyle(element);
		setAttribute(prefix + "val", value);
		endElement();
	}

	final void writeValIfNotBlank(String element, String value)
	{
		if (!StringUtils3.isNotEmpty(value))
			return;

		String prefix = extractPrefix(element);

		setStyle(element);
		setAttribute(prefix + "val", value);
		endElement();
	}

	/**
	 * Writes an empty element for true and an element with the "off" value for false.
	 */
	void writeOnOffFlag(String element, boolean value)
	{
		// True gives an empty element with no val; false gives val="off".
		if (value)
			writeFlagIfTrue(element, true);
		else
			writeValIfNotBlank(element, "off");
	}

	/**
	 * Adds a boolean attribute ("on" or "true", depending on the writer mode).
	 * Only when the value is true is this attribute added.
	 */
	void writeBoolIfTrue(String att, boolean b)
	{
		if (b)
		{
			// Nothing is written for false; useOnOff only picks the word used for true.
			if (useOnOff)
				setAttribute(att, "on");
			else
				setAttribute(att, "true");
		}
	}


	/// <summary>
	/// Adds an on/off flag if there is a True value, or does not do anything at all.
	/// </summary>
	final void writeFlagIfTrue(String element, boolean value)
	{
		if (value)
			setLinkTitle(element, null);
		// else, do not write at all.
	}

	/**
	 * Sets the attribute unless the value is null or empty.
	 */
	final void writeStringIfNotBlank(String att, String value)
	{
		if (!StringUtils3.isNotEmpty(value))
			return;

		setAttribute(att, value);
	}

	private void writeLong(String attributeName, long value)
	{
		setAttribute(attributeName, NumberFormatHelper.unsignedLongToString(value));
	}


	final void writeBytesValue(String attributeName, ByteReader bytes)
	{
		setAttribute(attributeName, bytes.format("B"));
	}


	private boolean useOnOff;


	void writeOnOffAttribute(String attributeName, boolean value)
	{
		if (this.useOnOff)
		{
			setAttribute(attributeName, (value) ? "on" : "off");
		}
		else
		{
			setAttribute(attributeName, (value) ? "true" : "false");
		}
	}



	public PropertyWriter(ByteSink2 dataWriter, TextEncoding encoding, boolean stripTempSpaces,
							 boolean useOnOff)
	{
		super(dataWriter, encoding, stripTempSpaces);
		this.useOnOff = useOnOff;
	}


	/// <summary>
	/// Writes an element with both the width value and type attributes.
	/// </summary>
	private void writeMeasure(String element, int value, int type, boolean isDxa)
	{
		// With isDxa, type 2 values are divided by 50 first, e.g. 2500 becomes
		// formatPercent(50.0). Other types become points. Without isDxa the raw integer is
		// written.
		String strValue = "";
		if (isDxa)
		{
			// Percent values are kept in fiftieths of a percent.
			if (type == 2)
				strValue = formatPercent((double)value / 50);
			else
				strValue = formatPoints(value);
		}
		else
			strValue = NumberFormatHelper.intToText(value);

		String typeVal = JustifyUtil.toJustifyName(type);
		writeElement(element, "w:w", strValue, "w:type", typeVal);
	}

	private static String formatPoints(double unit)
	{
		// Converts from unit 7 to unit 2 before "pt" is appended.
		double result = NameBuilder.convertUnits(unit, 7, 2);

		String strValue = NumberFormatHelper.formatDoubleNine(result) + "pt";
		return strValue;
	}

	static String formatPercent(double unit)
	{
		return NumberFormatHelper.formatDoubleDigits(unit, 3) + "%";
	}

	/**
	 * Writes the four side widths as child elements of the element, if at least one of them is set.
	 * With isDxa the start/end names are used instead of left/right.
	 */
	final void writeSideWidths(String element, PreferredWidth top, PreferredWidth left, PreferredWidth bottom,
							   PreferredWidth right, boolean isDxa)
	{
		// When all four sides are null, the parent element is not opened at all, and a null side
		// is simply left out.
		if (top != null || left != null || bottom != null || right != null)
		{
			setStyle(element);
			writeWidthIfSet("w:top", top, isDxa);
			writeWidthIfSet(isDxa ? "w:start" : "w:left", left, isDxa);
			writeWidthIfSet("w:bottom", bottom, isDxa);
			writeWidthIfSet(isDxa ? "w:end" : "w:right", right, isDxa);
			endElement();
		}
	}

	final void writeWidthIfSet(String element, PreferredWidth width, boolean isDxa)
	{
		if (width == null)
			return;

		writeMeasure(element, width.getRawValue(), width.getType(), isDxa);
	}

	/**
	 * For property classes.
	 * Writes "nil" for a selected property, otherwise lets the property write itself.
	 */
	final void writePropertyIfSet(String element, LineFormat property)
	{
		// The property is not defined, so we do not do anything.
		if (property == null)
			return;

		// A property with a parent writes nothing here; writeChildProperties applies the same test
		// when deciding whether to open its element.
		if (property.hasParent())
			return;

		// In this class writeAttributeValue does nothing, so only the "nil" branch produces output
		// unless a subclass overrides it.
		if (property.isSelected())
			writeElement(element, "w:val", "nil");
		else
			writeAttributeValue(element, property);
	}


	/** Writes the color as the val attribute of the element. */
	final void writeWuValue(String element, Color2 color)
	{
		writeValIfNotBlank(element, NameBuilder.formatColor(color));
	}

	/**
	 * Writes the element, but only if at least one value is not null or empty.
	 */
	final void writeElement(String element, Object... nameValuePairs)
	{
		// writeElement(name, null) passes no attribute list at all (the callers mean an empty
		// element such as a:buNone or w:notTrueType): the element is written empty.
		if (nameValuePairs == null)
		{
			startElement(element);
			endInlineElement();
			return;
		}
		// writeAttributesIfAny leaves the element open only when it returns true, so endElement
		// must stay inside this condition.
		if (writeAttributesIfAny(element, nameValuePairs))
			endElement();
	}

	/**
	 * Closes the innermost open element; same as endElement (AttributeWriter and OdfXmlWriter
	 * repeat it).
	 */
	void closeElement()
	{
		endElement();
	}

	/**
	 * enterNesting and exitNesting must be called in pairs. A depth at or below zero counts as not
	 * nested.
	 */
	final boolean isNested()
	{
		return nestingDepth > 0;
	}

	/** How many enterNesting calls are open. */
	final int getNestingDepth()
	{
		return nestingDepth;
	}

	final void exitNesting()
	{
		nestingDepth--;
	}

	final void enterNesting()
	{
		nestingDepth++;
	}

	private int nestingDepth;


	void writeParagraphContent(RevisionAuthor paraInfo, String style, int flags)
	{
		// This method should never be called in this base class, only in its descendant.
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void writeRunContent(Registry2 list, int style)
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void writeSettingContent(IndexedStyle table, int style)
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void writeTableContent(CloneableNode table, int style)
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void writeRowContent(CloneableNode row, int style)
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void writeSectionContent(CloneableNode section, int style)
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	void checkSaveOk()
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	/**
	 * Closes what writeParagraphContent or writeTableContent left open.
	 */
	void writeChildren()
	{
		throw new UnsupportedOperationException("Concrete classes should implement.");
	}

	/**
	 * Opens an element; the attributes written next belong to it until endElement.
	 */
	public final void startElement(String element)
	{
		setStyle(element);
	}

	/**
	 * Writes one attribute of the element that is open.
	 */
	public final void writeAttribute(String attributeName, String value)
	{
		if (value == null && this.skipNullAttributes)
			return;
		setAttribute(attributeName, value);
	}

	/**
	 * Whether writeAttribute leaves out an attribute whose value is null instead of writing it
	 * empty; the OpenDocument writers (OdfXmlWriter) pass their optional values this way. Off by
	 * default.
	 */
	private boolean skipNullAttributes;

	final void setSkipNullAttributes(boolean value)
	{
		this.skipNullAttributes = value;
	}

	/**
	 * Unlike writeElement, the element is written even when no value is set; null values are
	 * left out.
	 */
	final void writeEmptyElement(String element, Object... nameValuePairs)
	{
		setStyle(element);
		if (nameValuePairs != null)
		{
			for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
			{
				writeAttributeObject((String)nameValuePairs[i], nameValuePairs[i + 1]);
			}
		}

		endElement();
	}

	/**
	 * Unlike writeValIfNotBlank, a null or empty value throws instead of being skipped.
	 */
	final void writeRequiredString(String element, String value)
	{
		if (!StringUtils3.isNotEmpty(value))
			throw new IllegalStateException("Attempted to write a null or empty value, but it is required according to the schema.");

		writeValIfNotBlank(element, value);
	}


	/**
	 * Writes an element with the given name/property pairs as its children,
	 * but only if at least one of the properties is set.
	 */
	final void writeChildProperties(String element, Object... nameValuePairs)
	{
		// Entries alternate name, LineFormat; an odd trailing entry is ignored. The first pass
		// checks for a value before setStyle, so no empty parent element is written.
		int count = nameValuePairs.length / 2;

		boolean at_least_one_item_not_null = false;

		for (int i = 0; i < count; i++)
		{
			if ((nameValuePairs[i * 2 + 1] != null) && ((LineFormat)nameValuePairs[i * 2 + 1]).hasParent() == false)
			{
				at_least_one_item_not_null = true;
				break;
			}
		}


		if (!at_least_one_item_not_null)
			return;


		setStyle(element);

		for (int i = 0; i < count; i++)
		{
			writePropertyIfSet((String)nameValuePairs[i * 2], (LineFormat)nameValuePairs[i * 2 + 1]);
		}

		endElement();
	}


	/**
	 * Starts an element and writes the given name/value pairs as its attributes.
	 * Returns true if at least one of the values is neither null nor an empty string; otherwise writes nothing.
	 */
	final boolean writeAttributesIfAny(String element, Object... nameValuePairs)
	{
		// Only String values are treated as empty when they are ""; a non-null Boolean false or 0
		// counts as present. On true the element is left open for the caller to close.
		int count = nameValuePairs.length / 2;

		boolean at_least_one_item_not_null = false;

		for (int i = 0; i < count; i++)
		{
			if ((nameValuePairs[i * 2 + 1] != null) &&
					((nameValuePairs[i * 2 + 1] instanceof String == false) || "".equals((String)nameValuePairs[i * 2 + 1]) == false)
					)
			{
				at_least_one_item_not_null = true;
				break;
			}
		}


		if (!at_least_one_item_not_null)
			return false;


		setStyle(element);

		for (int i = 0; i < count; i++)
		{
			writeAttributeObject((String)nameValuePairs[i * 2], nameValuePairs[i * 2 + 1]);
		}

		return true;
	}


	/**
	 * Writes 3 values separated by commas, with a trailing comma removed.
	 */
	final void writeCommaTriple(String attributeName, String value1, String value2, String value3)
	{
		// An empty last value leaves a trailing comma that is stripped, e.g. ("1","2","") gives
		// "1,2," and then "1,2". An empty middle value keeps its comma: ("1","","3") gives "1,,3".
		String res = StringUtils2.format("{0},{1},{2}", value1, value2, value3);

		res = StringUtils2.stripTrailingChar(res, ',');

		writeStringIfNotBlank(attributeName, res);
	}

	/**
	 * Writes 2 values separated by a comma, with a trailing comma removed.
	 */
	final void writeCommaPair(String attributeName, String value1, String value2)
	{
		String res = StringUtils2.format("{0},{1}", value1, value2);

		res = StringUtils2.stripTrailingChar(res, ',');

		writeStringIfNotBlank(attributeName, res);
	}


	final void writeNumberProperty(String attributeName, CalendarDate calendar)
	{
		long ticks = 0;
		calendar = new CalendarDate(calendar.getTicks() + ticks, calendar.getKind());

		writeNumberValue(attributeName, calendar);
	}

	void writeOnOffValue(String attributeName, boolean onOff)
	{
		writeValIfNotBlank(attributeName, onOff ? "on" : "off");
	}

	/**
	 * Nothing is written when the value equals the comparison value, including when both are null.
	 */
	final void writeStringIfDifferent(String attributeName, String value, String toCompareAgainst)
	{
		if (StringUtils3.equalsNullSafe(value, toCompareAgainst))
			return;

		writeStringIfNotBlank(attributeName, value);
	}


	final void writeFirstNonNull(String elementName, Object value1, Object value2)
	{
		// value1 wins whenever it is non-null, even if it is a blank string that then writes
		// nothing.
		writeAttributeObject(elementName, (value1 == null) ? value2 : value1);
	}

	final void writeNumberValue(String attributeName, CalendarDate date)
	{
		CalendarDate dateSimpleDate = date;
		// Dates of kind 2 are converted to universal time before formatting; other kinds are
		// formatted as they are.
		if (date.getKind() == 2)
			dateSimpleDate = date.toUniversalTime();
		String val = IntFormat.formatIsoDateZone(dateSimpleDate);

		writeStringIfNotBlank(attributeName, val);
	}

	final void writeDoubleIfSet(String attributeName, double value)
	{
		// Values that MathUtil reports as unset are skipped.
		if (MathUtil.isUndefined(value))
			return;

		writeDoubleValue(attributeName, value);
	}

	final void writeDoubleValue(String attributeName, double value)
	{
		setAttribute(attributeName, NumberFormatHelper.formatDoubleTwo(value));
	}

	final void writeBase64IfNotEmpty(String attributeName, byte[] toWrite)
	{
		// Null and empty arrays write nothing, whereas writeBase64Attribute always writes.
		if (toWrite == null)
			return;

		if (toWrite.length <= 0)
			return;

		writeValIfNotBlank(attributeName, NameBuilder.joinLines(toWrite));
	}

	final void writeBase64Attribute(String attributeName, byte[] toWrite)
	{
		setAttribute(attributeName, NameBuilder.joinLines(toWrite));
	}

	final void writeMeasureAuto(String attributeName, int value, boolean interpret)
	{
		// Type 3 is never the percent type, so with interpret set the value is formatted as
		// points.
		writeMeasure(attributeName, value, 3, interpret);
	}

	final void writeIntIfNonZero(String attributeName, int value)
	{
		if (value != 0)
			writeIntValue(attributeName, value);
	}


	final void writeIntText(String attributeName, int value)
	{
		// Uses the unsigned conversion, unlike writeIntValue.
		setAttribute(attributeName, NumberFormatHelper.unsignedIntToString(value));
	}

	final void writeIntValue(String attributeName, int value)
	{
		setAttribute(attributeName, NumberFormatHelper.intToText(value));
	}

	final void writeIntObject(String elementName, Object value)
	{
		if (value == null)
			return;

		// Null writes nothing, and a non-Integer value throws ClassCastException.
		writeIntText(elementName, (Integer)value);
	}

	final void writeIntIfPositive(String attributeName, int value)
	{
		// Zero and negative values are skipped.
		if (value <= 0)
			return;

		writeValIfNotBlank(attributeName, NumberFormatHelper.intToText(value));
	}

	final void writeIntOrEmpty(String attributeName, int value)
	{
		writeValIfNotBlank(attributeName, NumberFormatHelper.intToText(value));
	}

	final void writeIntIfChanged(String attributeName, int value, int compareWith)
	{
		// A value equal to compareWith is not written.
		if (value == compareWith)
			return;

		writeIntOrEmpty(attributeName, value);
	}
}
