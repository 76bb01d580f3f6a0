package app.layout;

import java.util.ArrayList;

/**
 * The text body of a sheet's drawing object (SheetContext.getData): its text, its body format
 * (margins, alignments, auto margins), the font of the body (runFormat) and the base font its
 * spans fall back to, its hyperlink, its flags, its indent, the spans that format parts of the
 * text (RunSpan, in text order) and the objects laid out inline with the text, and the crop of a
 * picture the object shows (in points: x, y, width, height; null when not cropped).
 */
class Document5 {

    /** Flag: the body keeps its own indent; the layout's indent is not taken from the body. */
    static final int FLAG_KEEP_INDENT = 8192;

    /** The text; null when the body has none. */
    String text;
    private final TextBodyFormat bodyFormat = new TextBodyFormat();
    private TextRun runFormat;
    private TextRun baseRun;
    private String linkInfo;
    private int flags;
    private int indent;
    private final ArrayList spans = new ArrayList();
    private final ArrayList inlineObjects = new ArrayList();

    /** The crop of the object's picture in points (x, y, width, height); null when none. */
    double[] crop;

    String getText() {
        return this.text;
    }

    void setText(String text) {
        this.text = text;
    }

    TextBodyFormat getBodyFormat() {
        return this.bodyFormat;
    }

    /** The font of the whole body: its own, else the default font (getBaseRun). */
    TextRun getRunFormat() {
        return this.runFormat != null ? this.runFormat : this.getBaseRun();
    }

    void setRunFormat(TextRun runFormat) {
        this.runFormat = runFormat;
    }

    /** The font spans without a style of their own use: the base run, else the body font, else a default font. */
    TextRun getBaseRun() {
        if (this.baseRun == null) {
            if (this.runFormat != null) {
                this.baseRun = this.runFormat;
            } else {
                // The default font draws in the automatic text colour (black).
                this.baseRun = new TextRun(null, null, false);
                this.baseRun.setColor(app.core.Color2.BLACK);
            }
        }
        return this.baseRun;
    }

    void setBaseRun(TextRun baseRun) {
        this.baseRun = baseRun;
    }

    /** The font index of the base font: the style the text outside the spans is written with (ParagraphWriter). */
    int getStyleIndex() {
        return this.getBaseRun().getIndex();
    }

    /** The hyperlink address of the whole body; null when none. */
    String getLinkInfo() {
        return this.linkInfo;
    }

    void setLinkInfo(String linkInfo) {
        this.linkInfo = linkInfo;
    }

    boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    void setFlag(int flag, boolean on) {
        this.flags = on ? this.flags | flag : this.flags & ~flag;
    }

    int getIndent() {
        return this.indent;
    }

    void setIndent(int indent) {
        this.indent = indent;
    }

    /** The horizontal alignment code of the body (257 left, 259 right, 512 centre ... as the body format keeps it). */
    int getAlignment() {
        return this.bodyFormat.getHorizontalAlignment();
    }

    /** Adds a span (kept in text order by its start). */
    void addSpan(RunSpan span) {
        int i = this.spans.size();
        while (i > 0 && ((RunSpan) this.spans.get(i - 1)).getStart() > span.getStart()) {
            i--;
        }
        this.spans.add(i, span);
    }

    /** Whether parts of the text are formatted differently: more than one span, or a span with its own font or numbering. */
    boolean isRich() {
        if (this.spans.size() > 1) {
            return true;
        }
        for (int i = 0; i < this.spans.size(); i++) {
            RunSpan span = (RunSpan) this.spans.get(i);
            if (span.getStyleRef() != null || span.getNumbering() != null) {
                return true;
            }
        }
        return false;
    }

