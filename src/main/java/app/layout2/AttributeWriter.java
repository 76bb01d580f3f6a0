package app.layout2;

import app.core.ByteSink2;
import app.core.StringUtils3;
import app.core.TextEncoding;

/**
 * XML writer of one part of an Office Open XML package (a chart, a drawing, a theme...). On top of
 * the element writers of PropertyWriter it writes DrawingML attributes: booleans as "1" and "0",
 * insets in thousandths of a percent, and plain values of any type.
 */
class AttributeWriter extends PropertyWriter
{
	private int compliance;
	private int compatibilityMode;
	private app.core.OpcPart part;

	/**
	 * compliance 2 is the strict schema, compatibilityMode 2 the current Office version; the part
	 * writers pick namespaces and number formats from them.
	 */
	AttributeWriter(ByteSink2 output, TextEncoding encoding, boolean stripTempSpaces, int compliance,
		int compatibilityMode)
	{
		super(output, encoding, stripTempSpaces, false);
		this.compliance = compliance;
		this.compatibilityMode = compatibilityMode;
	}

	final int getCompliance()
	{
		return compliance;
	}

	final int getCompatibilityMode()
	{
		return compatibilityMode;
	}

	/**
	 * Same as getCompatibilityMode; the number writers ask for it under this name.
	 */
	final int getMode()
	{
		return compatibilityMode;
	}

	/**
	 * The package part this writer writes, whose relationships give the ids of what the part
	 * links to (a frame's source file, see FramesetWriter); none unless the package writer names
	 * it.
	 */
	final app.core.OpcPart getPart()
	{
		return part;
	}

	/** Same as getPart: the part new parts are related to. */
	final app.core.OpcPart getPartRoot()
	{
		return part;
	}

	/** The name of the part this writer writes; null when it writes no named part. */
	final String getPartName()
	{
		return part != null ? part.getPartName() : null;
	}

	/** Names the package part this writer writes. */
	/**
	 * One Office Open XML border element (w:top, w:insideH, ...): style, width in eighths of a
	 * point, spacing in points, color with its theme color and tint/shade, shadow and frame.
	 * PropertyWriter.writePropertyIfSet has already written a "nil" border.
	 */
	@Override
	protected void writeAttributeValue(String element, LineFormat border)
	{
		writeElement(element, "w:val", FormatCodeTables.getOoxmlBorderStyleName(border.getStyle()),
			"w:sz", border.getWeightRaw(), "w:space", border.getDistanceRaw(), "w:color", border.getTheme(),
			"w:themeColor", border.getLabel(), "w:themeTint", border.getEndArrow(),
			"w:themeShade", border.getStartArrow(), "w:shadow", toBooleanOrNull(border.isVisible()),
			"w:frame", toBooleanOrNull(border.isShadow()));
	}

	/** The w:shd of a paragraph, run, table or cell: pattern, pattern color, fill and their theme colors. */
	@Override
	void onBeginTable(BorderDescriptor shading)
	{
		if (shading == null || shading.isEmpty())
			return;
		writeElement("w:shd", "w:val", JustifyUtil.formatShadingPattern(shading.getTexture(), true),
			"w:color", shading.getForegroundColor(), "w:themeColor", shading.getForeThemeColor(),
			"w:themeTint", shading.getForeTint(), "w:themeShade", shading.getForeShade(),
			"w:fill", shading.getBackgroundColor(), "w:themeFill", shading.getBackThemeColor(),
			"w:themeFillTint", shading.getBackTint(), "w:themeFillShade", shading.getBackShade());
	}

	// Tracked changes in Office Open XML. Every change element carries w:id, w:author and (when
	// known) w:date; an index 0 revision node is an insertion, any other a deletion.

	private void openChange(String element, int id, NamedValueRef revision)
	{
		startElement(element);
		writeAttribute("w:id", Integer.toString(id));
		writeAttribute("w:author", revision != null && revision.getName() != null ? revision.getName() : "");
		if (revision != null && revision.getValue() != null
				&& !app.core.CalendarDate.areEqual(revision.getValue(), app.core.CalendarDate.EMPTY)
				&& !app.core.CalendarDate.areEqual(revision.getValue(), app.core.CalendarDate.MIN_VALUE))
			writeAttribute("w:date", app.core.IntFormat.formatIsoDateZone(revision.getValue()));
	}

