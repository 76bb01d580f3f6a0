/*
 * Writes the document's meta.xml part. The constructor opens the part on the document.
 * writeDocument writes the start, then an office:meta element holding the core properties followed
 * by the custom user-defined ones, then ends the element and closes the writer. The core elements
 * come out in the fixed order of calls in writeCoreProperties, so reordering those calls changes
 * the XML.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.PathUtils;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class MetaXmlWriter {
	private DocumentContext5 document;
	private OdfXmlWriter writer;

	MetaXmlWriter(DocumentContext5 document) {
		this.document = document;
		this.writer = document.createPart("/meta.xml");
	}

	// Builds an ISO 8601 duration ("PT<h>H<m>M") from a count of minutes.
	private static String formatDuration(int totalMinutes) {
		// Zero or negative minutes give null. The variable named seconds holds the minutes left
		// after whole hours: 125 gives 2 and 5, so "PT2H5M", and 60 gives "PT1H" because a zero
		// unit is dropped.
		if (totalMinutes <= 0)
			return null;
		long minutes = totalMinutes;
		long seconds = minutes % 60L;
		long hours = minutes / 60L;
		return StringUtils2.format("PT{0}{1}",
				formatTimeUnit(hours, 'H'), formatTimeUnit(seconds, 'M'));
	}

	private static String formatTimeUnit(long value, char unit) {
		if (value == 0L)
			return "";
		return StringUtils2.format("{0}{1}", value, unit);
	}

	private void writeCoreProperties() {
		columnMode coreProperties = this.document.getProperties().getCoreProperties();
		// The generator text depends on the compatibility setting. Title, initial creator and
		// creator are always written, while description, subject and keywords are skipped when
		// empty.
		this.writer.writeStringElement("meta:generator",
				this.document.getSettings().isCompatMode()
						? "Quillon.Docs for Android via Java 23.3.0"
						: "Quillon.Docs");
		this.writer.writeStringElement("dc:title", coreProperties.getTitle());
		if (StringUtils3.isNotEmpty(coreProperties.getDescription()))
			this.writer.writeStringElement("dc:description", coreProperties.getDescription());
		if (StringUtils3.isNotEmpty(coreProperties.getSubject()))
			this.writer.writeStringElement("dc:subject", coreProperties.getSubject());
		writeKeywords(coreProperties);
		this.writer.writeStringElement("meta:initial-creator", coreProperties.getInitialCreator());
		writeDateProperty("CreateTime", "meta:creation-date");
		this.writer.writeStringElement("dc:creator", coreProperties.getCreator());
		writeDateProperty("LastSavedTime", "dc:date");
		writeDateProperty("LastPrinted", "meta:print-date");
		writeTemplate(coreProperties);
		writeEditingTime(coreProperties);
		writeStatistics(coreProperties);
	}

	private void writeDateProperty(String name, String element) {
		NamedProperty property = this.document.getProperties().getCoreProperties().getProperty(name);
		// Only a CalendarDate that differs from the empty date is written, in ISO form. Any other
		// value writes no element.
		if (!(property.effectiveValue() instanceof CalendarDate))
			return;
		CalendarDate dateTime = (CalendarDate) property.getDate();
		if (!CalendarDate.isSameDate(dateTime, CalendarDate.EMPTY_DATE))
			this.writer.writeStringElement(element, IntFormat.formatIsoDate(dateTime));
	}

	private void writeEditingTime(columnMode coreProperties) {
		// editing-cycles is written even when zero, but editing-duration is written only when
		// formatDuration gives a non-empty string.
		this.writer.writeIntElement("meta:editing-cycles", coreProperties.getRevisionCount());
		String duration = formatDuration(coreProperties.getEditingTime());
		if (StringUtils3.isNotEmpty(duration))
			this.writer.writeStringElement("meta:editing-duration", duration);
	}

	final void writeDocument() {
		this.writer.writeMetaStart(this.document);
		this.writer.startElement("office:meta");
		writeCoreProperties();
		writeUserDefined();
		this.writer.endElement();
		this.writer.close();
	}

	private void writeKeywords(columnMode coreProperties) {
		if (!StringUtils3.isNotEmpty(coreProperties.getKeywords()))
			return;
		// Each comma-separated piece of the keyword string becomes its own meta:keyword element.
		String[] keywords = StringUtils2.splitChar(
				coreProperties.getKeywords(), ',');
		for (int i = 0; i < keywords.length; i++)
			this.writer.writeStringElement("meta:keyword", keywords[i]);
	}

	private void writeStatistics(columnMode coreProperties) {
		// All six counts are written as attributes of one document-statistic element.
		this.writer.writeElement("meta:document-statistic", "meta:page-count",
				coreProperties.getPageCount(),
				"meta:paragraph-count", coreProperties.getParagraphCount(),
				"meta:row-count", coreProperties.getRowCount(),
				"meta:word-count", coreProperties.getWordCount(),
				"meta:character-count", coreProperties.getCharacterCount(),
				"meta:non-whitespace-character-count",
				coreProperties.getNonWhitespaceCharacterCount());
	}

	private void writeTemplate(columnMode coreProperties) {
		if (!StringUtils3.isNotEmpty(coreProperties.getTemplatePath()))
			return;
		String extension = PathUtils.stripExtension(coreProperties.getTemplatePath());
		// Nothing is written when the stripped path is null or equals "normal" ignoring case.
		// Otherwise the full, unstripped template path becomes the link target.
		if (extension == null
				|| StringUtils2.equalsMode(extension, "normal", SequenceConstants.IGNORE_CASE))
			return;
		this.writer.writeElement("meta:template", "xlink:href",
				coreProperties.getTemplatePath(), "xlink:type", "simple");
	}

	private void writeUserDefined() {
		for (NamedProperty property : this.document.getProperties()
				.getCustomProperties()) {
			Object objValue = property.effectiveValue();
			String strValue = null;
			// Type codes map 0 to boolean, 1 to date, 2 to double, 3 to integer and 4 to string,
			// and the effective value is cast to that type. Any other code skips the property
			// without opening an element.
			switch (property.getType()) {
			case 1:
				strValue = IntFormat.formatIsoDate(
						(CalendarDate) objValue);
				break;
			case 2:
				strValue = NumberFormatHelper.formatDoubleR(
						((Double) objValue).doubleValue());
				break;
			case 3:
				strValue = NumberFormatHelper.intToString(
						((Integer) objValue).intValue());
				break;
			case 4:
				strValue = (String) objValue;
				break;
			case 0:
				strValue = NumberFormatHelper.booleanToString(
						((Boolean) objValue).booleanValue());
				break;
			default:
				continue;
			}
			this.writer.startElement("meta:user-defined");
			this.writer.writeAttribute("meta:name", property.getName());
			// The value-type attribute is derived from the same type code that chose the
			// formatting above.
			this.writer.writeAttribute("meta:value-type",
					StyleValueMapper.dataTypeName(property.getType()));
			this.writer.writeText(strValue);
			this.writer.endElement();
		}
	}
}