    /** Whether a span of the text is a field. */
    boolean hasFields() {
        for (int i = 0; i < this.spans.size(); i++) {
            if (this.spans.get(i) instanceof FieldSpan) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text spans in order (inline objects left out). Empty spans are left out unless
     * includeEmpty; with coverText, the text between spans (or the whole text when there are
     * none) is handed out as spans of the base font, so the spans cover the text.
     */
    ArrayList getRuns(boolean includeEmpty, boolean coverText) {
        return this.collect(includeEmpty, coverText, false);
    }

    /** As getRuns, with the inline object spans (kind 2) too when withObjects. */
    ArrayList getAllRuns(boolean includeEmpty, boolean coverText, boolean withObjects) {
        return this.collect(includeEmpty, coverText, withObjects);
    }

    private ArrayList collect(boolean includeEmpty, boolean coverText, boolean withObjects) {
        ArrayList result = new ArrayList();
        int length = this.text == null ? 0 : this.text.length();
        int pos = 0;
        for (int i = 0; i < this.spans.size(); i++) {
            RunSpan span = (RunSpan) this.spans.get(i);
            if (span.getKind() == 2) {
                if (withObjects) {
                    result.add(span);
                }
                continue;
            }
            if (coverText && span.getStart() > pos) {
                result.add(new RunSpan(pos, span.getStart() - pos));
            }
            if (span.getLength() > 0 || includeEmpty) {
                result.add(span);
            }
            pos = Math.max(pos, span.getStart() + span.getLength());
        }
        if (coverText && pos < length) {
            result.add(new RunSpan(pos, length - pos));
        }
        return result;
    }

    /**
     * Shows the current value of the date and time fields (ECMA-376 a:fld types datetime1 to
     * datetime13) as of now: each such field's text is replaced by now in the field type's format,
     * the spans after it moved by the change in length. Other fields keep the text they were saved with.
     */
    void resolveFields(java.util.Date now) {
        for (int i = 0; i < this.spans.size(); i++) {
            Object item = this.spans.get(i);
            if (!(item instanceof FieldSpan) || this.text == null) {
                continue;
            }
            FieldSpan field = (FieldSpan) item;
            String pattern = FieldSpan.datePattern(field.getFieldType());
            if (pattern == null || field.getStart() + field.getLength() > this.text.length()) {
                continue;
            }
            String value = new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(now);
            int delta = value.length() - field.getLength();
            this.text = this.text.substring(0, field.getStart()) + value + this.text.substring(field.getStart() + field.getLength());
            field.length = value.length();
            for (int j = 0; j < this.spans.size(); j++) {
                RunSpan other = (RunSpan) this.spans.get(j);
                if (other != field && other.getStart() >= field.getStart() + field.getLength() - delta) {
                    other.start += delta;
                }
            }
        }
    }

    /** The paragraphs of the text (one per line), made from the text when first asked for after it changed. */
    private ParagraphList paragraphs;
    private String paragraphsText;

    /** The text's paragraphs, one per line of the text (at least one); their settings stay while the text is unchanged. */
    ParagraphList getParagraphs() {
        String current = this.text == null ? "" : this.text;
        if (this.paragraphs == null || !current.equals(this.paragraphsText)) {
            ParagraphList made = new ParagraphList();
            int count = 1;
            for (int i = 0; i < current.length(); i++) {
                if (current.charAt(i) == '\n') {
                    count++;
                }
            }
            for (int i = 0; i < count; i++) {
                ParagraphInfo paragraph = this.paragraphs != null && i < this.paragraphs.count() ? this.paragraphs.get(i) : new ParagraphInfo();
                made.add(paragraph);
            }
            this.paragraphs = made;
            this.paragraphsText = current;
        }
        return this.paragraphs;
    }

    /** The format of the first paragraph (the body's paragraph format). */
    ParagraphInfo getParagraphFormat() {
        return this.getParagraphs().get(0);
    }

    /**
     * The span covering exactly start..start+length of the text: the existing one, or a new span
     * added for it.
     */
    RunSpan getRun(int start, int length) {
        for (int i = 0; i < this.spans.size(); i++) {
            RunSpan span = (RunSpan) this.spans.get(i);
            if (span.getStart() == start && span.getLength() == length && span.getKind() != 2) {
                return span;
            }
        }
        RunSpan span = new RunSpan(start, length);
        this.addSpan(span);
        return span;
    }

    /** The objects laid out inline with the text (TypeRecord2), in order. */
    ArrayList getInlineObjects() {
        return this.inlineObjects;
    }
}