	/** Opens a w:pPrChange / w:tcPrChange (the element name given); writeChildren closes it. */
	@Override
	void writeParagraphContent(RevisionAuthor revision, String element, int id)
	{
		openChange(element, id, revision);
	}

	/** Opens a w:ins or w:del (table row, math run); writeChildren closes it. */
	@Override
	void writeTableContent(CloneableNode revision, int id)
	{
		openChange(revision.getIndex() == 0 ? "w:ins" : "w:del", id, revision);
	}

	/** The w:ins or w:del of a paragraph mark (inside its w:rPr), closed at once. */
	@Override
	void writeRowContent(CloneableNode revision, int id)
	{
		openChange(revision.getIndex() == 0 ? "w:ins" : "w:del", id, revision);
		endElement();
	}

	/** The w:moveTo (index 1) or w:moveFrom (index 0) of a paragraph mark; index 2 writes nothing. */
	@Override
	void writeSettingContent(IndexedStyle revision, int id)
	{
		if (revision.getStyleIndex() == 2)
			return;
		openChange(revision.getStyleIndex() == 1 ? "w:moveTo" : "w:moveFrom", id, revision);
		endElement();
	}

	/**
	 * Opens the w:moveTo (index 1) or w:moveFrom around a moved run; the run writer closes it
	 * after the w:r (RunWriter4.writeAnnotation).
	 */
	final void startMoveRevision(IndexedStyle revision, int id)
	{
		openChange(revision.getStyleIndex() == 1 ? "w:moveTo" : "w:moveFrom", id, revision);
	}

	/** The w:cellIns or w:cellDel of a table cell, closed at once. */
	@Override
	void writeSectionContent(CloneableNode revision, int id)
	{
		openChange(revision.getIndex() == 0 ? "w:cellIns" : "w:cellDel", id, revision);
		endElement();
	}

	/** A numbering change has no Office Open XML form here; nothing is written. */
	@Override
	void writeRunContent(Registry2 numberingChange, int id)
	{
	}

	@Override
	void checkSaveOk()
	{
	}

	/** Closes what writeParagraphContent or writeTableContent opened. */
	@Override
	void writeChildren()
	{
		endElement();
	}

	final void setPart(app.core.OpcPart part)
	{
		this.part = part;
	}

	/**
	 * Opens an element; attributes written next belong to it until closeElement.
	 */
	final void openElement(String element)
	{
		startElement(element);
	}

	final void closeElement()
	{
		endElement();
	}

	/** Ends the innermost element with a full end tag, even when it has no content. */
	final void writeFullEndElement()
	{
		endBlockElement();
	}

	/** Same as closeElement. */
	final void writeEndElement()
	{
		endElement();
	}

	/**
	 * Writes the XML declaration and opens the root element of the part.
	 */
	final void startDocumentElement(String element)
	{
		startDocument();
		startElement(element);
	}

	/**
	 * The revision save id (w:rsidR) of the paragraph being written: a run writes its own w:rsidR
	 * only when it differs; null while no paragraph set one.
	 */
	private String currentRsid;

	final String getCurrentRsid()
	{
		return currentRsid;
	}

	final void setCurrentRsid(String rsid)
	{
		currentRsid = rsid;
	}

	/**
	 * The namespaces a WordprocessingML part may use, by prefix ([ECMA-376] and [MS-DOCX]).
	 */
	private static final String[][] PART_NAMESPACES = {
		{ "w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main" },
		{ "r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships" },
		{ "w14", "http://schemas.microsoft.com/office/word/2010/wordml" },
		{ "w15", "http://schemas.microsoft.com/office/word/2012/wordml" },
		{ "w16cid", "http://schemas.microsoft.com/office/word/2016/wordml/cid" },
		{ "w16cex", "http://schemas.microsoft.com/office/word/2018/wordml/cex" } };

	/**
	 * Opens a WordprocessingML part (comments.xml, footnotes.xml, commentsExtended.xml ...): the XML
	 * declaration and the root element, which declares the main namespaces (w, r) and the one of its
	 * own prefix (w15, w16cid, w16cex).
	 */
	final void setRootName(String element)
	{
		startDocumentElement(element);
		int colon = element.indexOf(':');
		String prefix = colon > 0 ? element.substring(0, colon) : "";
		for (String[] namespace : PART_NAMESPACES)
		{
			if ("w".equals(namespace[0]) || "r".equals(namespace[0]) || namespace[0].equals(prefix))
			{
				setAttribute("xmlns:" + namespace[0], namespace[1]);
			}
		}
	}

