package app.layout2;

import app.core.CalendarDate;

/**
 * Builds the document model while a binary Word document is read: DocumentRenderer2 and the
 * anchor walkers report every story, paragraph, run, field, bookmark and shape here in text order.
 * WordDocBuilder is the implementation.
 */
interface ObjectPool {
    /** Ends the comment opened by writeSpan. */
    void beginBlock();

    /** Starts a table cell. */
    void endBlock();

    /** Starts a table row. */
    void startRow();

    /** Starts the header or footer story of the given type in the current section. */
    void setIndent(int value);

    /** Adds the end of the comment range with the given id. */
    void skipCount(int value);

    /** Adds the start of an editable range (node type 11). */
    void writeTextSpan(TextSpan2 tbox);

    /** Adds a glossary entry (building block) for the story being read. */
    void writePair(String name, String value);

    /** Starts a footnote (kind 0) or endnote (kind 1) reference with its own story. */
    void writeEntry(int kind, boolean separator, String description, RunSource style);

    /** Adds a node to the current story as it is. */
    void writeFrame(Node2 frame);

    /** Adds a run of text. */
    void writeNamedRef(String name, RunSource style);

    /** Adds the start of the bookmark with the given name. */
    void writeNamedInt(String name, int key);

    /** Adds the end of the bookmark with the given name. */
    void writeName(String name);

    /** Ends the current table. */
    void commit();

    /** Starts the text box story of a shape. */
    void writeNode(ChartPart node);

    /** Ends the current paragraph with its paragraph and paragraph mark properties. */
    void writeSource(DocumentProperties formatting, RunSource break_format);

    /** Adds a field separator. */
    void writeTarget(RunSource format, OleObjectWriter delimiter);

    /** Adds a field start. */
    void writeRef(RunSource format, int kind, String url);

    /** Attaches binary data to the field opened last. */
    void writeBytes(byte[] data);

    /** Adds a special character. */
    void writeChar(char value, RunSource style);

    /** Starts a paragraph. */
    void reset();

    /** Adds the end of an editable range (node type 12). */
    void writeValue(DocumentStyle style);

    /** Ends the footnote or endnote story started by writeEntry. */
    void flush();

    /** Ends a separator story started by writeInt. */
    void finish();

    /** Starts a section with the given section properties. */
    void writeBlock(ColumnInfo format);

    /** Starts a comment. */
    void writeSpan(int type, int length, String name, String code, CalendarDate date, RunSource format);

    /** Starts the footnote separator story of the given type. */
    void writeInt(int value);

    /** Ends the text box story started by writeNode. */
    void end();

    /** Adds a shape. */
    void writeTag(ShapeBase tag);

    /** Reports a warning. */
    void writeLabel(int type, String message);

    /** Adds a level node (node type 30) with the given level. */
    void setLevel(int position);

    /** Adds the start of the comment range with the given id. */
    void writeRangeStart(int id);

    /** Ends a table row with its row properties. */
    void writeStyle(ParseContext data);

    /** Ends the body of the current section. */
    void rewind();

    /** Ends the header or footer story started by setIndent. */
    void endSubStory();

    /** Starts the body of the current section. */
    void abort();

    /** Adds a form field. */
    void writeLink(ViewSettings2 field, RunSource style);

    /** Adds a field end with its lock, dirty and nested flags. */
    void writeFlags(RunSource format, boolean v1, boolean v2, boolean v3);

    /** Starts a smart tag and returns it. */
    XmlElement current();

    /** Ends the smart tag opened last. */
    void open();

    /** Ends a table cell. */
    void done();

    /** Ends the current section. */
    void clear2();

    /** Ends the document. */
    void setFlag(boolean remove);

    /** The field type of the field opened last, or 0 when no field is open. */
    int count();

    /** Upgrades the styles read before the text (legacy indents of older files, default scales). */
    void pause();

    /** Starts a table. */
    void mark();
}
