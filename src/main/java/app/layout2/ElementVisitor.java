package app.layout2;

import app.core.CalendarDate;

/**
 * Visitor over layout elements. Several write overloads share a String first parameter, so a call
 * passing a bare null as the second argument is ambiguous at compile time and needs a cast.
 * Nothing implements or calls it: it repeats the binary document builder interface ObjectPool
 * (WordDocBuilder) under other names, and its parameter types follow ObjectPool's signatures
 * (RunSource formats, DocumentProperties paragraph end, OleObjectWriter field separator, ShapeBase
 * for writeTag, TextSpan2 for the editable range start, ChartPart for the text box story, XmlElement
 * for current(), ViewSettings2 for the form field, ColumnInfo for the section start).
 */
interface ElementVisitor {

    public void open();

    public void close();

    public void writeNumber(int value);

    public void write(String text, int value);

    /**
     * write("x", null) matches both this overload and write(String, String), so cast the null to
     * pick one.
     */
    public void write(String text, RunSource format);

    public void flush();

    public void writeAttrs(RunSource format, boolean first, boolean second, boolean third);

    public void abort();

    public void push();

    public void writeEntity(int value);

    public void writeFlows(ChartPart tree);

    public void write(String name, String value);

    public void writeShape(DocumentNode2 node);

    public void writeSpan2(int start, int end, String name, String value, CalendarDate date, RunSource format);

    public void writeChar(char ch, RunSource format);

    public void mark();

    public void drop(int value);

    public void writeParagraph(TextSpan2 paragraph);

    public void rewind();

    public void popTo(int value);

    public void write(int value, String text);

    public void skipLevels();

    public void writeRow(TableLayout layout);

    public void writeObj(DocumentStyle cell);

    public void writeFlag(boolean flag);

    public void writeTag(ShapeBase node);

    public void writeItem(int value, boolean flag, String text, RunSource format);

    public void reset();

    public void begin();

    public void end();

    public void writeOlObj(RunSource format, int value, String text);

    public void writeText(String text);

    public void writeBody(DocumentProperties body, RunSource format);

    public void writeOleObj(RunSource format, OleObjectWriter dir);

    public void commit();

    /**
     * Only current() and count() return values; every other member is a void callback.
     */
    public XmlElement current();

    public void skip();

    public int count();

    public void pop();

    public void transferTo(ViewSettings2 validator, RunSource format);

    public void write(byte[] data);

    public void visit(ColumnInfo node);

    public void finish();

    public void clear();
}