	/** An attribute written only when the value is set (not null); see writeObjectAttribute. */
	final void writeOptionalAttribute(String attributeName, Object value)
	{
		writeObjectAttribute(attributeName, value);
	}

	/** An attribute written only when the value is set and differs from the schema default. */
	final void writeAttributeIfNotDefault(String attributeName, Object value, Object defaultValue)
	{
		if (value != null && !value.equals(defaultValue))
			writeObjectAttribute(attributeName, value);
	}

	/** A boolean attribute, "1" or "0"; same as writeBooleanAttribute. */
	final void writeBoolean(String attributeName, Boolean value)
	{
		writeBooleanAttribute(attributeName, value);
	}

	/** Same as startDocumentElement. */
	final void startRoot(String element)
	{
		startDocumentElement(element);
	}

	/** Same as startDocumentElement. */
	final void writeRootElement(String element)
	{
		startDocumentElement(element);
	}

	/**
	 * Ends the part: every element still open is closed and the output flushed (finishDocument).
	 */
	final void endDocument()
	{
		finishDocument();
	}

	/** Same as endDocument. */
	final void finish()
	{
		finishDocument();
	}

	/**
	 * Writes a DrawingML path point (a:pt); each coordinate is a guide name or a number.
	 */
	final void writePoint(PointPair point)
	{
		startElement("a:pt");
		writeAttribute("x", point.getX().getValue());
		writeAttribute("y", point.getY().getValue());
		endElement();
	}

	final void openElementWithAttribute(String element, String attributeName, String value)
	{
		startElement(element);
		writeStringIfNotBlank(attributeName, value);
	}

	final void startElementWithAttribute(String element, String attributeName, String value)
	{
		openElementWithAttribute(element, attributeName, value);
	}

	/**
	 * Opens the element and writes the name/value pairs that follow it; null values are left out.
	 */
	final void openElementWithAttributes(String element, Object... nameValuePairs)
	{
		startElement(element);
		for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
		{
			writeObjectAttribute((String)nameValuePairs[i], nameValuePairs[i + 1]);
		}
	}

	/**
	 * Writes a whole element with the given attributes; null values are left out.
	 */
	final void writeElementWithAttributes(String element, Object... nameValuePairs)
	{
		openElementWithAttributes(element, nameValuePairs);
		endElement();
	}

	final void writeElementWithAttribute(String element, String attributeName, Object value)
	{
		startElement(element);
		writeObjectAttribute(attributeName, value);
		endElement();
	}

	/**
	 * An empty element carrying one value attribute (DrawingML chart c:xxx val="..."), written
	 * only when the value is present: null or an empty string leaves the element out; booleans and
	 * numbers are written as the other value elements are. Same as writeElement(element,
	 * attributeName, value).
	 */
	final void writeValueElement(String element, String attributeName, Object value)
	{
		writeElement(element, attributeName, value);
	}

	/**
	 * An element whose text is the boolean as "true" or "false"; the chartex form of autoUpdate.
	 */
	final void writeBooleanElement(String element, boolean value)
	{
		startElement(element);
		writeOnOffText(value);
		endInlineElement();
	}

	private void writeOnOffText(boolean value)
	{
		writeText(value ? "true" : "false");
	}

	/** A text-only element; same as writeTextElement (the chart drawing cdr:x / cdr:y). */
	final void writeLeaf(String element, String text)
	{
		writeTextElement(element, text);
	}

	/** Opens an element whose name carries its prefix (c:chartSpace, c:userShapes); same as startElement. */
	final void openPrefixedElement(String element)
	{
		startElement(element);
	}

	/** Ends the innermost element with a full end tag (XmlWriter2.endBlockElement); closes c:ser. */
	final void endBlock()
	{
		endBlockElement();
	}

	/** Same as endDocument: closes what is still open and ends the part. */
	final void closeDocument()
	{
		endDocument();
	}

	/**
	 * An empty element with several name/value attribute pairs (c:clrMapOvr bg1="..." tx1="..."),
	 * left out when every value is null or empty; same as writeElement(element, nameValuePairs).
	 */
	final void writeValueElement(String element, Object... nameValuePairs)
	{
		writeElement(element, nameValuePairs);
	}

	/** An element whose text is the integer value (docProps/app.xml &lt;Pages&gt;3&lt;/Pages&gt;). */
	final void writeIntElement(String element, int value)
	{
		writeTextElement(element, Integer.toString(value));
	}

