package app.layout2;

import app.core.CalendarDate;

/**
 * Visitor over layout elements. Several write overloads share a String first parameter, so a call
 * passing a bare null as the second argument is ambiguous at compile time and needs a cast.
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
    public void write(String text, ParagraphFormattingCache format);

    public void flush();

    public void writeAttrs(ParagraphFormattingCache format, boolean first, boolean second, boolean third);

    public void abort();

    public void push();

    public void writeEntity(int value);

    public void writeFlows(ShapeTree tree);

    public void write(String name, String value);

    public void writeShape(DocumentNode2 node);

    public void writeSpan2(int start, int end, String name, String value, CalendarDate date, ParagraphFormattingCache format);

    public void writeChar(char ch, ParagraphFormattingCache format);

    public void mark();

    public void drop(int value);

    public void writeParagraph(TextBoxParagraph paragraph);

    public void rewind();

    public void popTo(int value);

    public void write(int value, String text);

    public void skipLevels();

    public void writeRow(TableLayout layout);

    public void writeObj(WdTopTableCell cell);

    public void writeFlag(boolean flag);

    public void writeTag(IncludedFileNode node);

    public void writeItem(int value, boolean flag, String text, ParagraphFormattingCache format);

    public void reset();

    public void begin();

    public void end();

    public void writeOlObj(ParagraphFormattingCache format, int value, String text);

    public void writeText(String text);

    public void writeBody(TextBodyObject body, ParagraphFormattingCache format);

    public void writeOleObj(ParagraphFormattingCache format, QDir dir);

    public void commit();

    /**
     * Only current() and count() return values; every other member is a void callback.
     */
    public HyperlinkRegion2 current();

    public void skip();

    public int count();

    public void pop();

    public void transferTo(TwoFormulaValidator validator, ParagraphFormattingCache format);

    public void write(byte[] data);

    public void visit(ParagraphNode node);

    public void finish();

    public void clear();
}
