package app.layout2;

import app.core.StringUtils3;

/**
 * The East Asian line breaking settings of settings.xml (SettingsXmlWriter2): the characters no
 * line may end with (w:noLineBreaksAfter) and those no line may start with (w:noLineBreaksBefore),
 * each with the language they apply to. SettingsReader2 reads them into the same fields
 * (templateName, authorName, and the language into fontFamilyText).
 */
final class KinsokuSettingsWriter {

    private KinsokuSettingsWriter() {
    }

    /**
     * Writes both elements that have characters; language is the tag used when the settings keep
     * none of their own.
     */
    static void write(DocumentSettings4 settings, PropertyWriter writer, String language) {
        String lang = StringUtils3.isNotEmpty(settings.fontFamilyText) ? settings.fontFamilyText : language;
        writeChars(writer, "w:noLineBreaksAfter", lang, settings.templateName);
        writeChars(writer, "w:noLineBreaksBefore", lang, settings.authorName);
    }

    private static void writeChars(PropertyWriter writer, String element, String lang, String chars) {
        if (!StringUtils3.isNotEmpty(chars)) {
            return;
        }
        writer.startElement(element);
        writer.setAttribute("w:lang", lang);
        writer.setAttribute("w:val", chars);
        writer.endElement();
    }
}