	/** A text element written only when the text is neither null nor empty. */
	final void writeOptionalElement(String element, String text)
	{
		if (text != null && !text.isEmpty())
		{
			writeTextElement(element, text);
		}
	}

	/** Same as writeElementWithAttribute: an element with no content and one attribute. */
	final void writeEmptyElementAttrs(String element, String attributeName, String value)
	{
		writeElementWithAttribute(element, attributeName, value);
	}

	/**
	 * Writes a whole element with text content; a null text writes an empty element.
	 */
	final void writeTextElement(String element, String text)
	{
		startElement(element);
		if (text != null)
		{
			writeText(text);
		}
		endInlineElement();
	}

	final void writeElementWithText(String element, String text)
	{
		writeTextElement(element, text);
	}

	public final void writeText(String text)
	{
		setTitle(text);
	}

	/**
	 * Writes an element holding one "val" attribute; a null value writes the bare element.
	 * The element is left open only by write(String), which callers close themselves.
	 */
	final void write(String element, String value)
	{
		startElement(element);
		writeStringIfNotBlank("val", value);
		endElement();
	}

	final void write(String element)
	{
		startElement(element);
	}

	final void writeStringAttribute(String attributeName, String value)
	{
		setAttribute(attributeName, value);
	}

	final void putAttribute(String attributeName, String value)
	{
		setAttribute(attributeName, value);
	}

	final void addAttribute(String attributeName, String value)
	{
		writeStringIfNotBlank(attributeName, value);
	}

	final void put(String attributeName, String value)
	{
		setAttribute(attributeName, value);
	}

	/**
	 * A required attribute must have a value; a null or empty one throws.
	 */
	final void writeRequiredAttribute(String attributeName, String value)
	{
		if (!StringUtils3.isNotEmpty(value))
			throw new IllegalStateException("Attempted to write a null or empty value, but it is required according to the schema.");

		setAttribute(attributeName, value);
	}

	/**
	 * Writes value, or defaultValue when value is null.
	 */
	final void writeAttributeOrDefault(String attributeName, String value, String defaultValue)
	{
		setAttribute(attributeName, value != null ? value : defaultValue);
	}

	/**
	 * Leaves the attribute out when value equals the schema default.
	 */
	final void writeDefaultedAttribute(String attributeName, String value, String defaultValue)
	{
		if (value != null && !value.equals(defaultValue))
			setAttribute(attributeName, value);
	}

	/** Same as writeDefaultedAttribute. */
	final void setAttributeDefault(String attributeName, String value, String defaultValue)
	{
		writeDefaultedAttribute(attributeName, value, defaultValue);
	}

	/**
	 * Writes a value of any type: booleans as "1" or "0", numbers in invariant form, anything else
	 * through its string form. Null writes nothing.
	 */
	final void writeObjectAttribute(String attributeName, Object value)
	{
		if (value == null)
			return;

		if (value instanceof Boolean)
		{
			writeBooleanAttribute(attributeName, (Boolean)value);
		}
		else if (value instanceof Integer)
		{
			writeIntAttribute(attributeName, (Integer)value);
		}
		else if (value instanceof Double || value instanceof Float)
		{
			writeDoubleAttribute(attributeName, ((Number)value).doubleValue());
		}
		else
		{
			writeStringIfNotBlank(attributeName, value.toString());
		}
	}

	final void writeValueAttribute(String attributeName, Object value)
	{
		writeObjectAttribute(attributeName, value);
	}

	final void writeIdAttribute(String attributeName, Object id)
	{
		writeObjectAttribute(attributeName, id);
	}

	final void writeBooleanAttribute(String attributeName, boolean value)
	{
		setAttribute(attributeName, value ? "1" : "0");
	}

	/** Same as startElement. */
	final void beginElement(String element)
	{
		startElement(element);
	}

	/** Same as writeAttribute. */
	final void writeAttr(String attributeName, String value)
	{
		setAttribute(attributeName, value);
	}

	/** A text attribute, left out when null or empty. */
	final void writeAttrText(String attributeName, String value)
	{
		writeStringIfNotBlank(attributeName, value);
	}

	/** Same as writeFlagAttribute: written only when set. */
	final void writeBoolAttr(String attributeName, boolean value)
	{
		writeFlagAttribute(attributeName, value);
	}

	/** Same as writeObjectAttribute. */
	final void writeProperty(String attributeName, Object value)
	{
		writeObjectAttribute(attributeName, value);
	}

