/*
 * Reads the attributes of one annotation element from an ElementReader and keeps them for the
 * getters. The constructor first sets every field to its default. It then steps through the
 * attributes, looks up each local name's position in ATTRIBUTE_KEYS and stores the parsed value in
 * the matching field; a name with no case leaves its default alone. Alternate spellings share a
 * case, so when both appear the later one wins. isValid and isComment depend on an id having been
 * read.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CalendarDate;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;

final class AnnotationAttributes
{
    /**
     * Maps each accepted attribute name to its position in the array, and that position is the
     * case label in the constructor's switch. Reordering the array would send values to the wrong
     * fields.
     */
    private static final StringIndexMap2 ATTRIBUTE_KEYS;
    /**
     * Stays -1 when no id attribute is present, which is what isValid and isComment test for.
     */
    private int id;
    private CalendarDate date;
    private String name;
    private String author;
    private String initials;
    private String original;
    /**
     * -1 when the element names no first column; lastColumn works the same way.
     */
    private int firstColumn;
    private int lastColumn;
    private String type;
    private int editGroup;
    private String editor;
    private int level;
    
    final String getAuthor() {
        return this.author;
    }
    
    final int getEditGroup() {
        return this.editGroup;
    }
    
    final int getIdValue() {
        return this.id;
    }
    
    final String getInitials() {
        return this.initials;
    }
    
    final String getName() {
        return this.name;
    }
    
    final String getEditor() {
        return this.editor;
    }
    
    final String getType() {
        return this.type;
    }
    
    final int getLastColumn() {
        return this.lastColumn;
    }
    
    final int getFirstColumn() {
        return this.firstColumn;
    }
    
    final String getOriginal() {
        return this.original;
    }
    
    final boolean isValid() {
        return this.id >= 0;
    }
    
    /**
     * Needs both an exact "Word.Comment" type and an id of 0 or more. The constant is the
     * receiver, so a null type gives false rather than an exception.
     */
    final boolean isComment() {
        return "Word.Comment".equals(this.type) && this.id >= 0;
    }
    
    final int getLevel() {
        return this.level;
    }
    
    final CalendarDate getDate() {
        return this.date;
    }
    
    AnnotationAttributes(final ElementReader reader) {
        this.id = -1;
        this.date = CalendarDate.EMPTY;
        this.name = "";
        this.author = "";
        this.initials = "";
        this.original = "";
        this.firstColumn = -1;
        this.lastColumn = -1;
        this.type = "";
        this.editGroup = 0;
        this.editor = "";
        // Level 2 applies when no displacedByCustomXml attribute is present.
        this.level = 2;
        while (reader.moveToNextAttribute()) {
            final String attributeName = reader.getLocalName();
            switch (AnnotationAttributes.ATTRIBUTE_KEYS.indexOf(attributeName)) {
                case 0: {
                    int parsedId;
                    // A negative id is reported through the reader and then replaced by its
                    // absolute value, so -7 is kept as 7.
                    if ((parsedId = reader.getIntValue()) < 0) {
                        reader.reportError(16777216, 14, "Negative Ids are not supported by AW, Id was corrected to positive value");
                        parsedId = Math.abs(parsedId);
                    }
                    this.id = parsedId;
                    break;
                }
                // "date" and "createdate" both fill the same field through
                // IntFormat.parseDateDefault; if both appear, the later one replaces the first.
                case 2:
                case 1: {
                    this.date = IntFormat.parseDateDefault(reader.getValue());
                    break;
                }
                case 3: {
                    this.name = reader.getValue();
                    break;
                }
                case 4: {
                    this.author = reader.getValue();
                    break;
                }
                case 5: {
                    this.initials = reader.getValue();
                    break;
                }
                case 6: {
                    this.original = reader.getValue();
                    break;
                }
                // "colFirst" and "col-first" are two spellings of the same value, as are "colLast"
                // and "col-last" below.
                case 7:
                case 8: {
                    this.firstColumn = reader.getIntValue();
                    break;
                }
                case 9:
                case 10: {
                    this.lastColumn = reader.getIntValue();
                    break;
                }
                case 11: {
                    this.type = reader.getValue();
                    break;
                }
                case 12: {
                    // XmlEnumParser turns the edGrp text into an int; the field stays 0 when the
                    // attribute is absent.
                    this.editGroup = XmlEnumParser.parseEditGroup(reader.getValue());
                    break;
                }
                case 13: {
                    this.editor = reader.getValue();
                    break;
                }
                case 14: {
                    this.level = XmlEnumParser.parseDisplacedBy(reader.getValue());
                    break;
                }
            }
        }
    }
    
    static {
        ATTRIBUTE_KEYS = new StringIndexMap2(new String[] { "id", "date", "createdate", "name", "author", "initials", "original", "colFirst", "col-first", "colLast", "col-last", "type", "edGrp", "ed", "displacedByCustomXml" });
    }
}
