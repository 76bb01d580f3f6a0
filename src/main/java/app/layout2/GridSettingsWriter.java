package app.layout2;

import app.core.CalendarDate;
import app.core.IntFormat;
import app.core.StringUtils3;
import app.core.XmlWriter2;

/**
 * Writes the document properties in the Office XML form that WordML documents and the xml block
 * of an HTML export carry: o:DocumentProperties with the built-in properties, then
 * o:CustomDocumentProperties with the user properties. Element names and types match what
 * DocumentPropertiesReader reads back.
 */
final class GridSettingsWriter {

    private GridSettingsWriter() {
    }

    /**
     * Writes both property blocks. An HTML export has no root element that declares the data type
     * namespace, so with forHtml the custom block declares it itself.
     */
    static void write(Document doc, XmlWriter2 writer, boolean forHtml) {
        writeBuiltIn(doc.getDocumentProps(), writer);
        writeCustom(doc.getWriterHelper(), writer, forHtml);
    }

    /** Whether any user property can be written. */
    static boolean hasEntries(TextRunStyle customProperties) {
        if (customProperties == null) {
            return false;
        }
        for (NamedProperty property : customProperties) {
            if (isWritable(property)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only single values are written: booleans (0), dates (1), numbers (2, 3) and strings (4).
     * Lists, arrays and byte blocks have no form in these formats.
     */
    static boolean isWritable(NamedProperty property) {
        return property != null && StringUtils3.isNotEmpty(property.getName()) && property.getType() <= 4;
    }

    private static void writeBuiltIn(columnMode props, XmlWriter2 writer) {
        writer.startElement("o:DocumentProperties");
        writeText(writer, "o:Title", props.getTitle());
        writeText(writer, "o:Subject", props.getSubject());
        writeText(writer, "o:Author", props.getAuthor());
        writeText(writer, "o:Keywords", props.getKeywords());
        writeText(writer, "o:Description", props.getComments());
        writeText(writer, "o:LastAuthor", props.getLastAuthor());
        writeNumber(writer, "o:Revision", props.getRevision());
        writeNumber(writer, "o:TotalTime", props.getEditMinutes());
        writeDate(writer, "o:LastPrinted", props.getPrinted());
        writeDate(writer, "o:Created", props.getCreated());
        writeDate(writer, "o:LastSaved", props.getRevised());
        writeNumber(writer, "o:Pages", props.getPages());
        writeNumber(writer, "o:Words", props.getWords());
        writeNumber(writer, "o:Characters", props.getCharacters());
        writeText(writer, "o:Category", props.getCategory());
        writeText(writer, "o:Manager", props.getManager());
        writeText(writer, "o:Company", props.getCompany());
        writeText(writer, "o:HyperlinkBase", props.getHyperlinkBase());
        writeNumber(writer, "o:Lines", props.getLines());
        writeNumber(writer, "o:Paragraphs", props.getParagraphs());
        writeNumber(writer, "o:CharactersWithSpaces", props.getCharactersWithSpaces());
        writer.endElement();
    }

    private static void writeCustom(TextRunStyle customProperties, XmlWriter2 writer, boolean declareNamespace) {
        if (!hasEntries(customProperties)) {
            return;
        }
        writer.startElement("o:CustomDocumentProperties");
        if (declareNamespace) {
            writer.writeAttribute("xmlns:dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
        }
        for (NamedProperty property : customProperties) {
            if (!isWritable(property)) {
                continue;
            }
            writer.startElement("o:" + encodeName(property.getName()));
            writer.writeAttribute("dt:dt", typeName(property.getType()));
            if (StringUtils3.isNotEmpty(property.getStringValue()) && property.getType() == 4) {
                writer.writeAttribute("o:link", property.getStringValue());
            }
            writer.writeText(valueText(property));
            writer.endElement();
        }
        writer.endElement();
    }

    /** The dt:dt type name DocumentPropertiesReader maps back to the property type. */
    private static String typeName(int type) {
        switch (type) {
            case 0:
                return "boolean";
            case 1:
                return "dateTime.tz";
            case 2:
            case 3:
                return "float";
            default:
                return "string";
        }
    }

    private static String valueText(NamedProperty property) {
        switch (property.getType()) {
            case 0:
                return property.getBoolean() ? "1" : "0";
            case 1:
                return IntFormat.formatIsoDate(property.getDate());
            default:
                return property.toString();
        }
    }

    /**
     * An XML name keeps letters, digits, '-', '.' and '_'; any other character becomes _xHHHH_, the
     * escape DocumentPropertiesReader decodes. A leading digit is escaped too.
     */
    private static String encodeName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean plain = Character.isLetter(c) || c == '_'
                    || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
            if (plain) {
                sb.append(c);
            } else {
                sb.append(String.format("_x%04X_", (int) c));
            }
        }
        return sb.toString();
    }

    private static void writeText(XmlWriter2 writer, String element, String value) {
        if (StringUtils3.isNotEmpty(value)) {
            writer.startElement(element);
            writer.writeText(value);
            writer.endElement();
        }
    }

    private static void writeNumber(XmlWriter2 writer, String element, int value) {
        if (value != 0) {
            writeText(writer, element, Integer.toString(value));
        }
    }

    private static void writeDate(XmlWriter2 writer, String element, CalendarDate value) {
        if (value != null && !CalendarDate.areEqual(value, CalendarDate.MIN_VALUE)) {
            writeText(writer, element, IntFormat.formatIsoDate(value));
        }
    }
}