	/** A boolean attribute written either way, "1" or "0"; same as writeBooleanAttribute. */
	final void writeBool(String attributeName, boolean value)
	{
		writeBooleanAttribute(attributeName, value);
	}

	/** Same as writeIntAttribute. */
	final void writeInt(String attributeName, int value)
	{
		writeIntAttribute(attributeName, value);
	}

	/** A text attribute, left out when null or empty. */
	final void writeOptional(String attributeName, String value)
	{
		writeStringIfNotBlank(attributeName, value);
	}

	/** A boolean attribute whose default is false: written only when set. */
	final void writeOptionalBool(String attributeName, boolean value)
	{
		writeFlagAttribute(attributeName, value);
	}

	/** A number attribute whose default is 0: left out when 0. */
	final void writeOptionalInt(String attributeName, int value)
	{
		if (value != 0)
			writeIntAttribute(attributeName, value);
	}

	/** Same as writeAttribute. */
	final void writeValue(String attributeName, String value)
	{
		setAttribute(attributeName, value);
	}

	/** Same as writeDefaultedAttribute. */
	final void writeAttributeIfDifferent(String attributeName, String value, String defaultValue)
	{
		writeDefaultedAttribute(attributeName, value, defaultValue);
	}

	/** A boolean attribute whose schema default is false: written as "1" only when set. */
	final void writeAttributeRaw(String attributeName, boolean value)
	{
		writeFlagAttribute(attributeName, value);
	}

	/** Same as getCompatibilityMode. */
	final int getCompatLevel()
	{
		return compatibilityMode;
	}

	/** Same as startDocumentElement: the root element of the part. */
	final void startElementNs(String element)
	{
		startDocumentElement(element);
	}

	/** Same as writeDefaultedAttribute: left out when value equals the schema default. */
	final void attribute(String attributeName, String value, String defaultValue)
	{
		writeDefaultedAttribute(attributeName, value, defaultValue);
	}

	final void writeBoolAttribute(String attributeName, boolean value)
	{
		writeBooleanAttribute(attributeName, value);
	}

	final void putBooleanAttribute(String attributeName, boolean value)
	{
		writeBooleanAttribute(attributeName, value);
	}

	/**
	 * A flag is written only when set, since false is the schema default.
	 */
	final void writeFlagAttribute(String attributeName, boolean value)
	{
		if (value)
			setAttribute(attributeName, "1");
	}

	final void writeFlag(String attributeName, boolean value)
	{
		writeFlagAttribute(attributeName, value);
	}

	final void writeIntAttribute(String attributeName, int value)
	{
		writeIntValue(attributeName, value);
	}

	final void writeShortAttribute(String attributeName, int value)
	{
		writeIntValue(attributeName, (short)value);
	}

	final void writeNumberAttribute(String attributeName, int value)
	{
		writeIntValue(attributeName, value);
	}

	final void writeNumberAttribute(String attributeName, double value)
	{
		writeDoubleAttribute(attributeName, value);
	}

	final void writeNumber(String attributeName, double value)
	{
		writeDoubleAttribute(attributeName, value);
	}

	final void writeDoubleAttribute(String attributeName, double value)
	{
		setAttribute(attributeName, NumberFormatHelper.formatDoubleRoundTrip(value));
	}

	/**
	 * Writes the insets of rect as l, t, r and b in thousandths of a percent. Zero insets are left
	 * out; an all-zero rectangle writes no element unless writeEmpty is set.
	 */
	final void writeRect(Rectangle rect, String prefix, String name, boolean writeEmpty)
	{
		if (rect == null)
			return;

		int l = toThousandthsOfPercent(rect.getX());
		int t = toThousandthsOfPercent(rect.getY());
		int r = toThousandthsOfPercent(rect.getWidth());
		int b = toThousandthsOfPercent(rect.getHeight());
		if (!writeEmpty && l == 0 && t == 0 && r == 0 && b == 0)
			return;

		startElement(prefix + ":" + name);
		writeIntIfNonZero("l", l);
		writeIntIfNonZero("t", t);
		writeIntIfNonZero("r", r);
		writeIntIfNonZero("b", b);
		endElement();
	}

	final void writeRectElement(Rectangle rect, String prefix, String name, boolean writeEmpty)
	{
		writeRect(rect, prefix, name, writeEmpty);
	}

	private static int toThousandthsOfPercent(double fraction)
	{
		return (int)Math.round(fraction * 100000);
	}
}
