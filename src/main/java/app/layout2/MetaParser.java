/*
 * Reads document metadata from the package's /meta.xml into the document's properties and its
 * user-defined property set. parseMeta opens the entry, makes its reader the context's current
 * element and hands each meta element to parseMetaElement. That method dispatches on child names
 * through the shared metaKeys table, either to setters or to the attribute-based helpers for
 * template, statistics and user-defined entries. Unknown children are skipped, while names that
 * are listed but unsupported are reported. Durations become whole minutes, and dates pass through
 * IntFormat.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import java.util.ArrayList;

final class MetaParser
{

    /**
     * Separators that split the time part of a duration into its numbers.
     */
    private static char[] timeUnits = new char[] {
            'H', 'M', 'S'
        };

    /**
     * One table serves element names, attribute names and value types, so the case numbers in the
     * switches below are positions in this list. For example, 13 is document-statistic and 26 is
     * paragraph-count.
     */
    private static final StringIndexMap2 metaKeys = new StringIndexMap2(new String[] {
                "generator", "template", "description", "subject", "keyword", "initial-creator", "creator", "title", "creation-date", "date",
                "print-date", "editing-cycles", "editing-duration", "document-statistic", "user-defined", "language", "auto-reload", "hyperlink-behaviour",
                "printed-by", "boolean", "time", "float", "href", "actuate", "type", "page-count", "paragraph-count", "row-count", "word-count",
                "character-count", "non-whitespace-character-count", "cell-count", "draw-count", "frame-count", "image-count", "object-count", "ole-object-count", "sentence-count", "syllable-count",
                "table-count"
            });


    /**
     * Keeps only the non-empty tokens, in order; their count tells parseDuration how many numbers
     * were present.
     */
    private static ArrayList<String> nonEmptyTokens(String[] tokens) {
        ArrayList<String> list = new ArrayList();
        for(String token : tokens) {
            if(StringUtils3.isNotEmpty(token))
                Lists.addAndGetIndex(list, token);
        }
        return list;
    }


    // Converts a "PT..H..M..S" duration into whole minutes.
    private static int parseDuration(String s) {
        // Upper-casing lets lower-case unit letters match. Text up to and including "PT" is
        // dropped, and input without "PT" gives 0. With a single number, the unit letter present
        // decides: S divides by 60, M returns it as is, H multiplies by 60. Example: "PT1H30M"
        // leaves "1H30M" with numbers 1 and 30 and letters H and M, giving 1*60 + 30 = 90. Three
        // numbers are read as hours, minutes and seconds: "PT1H2M30S" gives 62.5, truncated to 62.
        // Any other count gives 0.
        String s1 = s.toUpperCase();
        int i = SequenceConstants.FIVE;
        int pos = StringUtils2.indexOfMode(s1, "PT", i);
        if(pos == -1)
            return 0;
        String s2 = s1.substring(pos + 2);
        String[] tokens = StringUtils2.splitByCharsAll(s2, timeUnits);
        ArrayList<String> list = nonEmptyTokens(tokens);
        int hPos = StringUtils2.indexOfMode(s2, "H", i);
        int mPos = StringUtils2.indexOfMode(s2, "M", i);
        int sPos = StringUtils2.indexOfMode(s2, "S", i);
        double hours = parseNumberAt(tokens, list, 0);
        double minutes = parseNumberAt(tokens, list, 1);
        double seconds = parseNumberAt(tokens, list, 2);
        int size = list.size();
        double total;
        if(size == 1) {
            if(sPos != -1) {
                total = hours / 60.0D;
            } else {
                if(mPos != -1) {
                    return (int)hours;
                }
                if(hPos != -1) {
                    total = hours * 60.0D;
                } else {
                    return 0;
                }
            }
        } else if(size == 2) {
            if(sPos != -1 && mPos != -1) {
                minutes /= 60.0D;
            } else if(sPos != -1 && hPos != -1) {
                hours *= 60.0D;
                minutes /= 60.0D;
            } else if(mPos != -1 && hPos != -1) {
                hours *= 60.0D;
            } else {
                return 0;
            }
            total = hours + minutes;
        } else if(size == 3) {
            total = hours * 60.0D + minutes + seconds / 60.0D;
        } else {

            return 0;
        }
        return (int)total;
    }


    /**
     * Returns without changes when the package has no /meta.xml entry. Only "meta" children are
     * parsed; all other children are skipped.
     */
    static void parseMeta(OdtImportContext context) {
        PackagePart part = context.getArchive().findEntry("/meta.xml");
        if(part == null)
            return;
        ValueReader reader = new ValueReader(part.getStream());
        context.setCurrentElement(reader);
        OdtImportContext.readVersion(context, "document-meta");
        while(reader.readChildOf("document-meta")) {
            if("meta".equals(reader.getLocalName())) {
                parseMetaElement(context);
                continue;
            }
            reader.skipElement();
        }
    }


    /**
     * Returns NaN when there are fewer than i+1 non-empty numbers. parseDuration never uses such a
     * slot, because it branches on the count first.
     */
    private static double parseNumberAt(String[] tokens, ArrayList<String> list, int i) {
        if(list.size() > i)
            return NumberFormatHelper.parseDoubleOrZero(tokens[i]);
        return Double.NaN;
    }


    /**
     * Puts a comma before every keyword except the first, so keywords "a" then "b" append "a,b" to
     * whatever was stored.
     */
    private static void appendKeyword(columnMode props, String keyword, boolean first) {
        if(!first)
            props.setKeywords(StringUtils2.format("{0},", props.getKeywords()));
        props.setKeywords(StringUtils2.format("{0}{1}", props.getKeywords(), keyword));
    }


    /**
     * Stores the page, paragraph, row (as the line count), word, character (as the count with
     * spaces) and non-whitespace character counts. The other listed counts are reported
     * unsupported, and unknown names are reported unexpected.
     */
    private static void parseDocumentStats(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        columnMode props = context.getDocument().getDocumentProps();
        while(reader.moveToNextAttribute()) {
            switch(metaKeys.indexOf(reader.getLocalName())) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                    context.reportUnsupportedNode(1, false, "meta:document-statistic");
                    continue;

                case 26:
                    props.setParagraphCount(reader.getIntValue());
                    continue;

                case 25:
                    props.setPageCount(reader.getIntValue());
                    continue;

                case 27:
                    props.setLineCount(reader.getIntValue());
                    continue;

                case 28:
                    props.setWordCount(reader.getIntValue());
                    continue;

                case 29:
                    props.setCharCountWithSpaces(reader.getIntValue());
                    continue;

                case 30:
                    props.setCharCount(reader.getIntValue());
                    continue;
            }
            context.reportUnexpectedAttribute("document-statistic", reader.getLocalName());
        }
    }


    /**
     * Only href is kept, as the template. Title, actuate, type and date are reported unsupported,
     * and any other attribute unexpected.
     */
    private static void parseTemplate(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        columnMode props = context.getDocument().getDocumentProps();
        while(reader.moveToNextAttribute()) {
            switch(metaKeys.indexOf(reader.getLocalName())) {
                case 7:
                case 23:
                case 24:
                case 9:
                    context.reportUnsupportedNode(1, false, "meta:template");
                    continue;

                case 22:
                    props.setTemplate(reader.getAttributeValue());
                    continue;
            }
            context.reportUnexpectedAttribute("template", reader.getLocalName());
        }
    }


    /**
     * A name already present makes the method return at once, so the first definition wins, and an
     * empty or absent name is reported and ignored. The element text is converted by value-type:
     * float to a double, date or time to a date, boolean through a strict parse, and any other
     * type is kept as text.
     */
    private static void parseUserDefined(OdtImportContext context) {
        TextRunStyle props = context.getDocument().getWriterHelper();
        TokenReader reader = context.getCurrentElement();
        reader.moveToElement();
        String name = "";
        String valueType = "";
        while(reader.moveToNextAttribute()) {
            if("name".equals(reader.getLocalName())) {
                name = reader.getAttributeValue();
                if(props.contains(name))
                    return;
                continue;
            }
            if("value-type".equals(reader.getLocalName())) {
                valueType = reader.getAttributeValue();
            }
        }
        if(!StringUtils3.isNotEmpty(name)) {
            context.reportUnsupported(1, "Empty user-defined property name, ignored.");
            return;
        }
        String value = reader.readElementText();
        switch(metaKeys.indexOf(valueType)) {
            case 21:
                props.addProperty(name, NumberFormatHelper.parseDoubleOrZero(value));
                return;

            case 9:
            case 20:
                props.addProperty(name, IntFormat.parseDateFlagless(value));
                return;

            case 19:
                props.addProperty(name, NumberFormatHelper.parseBooleanStrict(value));
                return;
        }

        props.addProperty(name, value);
    }


    /**
     * first is shared across all children, so only the first keyword in this meta element goes in
     * without a leading comma. Language, auto-reload, hyperlink-behaviour and printed-by are
     * reported unsupported, and names outside the table are skipped.
     */
    private static void parseMetaElement(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        columnMode props = context.getDocument().getDocumentProps();
        boolean first = true;
        while(context.getCurrentElement().readChildOf("meta")) {
            switch(metaKeys.indexOf(context.getCurrentElement().getLocalName())) {
                case 0:
                    props.setApplication(reader.readElementText());
                    continue;

                case 1:
                    parseTemplate(context);
                    continue;

                case 2:
                    props.setDescription(reader.readElementText());
                    continue;

                case 3:
                    props.setSubject(reader.readElementText());
                    continue;

                case 4:
                    appendKeyword(props, reader.readElementText(), first);
                    first = false;
                    continue;

                case 5:
                    props.setAuthor(reader.readElementText());
                    continue;

                case 6:
                    props.setLastAuthor(reader.readElementText());
                    continue;

                case 7:
                    props.setTitle(reader.readElementText());
                    continue;

                case 8:
                    props.setCreationDate(IntFormat.parseDateFlagless(reader.readElementText()));
                    continue;

                case 9:
                    props.setModifiedDate(IntFormat.parseDateFlagless(reader.readElementText()));
                    continue;

                case 10:
                    props.setPrintDate(IntFormat.parseDateFlagless(reader.readElementText()));
                    continue;

                case 11:
                    props.setRevision(reader.readIntValue());
                    continue;

                case 12:
                    props.setEditMinutes(parseDuration(reader.readElementText()));
                    continue;

                case 13:
                    parseDocumentStats(context);
                    continue;

                case 14:
                    parseUserDefined(context);
                    continue;

                case 15:
                case 16:
                case 17:
                case 18:
                    context.reportUnsupportedNode(1, true, "office:meta");
                    continue;
            }
            context.getCurrentElement().skipElement();
        }
    }
}
