package app.layout2;

import app.core.ByteSink2;
import app.core.Color2;
import app.core.StringIndexMap2;
import app.core.TextEncoding;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads an RTF stream (load format 30) into the document through a DocumentBuilder. Like the
 * other deferred loaders, readNext gives null and isEmpty reports false; the reading happens in
 * reset.
 *
 * The reader follows the group structure of RTF: each '{' saves the character formatting, the
 * destination and the uc count, and the matching '}' restores them. Body text, paragraph and
 * character formatting, the font and color tables, u-word and \'hh characters, PNG/JPEG/EMF, WMF
 * and DIB pictures, fields (HYPERLINK, INCLUDEPICTURE and the others with their stored results),
 * bookmarks, headers and footers, footnotes and endnotes (as text), paragraph styles of the style
 * sheet, sections with their page size, orientation, margins and columns are read; destinations
 * that hold no body text (info, annotations, list tables, starred destinations it does not know)
 * are skipped whole. Tables (\intbl paragraphs, \cell, \row, with the cell widths of \cellx and
 * the cell and row definition words) are built through the builder; nested tables are read as
 * tab-separated text in the outer cell.
 */
final class LegacyReader implements StreamSource {
    /**
     * What the text of a group goes to.
     */
    private static final int DEST_TEXT = 0;
    private static final int DEST_FONT_TABLE = 1;
    private static final int DEST_COLOR_TABLE = 2;
    private static final int DEST_PICTURE = 3;
    private static final int DEST_FIELD_INSTRUCTION = 4;
    private static final int DEST_FIELD_RESULT = 5;
    private static final int DEST_STYLESHEET = 6;
    private static final int DEST_FOOTNOTE = 7;
    private static final int DEST_BOOKMARK_START = 8;
    private static final int DEST_BOOKMARK_END = 9;

    /**
     * Destinations whose whole group is skipped. The position of a word here has no meaning.
     */
    private static final StringIndexMap2 skippedDestinations = new StringIndexMap2("info", "annotation",
            "listtable", "listoverridetable", "revtbl", "rsidtbl", "generator", "xmlnstbl", "themedata",
            "colorschememapping", "datastore", "latentstyles", "pgdsctbl", "objdata", "objclass", "nonshppict",
            "shpinst", "txe", "xe", "tc", "private", "userprops", "filetbl", "mmathPr");

    /**
     * Control words that insert one character. The position of each word gives its character in
     * specialChars.
     */
    private static final StringIndexMap2 specialWords = new StringIndexMap2("tab", "emdash", "endash", "bullet",
            "lquote", "rquote", "ldblquote", "rdblquote", "emspace", "enspace", "qmspace", "zwj", "zwnj", "ltrmark",
            "rtlmark", "nestcell");
    private static final String specialChars = "\t\u2014\u2013\u2022\u2018\u2019\u201C\u201D\u2003\u2002\u2005\u200D\u200C\u200E\u200F\t";

    /**
     * The character formatting words. The position of each word is its case number in
     * applyCharacterWord.
     */
    private static final StringIndexMap2 characterWords = new StringIndexMap2("plain", "b", "i", "strike", "caps",
            "scaps", "v", "outl", "shad", "fs", "super", "sub", "nosupersub", "f", "cf", "highlight", "ulnone", "up", "dn",
            "expndtw", "charscalex", "striked", "chcbpat", "cb", "embo", "impr", "kerning", "ulc");

    /**
     * The paragraph formatting words. The position of each word is its case number in
     * applyParagraphWord.
     */
    private static final StringIndexMap2 paragraphWords = new StringIndexMap2("pard", "ql", "qc", "qr", "qj", "li",
            "ri", "fi", "sb", "sa", "sl", "slmult", "keep", "keepn", "pagebb", "tx", "tb", "tqc", "tqr", "tqdec", "tldot",
            "tlhyph", "tlul", "tlth", "tlmdot", "cbpat", "widctlpar", "nowidctlpar", "outlinelevel", "hyphpar",
            "contextualspace", "noline", "rtlpar", "ltrpar", "qd");

    /**
     * One \field group: its instruction and, for a HYPERLINK field, the result text and format
     * that become the link.
     */
    private static final class FieldState {
        private StringBuilder instruction = new StringBuilder();
        private StringBuilder result = new StringBuilder();
        private RunSource resultFormat;
        private String address;
        private boolean bookmark;
        // The \t target frame and \o screen tip of a HYPERLINK field, or null.
        private String target;
        private String tooltip;
        // The count of inserted text and pictures when the field started (see insertedContent).
        private int contentMark;
        // A field kept as a field (its start, code and separator are in the document; the result
        // is read as body text, and the end follows when the group ends), with its type.
        private boolean open;
        private int type;
    }

    /**
     * The formatting state of one group. A nested group starts from a copy of its parent.
     */
    private static final class GroupState {
        private RunSource format;
        private int destination;
        private int unicodeSkip;
        private int fontIndex;
        // Picture destination only: the blip kind and its size.
        private String pictureType;
        private int pictureWidth;
        private int pictureHeight;
        private int pictureScaleX;
        private int pictureScaleY;
        // The picture's own extent (\picw, \pich): for a metafile in 0.01 mm.
        private int pictureExtentX;
        private int pictureExtentY;
        private ByteArrayOutputStream pictureData;
        // The field the group belongs to, shared with its nested groups.
        private FieldState field;
        // True for the group of a header or footer, whose end takes the cursor back to the body.
        private boolean storyGroup;
        // Set by the upr word: its first nested group holds the ANSI copy of the text that the ud
        // group repeats.
        private boolean skipNextGroup;
        // True inside \listtext and \pntext: the list number is read as text, but the \pard and
        // paragraph words Word writes into that group belong to no paragraph.
        private boolean listText;

        GroupState() {
            this.format = new RunSource();
            this.destination = DEST_TEXT;
            this.unicodeSkip = 1;
            this.fontIndex = -1;
        }

        GroupState(GroupState parent) {
            this.format = (RunSource) parent.format.copyResolved();
            this.destination = parent.destination;
            this.unicodeSkip = parent.unicodeSkip;
            this.fontIndex = parent.fontIndex;
            this.field = parent.field;
            this.listText = parent.listText;
        }
    }

    private ByteSink2 source;
    private LoadOptions options;
    private Document document;
    private DocumentBuilder builder;

    private byte[] data;
    private int position;

    private ArrayList<GroupState> groups = new ArrayList<GroupState>();
    private GroupState state;

    private int codePage = 1252;
    private int defaultFont = -1;
    private HashMap<Integer, String> fontNames = new HashMap<Integer, String>();
    private HashMap<Integer, Integer> fontCodePages = new HashMap<Integer, Integer>();
    // The fonts of the symbol charset (\fcharset2), whose bytes are glyph codes, not text.
    private HashSet<Integer> symbolFonts = new HashSet<Integer>();
    private ArrayList<Color2> colors = new ArrayList<Color2>();

    // The font or color table entry being read.
    private StringBuilder entryName = new StringBuilder();
    // Bytes of the entry name not yet decoded (a multi-byte code page needs them together).
    private ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
    private int entryCharset = -1;
    private int red = -1, green = -1, blue = -1;
    // The paragraph style names of the style sheet by their \s number, and the entry being read
    // (its \s number, 0 when it has none; -1 for an entry that is not a paragraph style).
    private HashMap<Integer, String> styleNames = new HashMap<Integer, String>();
    private int entryStyle;
    // The \footnote group being read: its text (a note keeps text only), whether \ftnalt makes it
    // an endnote, and the body paragraph state that its \pard must not change.
    private StringBuilder noteText;
    private boolean noteEndnote;
    private LinkedHashMap<Integer, Object> noteBodyProps;
    // The document's paper size (\paperw, \paperh; twips, the RTF defaults 12240 x 15840 when not
    // given) and \landscape, which \sectd gives back to a section.
    private int documentPaperWidth = 12240;
    private int documentPaperHeight = 15840;
    private boolean documentLandscape;
    // The name of the \bkmkstart or \bkmkend group being read.
    private StringBuilder bookmarkName = new StringBuilder();
    // The first hex digit of a picture byte, or -1.
    private int pictureNibble = -1;

    // The paragraph formatting read since the last \pard (property code -> value); it is given to
    // each paragraph when the paragraph ends.
    private LinkedHashMap<Integer, Object> paragraphProps = new LinkedHashMap<Integer, Object>();
    private boolean inTable;
    // \sl and \slmult of the paragraph, which together give its line spacing.
    private int lineSpacing;
    private boolean lineMultiple;
    // The paragraph border the \brdr style, width and colour words apply to (1350 top, 1360 left,
    // 1370 bottom, 1380 right, 1390 between), or null after a border of a cell, row, run or page.
    private LineFormat currentBorder;
    // The alignment and leader words read for the next \tx (TabStop codes; 0 is left, no leader).
    private int tabAlignment;
    private int tabLeader;

    // The table being built: the right cell boundaries of the row definition (\cellx) and its left
    // edge (\trleft), the cell the next text goes to, and whether a table, row or cell is open.
    private ArrayList<Integer> cellBoundaries = new ArrayList<Integer>();
    // The cell properties of the row definition, one map per \cellx (keys as ShapeProps stores them:
    // 3030 vertical and 3040 horizontal merge, 3060 vertical alignment, 3110..3140 borders, 3170
    // shading), and the map the words before the next \cellx go to.
    private static final int[] CELL_DEFINITION_KEYS = { 3030, 3040, 3060, 3110, 3120, 3130, 3140, 3170 };
    // The row properties of the row definition (keys as the row's ParseContext stores them: 4010
    // alignment, 4040 header row, 4120 height and its rule), set on each row the definition starts.
    private static final int[] ROW_DEFINITION_KEYS = { 4010, 4040, 4120 };
    private LinkedHashMap<Integer, Object> rowDefinition = new LinkedHashMap<Integer, Object>();
    private ArrayList<LinkedHashMap<Integer, Object>> cellDefinitions = new ArrayList<LinkedHashMap<Integer, Object>>();
    private LinkedHashMap<Integer, Object> cellDefinition = new LinkedHashMap<Integer, Object>();
    private int rowLeft;
    private int cellIndex;
    private boolean tableOpen;
    private boolean rowOpen;
    private boolean cellOpen;

    // While a header or footer is read: the body paragraph the cursor goes back to, and the
    // paragraph state of the body.
    private StyledBox storyReturn;
    private LinkedHashMap<Integer, Object> bodyParagraphProps;
    private boolean bodyInTable;
    private boolean bodyEndedByPar;
    // True while the paragraph at the cursor was started by \par and nothing has gone into it yet.
    private boolean endedByPar;

    // Text not yet given to the builder: decoded characters, then bytes still to decode.
    private StringBuilder pendingText = new StringBuilder();
    private ByteArrayOutputStream pendingBytes = new ByteArrayOutputStream();
    // How many times text or a picture has gone into the document: a field whose result added
    // nothing leaves it unchanged.
    private int insertedContent;

    LegacyReader(ByteSink2 source, LoadOptions options, Document document) {
        this.source = source;
        this.options = options;
        this.document = document;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final ByteSink2 readNext() {
        return null;
    }

    @Override
    public final void reset() {
        this.builder = new DocumentBuilder(this.document);
        // The encoding from the load options is the code page of the text until \ansicpg names one.
        if (this.options != null && this.options.getMetrics() != null) {
            this.codePage = this.options.getMetrics().getCodePage();
        }
        this.data = this.source.readBytes((int) (this.source.getLength() - this.source.getPosition()));
        this.position = 0;
        this.groups.clear();
        this.state = new GroupState();
        read();
        flushText();
        if (this.tableOpen) {
            closeTable();
        } else {
            applyParagraphState();
        }
        removeTrailingParagraph();
    }

    /**
     * The last \par of a story ends its last paragraph; the empty paragraph it started is not
     * kept (a paragraph right after a table stays, a story keeps at least one paragraph).
     */
    private void removeTrailingParagraph() {
        StyledBox paragraph = this.builder.getCursorParagraph();
        if (this.endedByPar && paragraph != null && !paragraph.hasChildNodes()
                && paragraph.getPreviousSibling() != null && paragraph.getPreviousSibling().getNodeType() == 8) {
            paragraph.remove();
        }
        this.endedByPar = false;
    }

    private void read() {
        while (this.position < this.data.length) {
            int ch = this.data[this.position++] & 0xFF;
            switch (ch) {
                case '{':
                    openGroup();
                    break;
                case '}':
                    closeGroup();
                    break;
                case '\\':
                    readControl();
                    break;
                case '\r':
                case '\n':
                case 0:
                    // Line ends in RTF source are not text.
                    break;
                default:
                    addByte(ch);
                    break;
            }
        }
    }

    private void openGroup() {
        flushText();
        GroupState parent = this.state;
        this.groups.add(parent);
        this.state = new GroupState(parent);
        if (parent.skipNextGroup) {
            // The ANSI alternative of upr is dropped; the ud group after it has the Unicode text.
            parent.skipNextGroup = false;
            skipGroup();
        }
    }

    /**
     * A '}' without a matching '{' is ignored, so text after the last group still reads.
     */
    private void closeGroup() {
        flushText();
        GroupState closed = this.state;
        if (closed.storyGroup) {
            closeHeaderFooter();
        }
        if (closed.destination == DEST_FONT_TABLE) {
            finishFontEntry();
        }
        if (closed.destination == DEST_STYLESHEET) {
            finishStyleEntry();
        }
        boolean noteEnded = closed.destination == DEST_FOOTNOTE;
        if (this.groups.size() > 0) {
            this.state = this.groups.remove(this.groups.size() - 1);
        }
        if (closed.field != null && closed.field != this.state.field) {
            finishField(closed.field);
        }
        if (closed.destination == DEST_PICTURE && this.state.destination != DEST_PICTURE) {
            insertPicture(closed);
        }
        if (noteEnded && this.state.destination != DEST_FOOTNOTE) {
            finishNote();
        }
        if ((closed.destination == DEST_BOOKMARK_START || closed.destination == DEST_BOOKMARK_END)
                && this.state.destination == DEST_TEXT) {
            insertBookmarkMark(closed.destination == DEST_BOOKMARK_START);
        }
        // Text before any \f is in the \deff font, which the font table has just named.
        if (closed.destination == DEST_FONT_TABLE && this.state.destination == DEST_TEXT && this.state.fontIndex < 0) {
            applyFont(this.defaultFont);
        }
    }

    /**
     * Skips the rest of the current group, with its nested groups, and closes it.
     */
    private void skipGroup() {
        int depth = 1;
        while (this.position < this.data.length && depth > 0) {
            int ch = this.data[this.position++] & 0xFF;
            if (ch == '\\') {
                if (this.position < this.data.length && isLetter(this.data[this.position] & 0xFF)) {
                    int start = this.position;
                    while (this.position < this.data.length && isLetter(this.data[this.position] & 0xFF))
                        this.position++;
                    String word = new String(this.data, start, this.position - start, java.nio.charset.StandardCharsets.US_ASCII);
                    int parameter = readParameter();
                    // \bin is followed by raw bytes that may hold braces.
                    if ("bin".equals(word) && parameter > 0)
                        this.position = Math.min(this.data.length, this.position + parameter);
                } else {
                    // An escaped brace or backslash does not count.
                    this.position++;
                }
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}') {
                depth--;
            }
        }
        // The state of the skipped group is dropped with it.
        this.pendingText.setLength(0);
        this.pendingBytes.reset();
        if (this.groups.size() > 0) {
            this.state = this.groups.remove(this.groups.size() - 1);
        }
    }

    private static boolean isLetter(int ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isDigit(int ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * Reads the optional numeric parameter of a control word, and the one space that may end it.
     * A word without a parameter gives Integer.MIN_VALUE.
     */
    private int readParameter() {
        int parameter = Integer.MIN_VALUE;
        boolean negative = false;
        if (this.position < this.data.length && this.data[this.position] == '-') {
            negative = true;
            this.position++;
        }
        if (this.position < this.data.length && isDigit(this.data[this.position] & 0xFF)) {
            long value = 0;
            while (this.position < this.data.length && isDigit(this.data[this.position] & 0xFF)) {
                // Values beyond the int range are clamped rather than wrapped.
                value = Math.min(value * 10 + (this.data[this.position] - '0'), Integer.MAX_VALUE);
                this.position++;
            }
            parameter = negative ? (int) -value : (int) value;
        }
        if (this.position < this.data.length && this.data[this.position] == ' ')
            this.position++;
        return parameter;
    }

    private void readControl() {
        if (this.position >= this.data.length)
            return;
        int ch = this.data[this.position] & 0xFF;
        if (!isLetter(ch)) {
            this.position++;
            readSymbol(ch);
            return;
        }
        int start = this.position;
        while (this.position < this.data.length && isLetter(this.data[this.position] & 0xFF))
            this.position++;
        String word = new String(this.data, start, this.position - start, java.nio.charset.StandardCharsets.US_ASCII);
        int parameter = readParameter();
        applyWord(word, parameter);
    }

    /**
     * A control symbol: a backslash and one character that is not a letter.
     */
    private void readSymbol(int ch) {
        switch (ch) {
            case '\'':
                addByte(readHexByte());
                break;
            case '\\':
            case '{':
            case '}':
                addByte(ch);
                break;
            case '~':
                addChar('\u00A0');
                break;
            case '_':
                addChar('\u2011');
                break;
            case '-':
                addChar('\u00AD');
                break;
            case '*':
                readStarredDestination();
                break;
            case '\r':
            case '\n':
                // A backslash before a line end is the same as \par.
                applyWord("par", Integer.MIN_VALUE);
                break;
            default:
                // \|, \: and the other symbols add nothing to the text.
                break;
        }
    }

    /**
     * A starred destination that this reader does not know is skipped whole. \shppict holds the
     * picture of a shape and is read; the nonshppict copy next to it is skipped.
     */
    private void readStarredDestination() {
        int save = this.position;
        if (this.position < this.data.length && this.data[this.position] == '\\') {
            this.position++;
            int start = this.position;
            while (this.position < this.data.length && isLetter(this.data[this.position] & 0xFF))
                this.position++;
            String word = new String(this.data, start, this.position - start, java.nio.charset.StandardCharsets.US_ASCII);
            if ("shppict".equals(word)) {
                readParameter();
                return;
            }
            if ("ud".equals(word)) {
                // The Unicode text of upr is read as ordinary text.
                readParameter();
                return;
            }
            if ("fldinst".equals(word) || "bkmkstart".equals(word) || "bkmkend".equals(word)) {
                // Read as a plain control word next, so the instruction or name is collected.
                this.position = start - 1;
                return;
            }
        }
        this.position = save;
        skipGroup();
    }

    private int readHexByte() {
        int value = 0;
        for (int i = 0; i < 2 && this.position < this.data.length; i++) {
            int digit = Character.digit((char) (this.data[this.position] & 0xFF), 16);
            if (digit < 0)
                break;
            value = value * 16 + digit;
            this.position++;
        }
        return value;
    }

    private void applyWord(String word, int parameter) {
        if (skippedDestinations.indexOf(word) >= 0) {
            skipGroup();
            return;
        }
        switch (this.state.destination) {
            case DEST_FONT_TABLE:
                applyFontTableWord(word, parameter);
                return;
            case DEST_FOOTNOTE:
                if (!applyNoteWord(word))
                    return;
                break;
            case DEST_BOOKMARK_START:
            case DEST_BOOKMARK_END:
                // \bkmkcolf, \bkmkcoll and the like: table column bookmarks are not kept apart.
                return;
            case DEST_STYLESHEET:
                // Only the number of a paragraph style is kept; the formatting words of an entry
                // must not reach the body state.
                if ("s".equals(word)) {
                    this.entryStyle = parameter == Integer.MIN_VALUE ? 0 : parameter;
                } else if ("cs".equals(word) || "ds".equals(word) || "ts".equals(word)) {
                    this.entryStyle = -1;
                }
                return;
            case DEST_COLOR_TABLE:
                applyColorTableWord(word, parameter);
                return;
            case DEST_PICTURE:
                applyPictureWord(word, parameter);
                return;
            case DEST_FIELD_INSTRUCTION:
                if ("u".equals(word) && parameter != Integer.MIN_VALUE) {
                    this.state.field.instruction.append((char) (parameter < 0 ? parameter + 65536 : parameter));
                    skipFallback(this.state.unicodeSkip);
                }
                return;
            default:
                break;
        }
        int special = specialWords.indexOf(word);
        if (special >= 0) {
            addChar(specialChars.charAt(special));
            return;
        }
        if (characterWords.indexOf(word) >= 0) {
            flushText();
            applyCharacterWord(word, parameter);
            return;
        }
        if (paragraphWords.indexOf(word) >= 0) {
            flushText();
            if (!this.state.listText)
                applyParagraphWord(word, parameter);
            return;
        }
        if (word.startsWith("brdr") || word.startsWith("clbrdr") || word.startsWith("trbrdr") || word.startsWith("chbrdr")
                || word.startsWith("pgbrdr") || "box".equals(word)) {
            applyBorderWord(word, parameter);
            return;
        }
        if (word.startsWith("ul")) {
            int underline = underlineCode(word);
            if (underline >= 0) {
                flushText();
                // ul0 turns the underline off like ulnone.
                this.state.format.setValue2(140, parameter == 0 ? 0 : underline);
                return;
            }
        }
        applyDocumentWord(word, parameter);
    }

    /**
     * The words that change the reader state or insert breaks.
     */
    private void applyDocumentWord(String word, int parameter) {
        switch (word) {
            case "fonttbl":
                this.state.destination = DEST_FONT_TABLE;
                this.entryName.setLength(0);
                this.entryCharset = -1;
                break;
            case "footnote":
                flushText();
                if (this.noteText == null && this.state.destination == DEST_TEXT && this.storyReturn == null) {
                    this.state.destination = DEST_FOOTNOTE;
                    this.noteText = new StringBuilder();
                    this.noteEndnote = false;
                    this.noteBodyProps = new LinkedHashMap<Integer, Object>(this.paragraphProps);
                } else {
                    // A note in a header, in a link text or in another note is left out.
                    skipGroup();
                }
                break;
            case "bkmkstart":
            case "bkmkend":
                flushText();
                if (this.state.destination == DEST_TEXT) {
                    this.state.destination = "bkmkstart".equals(word) ? DEST_BOOKMARK_START : DEST_BOOKMARK_END;
                    this.bookmarkName.setLength(0);
                } else {
                    // A bookmark in a link text, a note or a table already being collected is left out.
                    skipGroup();
                }
                break;
            case "chpgn":
                // The current page number (older writers use it in headers and footers): a PAGE field
                // whose stored result is 1 until the field is updated.
                flushText();
                if (this.state.destination == DEST_TEXT)
                    insertPageField();
                break;
            case "listtext":
            case "pntext":
                this.state.listText = true;
                break;
            case "stylesheet":
                this.state.destination = DEST_STYLESHEET;
                this.entryName.setLength(0);
                this.entryStyle = 0;
                break;
            case "s":
                applyParagraphStyle(parameter == Integer.MIN_VALUE ? 0 : parameter);
                break;
            case "colortbl":
                this.state.destination = DEST_COLOR_TABLE;
                this.red = -1;
                this.green = -1;
                this.blue = -1;
                break;
            case "header":
            case "headerr":
                openHeaderFooter(1);
                break;
            case "headerl":
                openHeaderFooter(0);
                break;
            case "headerf":
                openHeaderFooter(4);
                break;
            case "footer":
            case "footerr":
                openHeaderFooter(3);
                break;
            case "footerl":
                openHeaderFooter(2);
                break;
            case "footerf":
                openHeaderFooter(5);
                break;
            case "upr":
                this.state.skipNextGroup = true;
                break;
            case "field":
                flushText();
                // A field inside a link text (a PAGEREF in a TOC entry) adds its result to that
                // text; its instruction is skipped below.
                if (this.state.destination != DEST_FIELD_RESULT) {
                    this.state.field = new FieldState();
                    this.state.field.contentMark = this.insertedContent;
                }
                break;
            case "fldinst":
                flushText();
                if (this.state.field != null && this.state.destination != DEST_FIELD_RESULT) {
                    this.state.destination = DEST_FIELD_INSTRUCTION;
                } else {
                    skipGroup();
                }
                break;
            case "fldrslt":
                flushText();
                // A HYPERLINK result is collected; the result of another known field is read as body
                // text between the field's separator and end (openStoredField).
                if (this.state.field != null && parseHyperlink(this.state.field)) {
                    this.state.destination = DEST_FIELD_RESULT;
                } else if (this.state.field != null && this.state.destination == DEST_TEXT) {
                    openStoredField(this.state.field);
                }
                break;
            case "pict":
                flushText();
                this.state.destination = DEST_PICTURE;
                this.state.pictureData = new ByteArrayOutputStream();
                this.pictureNibble = -1;
                this.state.pictureScaleX = 100;
                this.state.pictureScaleY = 100;
                break;
            case "paperw":
            case "pgwsxn":
            case "paperh":
            case "pghsxn":
            case "margl":
            case "marglsxn":
            case "margr":
            case "margrsxn":
            case "margt":
            case "margtsxn":
            case "margb":
            case "margbsxn":
            case "gutter":
            case "guttersxn":
            case "headery":
            case "footery":
                applyPageWord(word, parameter);
                break;
            case "ansi":
                this.codePage = 1252;
                break;
            case "mac":
                this.codePage = 10000;
                break;
            case "pc":
                this.codePage = 437;
                break;
            case "pca":
                this.codePage = 850;
                break;
            case "ansicpg":
                // Only a 16-bit code page is taken; anything else keeps 1252.
                this.codePage = parameter > 0 && parameter <= 0xFFFF ? parameter : 1252;
                break;
            case "deff":
                this.defaultFont = parameter;
                break;
            case "uc":
                this.state.unicodeSkip = Math.max(0, parameter);
                break;
            case "u":
                if (parameter != Integer.MIN_VALUE) {
                    // Values above 32767 are written as negative numbers.
                    addChar((char) (parameter < 0 ? parameter + 65536 : parameter));
                    skipFallback(this.state.unicodeSkip);
                }
                break;
            case "bin":
                // Raw bytes outside a picture carry no text.
                if (parameter > 0)
                    this.position = Math.min(this.data.length, this.position + parameter);
                break;
            case "par":
                flushText();
                endParagraph();
                break;
            case "sect":
                // Ends the paragraph and the section; the next section starts on a new page until
                // its \sbk word says otherwise.
                flushText();
                prepareInsert();
                applyParagraphState();
                this.builder.insertBreak(5, false);
                break;
            case "sbknone":
                this.builder.getPageSettings().setSectionStart(0);
                break;
            case "sbkcol":
                this.builder.getPageSettings().setSectionStart(1);
                break;
            case "sbkpage":
                this.builder.getPageSettings().setSectionStart(2);
                break;
            case "sbkeven":
                this.builder.getPageSettings().setSectionStart(3);
                break;
            case "sbkodd":
                this.builder.getPageSettings().setSectionStart(4);
                break;
            case "sectd":
                // Back to the default section formatting (the defaults ColumnInfo gives these keys, the
                // document's paper size and orientation): a new section otherwise keeps what the
                // builder copied from the one before. Margins stay.
                resetSectionFlags();
                break;
            case "pgnrestart":
                // Page numbering restarts in this section (2050), at \pgnstarts (2200) -- the keys
                // SectPrWriter writes w:pgNumType/@w:start from.
                this.builder.getPageSettings().getStore().put(2050, true);
                break;
            case "pgnstarts":
                if (parameter != Integer.MIN_VALUE)
                    this.builder.getPageSettings().getStore().put(2200, parameter);
                break;
            case "cols":
                // Text columns of the section (keys as SectPrParser reads w:cols: 2350 count,
                // 2370 spacing in twips, 2060 line between).
                if (parameter > 0 && parameter != Integer.MIN_VALUE)
                    this.builder.getPageSettings().getStore().put(2350, parameter);
                break;
            case "colsx":
                if (parameter >= 0 && parameter != Integer.MIN_VALUE)
                    this.builder.getPageSettings().getStore().put(2370, parameter);
                break;
            case "linebetcol":
                this.builder.getPageSettings().getStore().put(2060, parameter != 0);
                break;
            case "landscape":
                this.documentLandscape = true;
                markLandscape();
                break;
            case "lndscpsxn":
                markLandscape();
                break;
            case "titlepg":
                // The first page of the section has its own header and footer (\headerf, \footerf);
                // the page setup keeps that flag under 2040 (setAutoFit, as SectionWriter writes it).
                this.builder.getPageSettings().setAutoFit(true);
                break;
            case "nestrow":
                // A nested row ends a line of tab-separated text in the outer cell.
                flushText();
                endParagraph();
                break;
            case "cell":
                flushText();
                endCell();
                break;
            case "row":
                flushText();
                endRow();
                // Text after the row is outside the table unless \intbl or \trowd says otherwise.
                this.inTable = false;
                break;
            case "trowd":
                // A row definition puts the text that follows into the table, also for writers
                // that leave out \intbl.
                this.cellBoundaries.clear();
                this.cellDefinitions.clear();
                this.cellDefinition = new LinkedHashMap<Integer, Object>();
                this.rowDefinition = new LinkedHashMap<Integer, Object>();
                this.rowLeft = 0;
                this.inTable = true;
                break;
            case "trleft":
                this.rowLeft = parameter == Integer.MIN_VALUE ? 0 : parameter;
                break;
            case "cellx":
                this.cellBoundaries.add(parameter == Integer.MIN_VALUE ? 0 : parameter);
                this.cellDefinitions.add(this.cellDefinition);
                this.cellDefinition = new LinkedHashMap<Integer, Object>();
                break;
            case "trql":
                this.rowDefinition.put(4010, 0);
                break;
            case "trqc":
                this.rowDefinition.put(4010, 1);
                break;
            case "trqr":
                this.rowDefinition.put(4010, 2);
                break;
            case "trhdr":
                this.rowDefinition.put(4040, parameter != 0);
                break;
            case "trrh":
                // A positive height is a minimum (rule 0), a negative one exact (rule 1), 0 automatic.
                if (parameter > 0 && parameter != Integer.MIN_VALUE)
                    this.rowDefinition.put(4120, new IntPair5(0, parameter));
                else if (parameter < 0 && parameter != Integer.MIN_VALUE)
                    this.rowDefinition.put(4120, new IntPair5(1, -parameter));
                else
                    this.rowDefinition.remove(4120);
                break;
            case "clvmgf":
                this.cellDefinition.put(3030, 1);
                break;
            case "clvmrg":
                this.cellDefinition.put(3030, 2);
                break;
            case "clmgf":
                this.cellDefinition.put(3040, 1);
                break;
            case "clmrg":
                this.cellDefinition.put(3040, 2);
                break;
            case "clvertalt":
                this.cellDefinition.put(3060, 0);
                break;
            case "clvertalc":
                this.cellDefinition.put(3060, 1);
                break;
            case "clvertalb":
                this.cellDefinition.put(3060, 2);
                break;
            case "clcbpat":
                BorderDescriptor cellShading = backgroundShading(parameter);
                if (cellShading != null)
                    this.cellDefinition.put(3170, cellShading);
                break;
            case "intbl":
                this.inTable = true;
                break;
            case "line":
                flushText();
                prepareInsert();
                this.builder.insertBreak(8, false);
                break;
            case "page":
                flushText();
                prepareInsert();
                this.builder.insertBreak(1, false);
                break;
            case "column":
                flushText();
                prepareInsert();
                this.builder.insertBreak(2, false);
                break;
            default:
                // Words this reader does not know are ignored, as RTF readers must.
                break;
        }
    }

    private void resetSectionFlags() {
        IndexedStore2 section = this.builder.getPageSettings().getStore();
        // The orientation and paper size go back to the document's (\landscape, \paperw, \paperh),
        // which a section after a landscape one does not repeat.
        section.put(2210, this.documentLandscape ? 2 : 1);
        section.put(2260, this.documentPaperWidth);
        section.put(2270, this.documentPaperHeight);
        section.put(2030, 2);
        section.put(2040, false);
        section.put(2050, false);
        section.put(2200, 1);
        section.put(2350, 1);
        section.put(2060, false);
    }

    /**
     * \landscape and \lndscpsxn mark the section landscape (orientation 2, as SectionWriter writes
     * \lndscpsxn). The page size words give the sizes as they are, so the swap setOrientation makes
     * is undone.
     */
    private void markLandscape() {
        PageSettings page = this.builder.getPageSettings();
        double width = page.getWidth();
        double height = page.getPageHeight();
        page.setOrientation(2);
        page.setPageWidth(width);
        page.setPageHeight(height);
    }

    /**
     * The page size and margins (document words and the section words of the same meaning) go to
     * the page setup of the section; the values are in twips, the page size setters take points. The
     * sizes are taken as given; \landscape only marks the orientation (markLandscape).
     */
    private void applyPageWord(String word, int parameter) {
        if (parameter == Integer.MIN_VALUE || parameter < 0) {
            return;
        }
        double points = parameter / 20.0d;
        PageSettings page = this.builder.getPageSettings();
        switch (word) {
            case "paperw":
            case "pgwsxn":
                if (parameter > 0) {
                    page.setPageWidth(points);
                    if ("paperw".equals(word))
                        this.documentPaperWidth = parameter;
                }
                break;
            case "paperh":
            case "pghsxn":
                if (parameter > 0) {
                    page.setPageHeight(points);
                    if ("paperh".equals(word))
                        this.documentPaperHeight = parameter;
                }
                break;
            default:
                // Margins, gutter and header/footer distances are kept in twips under the keys
                // SectPrParser and SectPrWriter use, as the twips values are given (the footer distance,
                // 2330, has no PageSettings setter).
                page.getStore().put(sectionMarginKey(word), parameter);
                break;
        }
    }

    /**
     * The section key of a margin word: 2280 left, 2290 right, 2300 top, 2310 bottom, 2312 gutter,
     * 2320 header distance, 2330 footer distance.
     */
    private static int sectionMarginKey(String word) {
        switch (word) {
            case "margl":
            case "marglsxn":
                return 2280;
            case "margr":
            case "margrsxn":
                return 2290;
            case "margt":
            case "margtsxn":
                return 2300;
            case "gutter":
            case "guttersxn":
                return 2312;
            case "headery":
                return 2320;
            case "footery":
                return 2330;
            default:
                return 2310;
        }
    }

    /**
     * Skips count fallback characters after a u-word character. A fallback character is one byte, one
     * \'hh or one control word; a brace ends the fallback early.
     */
    private void skipFallback(int count) {
        while (count > 0 && this.position < this.data.length) {
            int ch = this.data[this.position] & 0xFF;
            if (ch == '{' || ch == '}')
                return;
            this.position++;
            if (ch == '\\' && this.position < this.data.length) {
                int next = this.data[this.position] & 0xFF;
                if (next == '\'') {
                    this.position++;
                    readHexByte();
                } else if (isLetter(next)) {
                    while (this.position < this.data.length && isLetter(this.data[this.position] & 0xFF))
                        this.position++;
                    readParameter();
                } else {
                    this.position++;
                }
            } else if (ch == '\r' || ch == '\n') {
                // Line ends do not count as fallback characters.
                continue;
            }
            count--;
        }
    }

    private void applyCharacterWord(String word, int parameter) {
        // A toggle word without a parameter, or with a non-zero one, turns the property on.
        boolean on = parameter != 0;
        RunSource format = this.state.format;
        switch (characterWords.indexOf(word)) {
            case 0: // \plain
                format.clear();
                applyFont(this.defaultFont);
                break;
            case 1: // \b
                format.setValue2(60, BoolExpr.valueOf(on));
                break;
            case 2: // \i
                format.setValue2(70, BoolExpr.valueOf(on));
                break;
            case 3: // \strike
                format.setValue2(80, BoolExpr.valueOf(on));
                break;
            case 4: // \caps
                format.setValue2(120, BoolExpr.valueOf(on));
                break;
            case 5: // \scaps
                format.setValue2(110, BoolExpr.valueOf(on));
                break;
            case 6: // \v
                format.setValue2(130, BoolExpr.valueOf(on));
                break;
            case 7: // \outl
                format.setValue2(90, BoolExpr.valueOf(on));
                break;
            case 8: // \shad
                format.setValue2(100, BoolExpr.valueOf(on));
                break;
            case 9: // \fs, in half points; RTF's default is 24
                format.setValue2(190, parameter > 0 ? parameter : 24);
                break;
            case 10: // \super
                format.setValue2(210, 1);
                break;
            case 11: // \sub
                format.setValue2(210, 2);
                break;
            case 12: // \nosupersub
                format.delete(210);
                break;
            case 13: // \f
                applyFont(parameter);
                break;
            case 14: // \cf; entry 0 or an empty entry is the automatic color
                Color2 color = colorAt(parameter);
                if (color != null)
                    format.setValue2(160, color);
                else
                    format.delete(160);
                break;
            case 15: // \highlight
                Color2 highlight = colorAt(parameter);
                if (highlight != null)
                    format.setValue2(20, highlight);
                else
                    format.delete(20);
                break;
            case 16: // ulnone
                format.setValue2(140, 0);
                break;
            case 17: // up-word, raised by half points; RTF's default is 6
                format.setValue2(200, parameter == Integer.MIN_VALUE ? 6 : parameter);
                break;
            case 18: // \dn, lowered by half points
                format.setValue2(200, -(parameter == Integer.MIN_VALUE ? 6 : parameter));
                break;
            case 19: // \expndtw, character spacing in twips
                format.setValue2(150, parameter == Integer.MIN_VALUE ? 0 : parameter);
                break;
            case 20: // \charscalex, horizontal scale in percent
                format.setValue2(290, parameter > 0 ? parameter : 100);
                break;
            case 21: // \striked, double strikethrough
                format.setValue2(300, BoolExpr.valueOf(on));
                break;
            case 22: // \chcbpat, the run's background colour
            case 23: // \cb, the older word for it
                BorderDescriptor shading = backgroundShading(parameter);
                if (shading != null)
                    format.setValue2(370, shading);
                else
                    format.delete(370);
                break;
            case 24: // \embo
                format.setValue2(170, BoolExpr.valueOf(on));
                break;
            case 25: // \impr
                format.setValue2(180, BoolExpr.valueOf(on));
                break;
            case 26: // \kerning, the smallest font size (half-points) that is kerned; 0 turns it off
                format.setValue2(220, Math.max(0, parameter == Integer.MIN_VALUE ? 0 : parameter));
                break;
            case 27: // ulc, the underline colour
                Color2 underlineColor = colorAt(parameter);
                if (underlineColor != null)
                    format.setValue2(450, underlineColor);
                else
                    format.delete(450);
                break;
            default:
                break;
        }
    }

    /**
     * Paragraph formatting is kept until the paragraph ends (applyParagraphState), since in RTF the
     * formatting in force at \par (or \cell) is the one of the paragraph it ends. \pard resets it
     * and leaves the table.
     */
    private void applyParagraphWord(String word, int parameter) {
        int value = parameter == Integer.MIN_VALUE ? 0 : parameter;
        switch (paragraphWords.indexOf(word)) {
            case 0: // \pard
                this.paragraphProps.clear();
                this.inTable = false;
                this.lineSpacing = 0;
                this.lineMultiple = false;
                this.tabAlignment = 0;
                this.tabLeader = 0;
                break;
            case 1: // \ql
                this.paragraphProps.put(1020, 0);
                break;
            case 2: // \qc
                this.paragraphProps.put(1020, 1);
                break;
            case 3: // \qr
                this.paragraphProps.put(1020, 2);
                break;
            case 4: // \qj
                this.paragraphProps.put(1020, 3);
                break;
            case 5: // \li
                this.paragraphProps.put(1160, value);
                break;
            case 6: // \ri
                this.paragraphProps.put(1150, value);
                break;
            case 7: // \fi
                this.paragraphProps.put(1170, value);
                break;
            case 8: // \sb
                this.paragraphProps.put(1200, value);
                break;
            case 9: // \sa
                this.paragraphProps.put(1220, value);
                break;
            case 10: // \sl
                this.lineSpacing = value;
                applyLineSpacing();
                break;
            case 11: // \slmult
                this.lineMultiple = value != 0;
                applyLineSpacing();
                break;
            case 12: // \keep
                this.paragraphProps.put(1040, parameter != 0);
                break;
            case 13: // \keepn
                this.paragraphProps.put(1050, parameter != 0);
                break;
            case 14: // \pagebb
                this.paragraphProps.put(1060, parameter != 0);
                break;
            case 15: // \tx
                addTabStop(value, this.tabAlignment);
                break;
            case 16: // \tb, a bar tab
                addTabStop(value, 4);
                break;
            case 17: // \tqc
                this.tabAlignment = 1;
                break;
            case 18: // \tqr
                this.tabAlignment = 2;
                break;
            case 19: // \tqdec
                this.tabAlignment = 3;
                break;
            case 20: // \tldot
            case 21: // \tlhyph
            case 22: // \tlul
            case 23: // \tlth
            case 24: // \tlmdot
                // Leader codes 1 to 5 in this order.
                this.tabLeader = paragraphWords.indexOf(word) - 19;
                break;
            case 25: // \cbpat, the paragraph's background colour
                BorderDescriptor shading = backgroundShading(value);
                if (shading != null)
                    this.paragraphProps.put(1460, shading);
                else
                    this.paragraphProps.remove(1460);
                break;
            case 26: // \widctlpar
                this.paragraphProps.put(1470, true);
                break;
            case 27: // \nowidctlpar
                this.paragraphProps.put(1470, false);
                break;
            case 28: // \outlinelevel, 0..8; 9 is body text
                this.paragraphProps.put(1280, Math.max(0, Math.min(9, value)));
                break;
            case 29: // \hyphpar: the key is stored inverted (true suppresses hyphenation)
                this.paragraphProps.put(1410, parameter == 0);
                break;
            case 30: // \contextualspace
                this.paragraphProps.put(1022, parameter != 0);
                break;
            case 31: // \noline: no line numbers for the paragraph
                this.paragraphProps.put(1130, parameter != 0);
                break;
            case 32: // \rtlpar, a right-to-left paragraph (1560)
                this.paragraphProps.put(1560, true);
                break;
            case 33: // \ltrpar, the default direction: Word writes it on every paragraph, so nothing is stored
                this.paragraphProps.remove(1560);
                break;
            case 34: // \qd, distributed alignment
                this.paragraphProps.put(1020, 4);
                break;
            default:
                break;
        }
    }

    /**
     * The line spacing (1650) of \sl and \slmult, in the rules RtfParagraphPropsWriter writes: a
     * negative \sl is exactly that height (rule 1), with \slmult1 it is a multiple of 240 (rule 2),
     * else at least that height (rule 0); \sl0 is the automatic single spacing.
     */
    private void applyLineSpacing() {
        if (this.lineSpacing == 0) {
            this.paragraphProps.remove(1650);
        } else if (this.lineSpacing < 0) {
            this.paragraphProps.put(1650, new LineSpacing2(-this.lineSpacing, 1));
        } else {
            this.paragraphProps.put(1650, new LineSpacing2(this.lineSpacing, this.lineMultiple ? 2 : 0));
        }
    }

    /**
     * Adds a tab stop (1140) at a position in twips with the alignment and leader words read
     * before it. Each paragraph keeps its own copy of the list, since later paragraphs may add
     * stops to the inherited ones.
     */
    private void addTabStop(int twips, int alignment) {
        TabList current = (TabList) this.paragraphProps.get(1140);
        TabList tabs = current != null ? current.copy() : new TabList();
        tabs.addStop(twips / 20.0d, alignment, this.tabLeader);
        this.paragraphProps.put(1140, tabs);
        this.tabAlignment = 0;
        this.tabLeader = 0;
    }

    /**
     * Gives the paragraph at the cursor the paragraph formatting read for it.
     */
    private void applyParagraphState() {
        this.builder.clear3();
        for (java.util.Map.Entry<Integer, Object> entry : this.paragraphProps.entrySet()) {
            this.builder.setItem2(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Before anything goes into the document: text of an \intbl paragraph goes into a cell (opening
     * the table, the row and the cell as needed), and other text first closes an open table.
     */
    private void prepareInsert() {
        this.endedByPar = false;
        if (this.inTable) {
            if (!this.cellOpen) {
                openCell();
            }
        } else if (this.tableOpen) {
            closeTable();
        }
    }

    /**
     * \par: ends the paragraph at the cursor, in a cell when the paragraph is in the table.
     */
    private void endParagraph() {
        prepareInsert();
        applyParagraphState();
        this.builder.insertParagraph();
        this.endedByPar = true;
    }

    /**
     * Starts the next cell of the row; its width is the distance between its \cellx boundary and
     * the one before (or the row's left edge).
     */
    private void openCell() {
        PropertyElement cell = this.builder.endCursorSection();
        this.tableOpen = true;
        this.rowOpen = true;
        this.cellOpen = true;
        if (this.cellIndex < this.cellBoundaries.size()) {
            int left = this.cellIndex == 0 ? this.rowLeft : this.cellBoundaries.get(this.cellIndex - 1);
            int width = this.cellBoundaries.get(this.cellIndex) - left;
            if (width > 0) {
                cell.getProperties().setStyleH(width);
            }
        }
        if (this.cellIndex == 0 && cell.getParentNode() instanceof LayoutNode) {
            // The first cell starts the row, which takes the row definition the same way.
            ParseContext row = ((LayoutNode) cell.getParentNode()).getData();
            for (int key : ROW_DEFINITION_KEYS)
                row.delete(key);
            for (Map.Entry<Integer, Object> entry : this.rowDefinition.entrySet())
                row.setValue2(entry.getKey(), entry.getValue());
        }
        // The builder starts a cell from the format of the one before, so the keys a definition can
        // set are cleared first.
        for (int key : CELL_DEFINITION_KEYS)
            cell.getProperties().delete(key);
        if (this.cellIndex < this.cellDefinitions.size()) {
            for (Map.Entry<Integer, Object> entry : this.cellDefinitions.get(this.cellIndex).entrySet())
                cell.getProperties().setValue2(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Starts a header or footer group of the section at the cursor: its story (kinds as
     * ContentBlock numbers them: 0 even header, 1 primary header, 2 even footer, 3 primary footer,
     * 4 first-page header, 5 first-page footer) gets the group's text, and the end of the group
     * takes the cursor back. The group is skipped when the cursor is not at an empty body paragraph
     * (text already in it, inside a table, or inside another header), since the cursor could not
     * be put back at the same place.
     */
    private void openHeaderFooter(int kind) {
        flushText();
        StyledBox paragraph = this.builder.getCursorParagraph();
        if (this.storyReturn != null || this.tableOpen || paragraph == null || paragraph.hasChildNodes()) {
            skipGroup();
            return;
        }
        FieldResult section = this.builder.getCursorSection();
        ContentBlock story = section.getHeadersFooters().findById(kind);
        if (story == null) {
            story = (ContentBlock) section.appendChild(new ContentBlock(this.document, kind));
        } else {
            // A later group for the same kind replaces the earlier text.
            story.removeAllChildren();
        }
        if (story.getFirstParagraph() == null) {
            story.appendChild(new StyledBox(this.document));
        }
        this.storyReturn = paragraph;
        this.bodyParagraphProps = new LinkedHashMap<Integer, Object>(this.paragraphProps);
        this.bodyInTable = this.inTable;
        this.bodyEndedByPar = this.endedByPar;
        this.endedByPar = false;
        this.paragraphProps.clear();
        this.inTable = false;
        this.state.storyGroup = true;
        this.builder.insertParagraphAt(story.getFirstParagraph(), 0);
    }

    /**
     * Ends a header or footer: its last paragraph gets its formatting and the cursor goes back to
     * the body paragraph it left, with the body's paragraph state.
     */
    private void closeHeaderFooter() {
        if (this.tableOpen) {
            closeTable();
        }
        applyParagraphState();
        StyledBox last = this.builder.getCursorParagraph();
        boolean trailing = this.endedByPar;
        this.builder.insertParagraphAt(this.storyReturn, 0);
        if (trailing && last != null && !last.hasChildNodes() && last.getPreviousSibling() != null
                && last.getPreviousSibling().getNodeType() == 8) {
            last.remove();
        }
        this.paragraphProps = this.bodyParagraphProps;
        this.inTable = this.bodyInTable;
        this.endedByPar = this.bodyEndedByPar;
        this.storyReturn = null;
        this.bodyParagraphProps = null;
    }

    /**
     * \cell: the last paragraph of the cell gets its formatting; an empty cell is still made.
     */
    private void endCell() {
        if (!this.cellOpen) {
            openCell();
        }
        applyParagraphState();
        this.cellOpen = false;
        this.cellIndex++;
    }

    /**
     * \row: ends the row; the next cell starts a new row of the same table.
     */
    private void endRow() {
        if (this.cellOpen) {
            applyParagraphState();
            this.cellOpen = false;
        }
        if (this.rowOpen) {
            this.builder.endTableRow();
            this.rowOpen = false;
        }
        this.cellIndex = 0;
    }

    /**
     * Ends the table; the cursor goes to the paragraph after it.
     */
    private void closeTable() {
        if (this.cellOpen) {
            applyParagraphState();
        }
        this.builder.endTable();
        this.tableOpen = false;
        this.rowOpen = false;
        this.cellOpen = false;
        this.cellIndex = 0;
    }

    /**
     * The underline kind of an underline word, as RtfFormat names the kinds for the writer; -1
     * when the word is no underline word.
     */
    private static int underlineCode(String word) {
        String controlWord = "\\" + word;
        for (int code = 1; code < 64; code++) {
            if (controlWord.equals(RtfFormat.toAlignName(code)))
                return code;
        }
        return -1;
    }

    /**
     * Sets the four font slots of the current format to the font of the table entry, as
     * CharacterProperties.setFontName does. The entry's charset sets the code page of its \'hh
     * bytes.
     */
    private void applyFont(int index) {
        this.state.fontIndex = index;
        String name = this.fontNames.get(index);
        if (name != null && name.length() > 0) {
            FontRef font = FontRef.ofFontName(name);
            this.state.format.setValue2(230, font);
            this.state.format.setValue2(235, font);
            this.state.format.setValue2(240, font);
            this.state.format.setValue2(270, font);
        }
    }

    /**
     * Paragraph borders: \brdrt, \brdrl, \brdrb, \brdrr and \brdrbtw start a side (the keys
     * RtfParagraphPropsWriter writes them from), \box all four; the style word (as BorderStyleWords
     * names the styles), \brdrw (twips) and \brdrcf that follow describe it. \clbrdrt, \clbrdrl, \clbrdrb
     * and \clbrdrr go to the cell being defined; borders of rows, runs and pages are not kept.
     */
    private void applyBorderWord(String word, int parameter) {
        int side;
        switch (word) {
            case "brdrt":
                side = 1350;
                break;
            case "brdrl":
                side = 1360;
                break;
            case "brdrb":
                side = 1370;
                break;
            case "brdrr":
                side = 1380;
                break;
            case "brdrbtw":
                side = 1390;
                break;
            case "box":
                side = -1;
                break;
            case "clbrdrt":
            case "clbrdrl":
            case "clbrdrb":
            case "clbrdrr":
                // A cell border of the row definition (3110 top, 3120 left, 3130 bottom, 3140 right).
                LineFormat cellBorder = new LineFormat();
                cellBorder.setStyle(1);
                cellBorder.setWidth(0.5d);
                this.cellDefinition.put(cellBorderKey(word), cellBorder);
                this.currentBorder = cellBorder;
                return;
            case "brdrw":
                if (this.currentBorder != null && parameter > 0)
                    this.currentBorder.setWidth(parameter / 20.0d);
                return;
            case "brdrcf":
                if (this.currentBorder != null) {
                    Color2 color = colorAt(parameter);
                    if (color != null)
                        this.currentBorder.setColor(color);
                }
                return;
            default:
                if (word.startsWith("brdr") && this.currentBorder != null) {
                    int style = borderStyle("\\" + word);
                    if (style >= 0)
                        this.currentBorder.setStyle(style);
                } else if (!word.startsWith("brdr")) {
                    // A border of a cell, row, run or page: its description is not kept.
                    this.currentBorder = null;
                }
                return;
        }
        LineFormat border = new LineFormat();
        border.setStyle(1);
        border.setWidth(0.5d);
        if (side < 0) {
            for (int key = 1350; key <= 1380; key += 10)
                this.paragraphProps.put(key, border);
        } else {
            this.paragraphProps.put(side, border);
        }
        this.currentBorder = border;
    }

    private static int cellBorderKey(String word) {
        switch (word) {
            case "clbrdrt":
                return 3110;
            case "clbrdrl":
                return 3120;
            case "clbrdrb":
                return 3130;
            default:
                return 3140;
        }
    }

    /**
     * The border style code of a style word, as BorderStyleWords names the codes; -1 for a word
     * that names no style (\brdrw, \brdrcf and the like are handled before).
     */
    private static int borderStyle(String controlWord) {
        for (int style = 0; style < 28; style++) {
            if (style != 4 && controlWord.equals(BorderStyleWords.getControlWord(style)))
                return style;
        }
        return -1;
    }

    /**
     * A clear shading (texture 0) filled with the colour table entry, as \chcbpat and \cbpat give a
     * background colour; null for the automatic colour.
     */
    private BorderDescriptor backgroundShading(int colorIndex) {
        Color2 color = colorAt(colorIndex);
        if (color == null) {
            return null;
        }
        BorderDescriptor shading = new BorderDescriptor();
        shading.setTexture(0);
        shading.setBackgroundColor(color);
        return shading;
    }

    private Color2 colorAt(int index) {
        if (index <= 0 || index >= this.colors.size())
            return null;
        return this.colors.get(index);
    }

    private void applyFontTableWord(String word, int parameter) {
        switch (word) {
            case "f":
                // An entry that ended without ';' is stored when the next one starts.
                finishFontEntry();
                this.state.fontIndex = parameter;
                break;
            case "fcharset":
                this.entryCharset = parameter;
                break;
            case "u":
                if (parameter != Integer.MIN_VALUE) {
                    decodeEntryBytes(charsetCodePage(this.entryCharset));
                    this.entryName.append((char) (parameter < 0 ? parameter + 65536 : parameter));
                    skipFallback(this.state.unicodeSkip);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A word inside a \footnote group. The note keeps its text only: \par and \line become a
     * space, the character words (which change only the group) and the words that add characters
     * are read as usual (true), and the paragraph, table, section and field words, which would
     * change the body, are ignored; field instructions, pictures and bookmarks are skipped whole.
     */
    private boolean applyNoteWord(String word) {
        switch (word) {
            case "par":
            case "line":
                addChar(' ');
                return false;
            case "ftnalt":
                this.noteEndnote = true;
                return false;
            case "fldinst":
            case "pict":
            case "bkmkstart":
            case "bkmkend":
                skipGroup();
                return false;
            case "u":
            case "uc":
            case "upr":
            case "ud":
            case "f":
                return true;
            default:
                return specialWords.indexOf(word) >= 0 || characterWords.indexOf(word) >= 0;
        }
    }

    /**
     * The end of a \footnote group: the note goes in at the cursor with its text (numbered
     * automatically, as the \chftn of the body marks it), and the body paragraph state is put
     * back.
     */
    private void finishNote() {
        String text = this.noteText.toString().trim();
        this.noteText = null;
        this.paragraphProps = this.noteBodyProps;
        this.noteBodyProps = null;
        prepareInsert();
        this.builder.setCursorFormat(this.state.format, true);
        try {
            this.builder.addFormTextField(this.noteEndnote ? 1 : 0, text, "");
            this.insertedContent++;
        } catch (RuntimeException e) {
            warn("An RTF footnote could not be created: " + e.getMessage());
        }
    }

    /**
     * The end of a \bkmkstart or \bkmkend group: the bookmark start or end goes in at the cursor.
     */
    private void insertBookmarkMark(boolean start) {
        String name = this.bookmarkName.toString().trim();
        this.bookmarkName.setLength(0);
        if (name.length() == 0)
            return;
        prepareInsert();
        try {
            if (start)
                this.builder.insertBookmarkStart(name);
            else
                this.builder.insertBookmark(name);
        } catch (RuntimeException e) {
            warn("An RTF bookmark could not be created: " + e.getMessage());
        }
    }

    /**
     * Ends a style sheet entry (at its ';' or at the end of its group): a paragraph style keeps its
     * name under its \s number.
     */
    private void finishStyleEntry() {
        decodeEntryBytes(0);
        String name = this.entryName.toString().trim();
        if (this.entryStyle >= 0 && name.length() > 0)
            this.styleNames.put(this.entryStyle, name);
        this.entryName.setLength(0);
        this.entryStyle = 0;
    }

    /**
     * \s: the paragraph takes the style the style sheet names with that number, when the document
     * has (or the built-in sets give) a paragraph style of that name. Word writes built-in names in
     * lower case ("heading 1"), so the name with a capital first letter is tried as well. The
     * formatting words that follow \s still apply directly.
     */
    private void applyParagraphStyle(int number) {
        String name = this.styleNames.get(number);
        if (name == null)
            return;
        StyleCollection styles = this.document.getStyleCollection();
        ElementNode style;
        try {
            style = styles.getByName(name);
            if (style == null && Character.isLowerCase(name.charAt(0)))
                style = styles.getByName(Character.toUpperCase(name.charAt(0)) + name.substring(1));
        } catch (RuntimeException e) {
            // The built-in style sets could not be read; the paragraph keeps its direct formatting.
            warn("The RTF paragraph style '" + name + "' could not be found: " + e.getMessage());
            this.styleNames.remove(number);
            return;
        }
        if (style != null && style.getStyleType() == 1)
            this.paragraphProps.put(1000, style.getStyleId());
    }

    private void finishFontEntry() {
        decodeEntryBytes(charsetCodePage(this.entryCharset));
        String name = this.entryName.toString().trim();
        if (this.state.fontIndex >= 0 && name.length() > 0) {
            this.fontNames.put(this.state.fontIndex, name);
            if (this.entryCharset >= 0)
                this.fontCodePages.put(this.state.fontIndex, charsetCodePage(this.entryCharset));
            if (this.entryCharset == 2)
                this.symbolFonts.add(this.state.fontIndex);
        }
        this.entryName.setLength(0);
        this.entryCharset = -1;
    }

    /**
     * The Windows code page of an RTF \fcharset value; 0 when the charset names none (the symbol
     * charset, or the document code page).
     */
    private static int charsetCodePage(int charset) {
        switch (charset) {
            case 0:
                return 1252;
            case 77:
                return 10000;
            case 128:
                return 932;
            case 129:
                return 949;
            case 130:
                return 1361;
            case 134:
                return 936;
            case 136:
                return 950;
            case 161:
                return 1253;
            case 162:
                return 1254;
            case 163:
                return 1258;
            case 177:
                return 1255;
            case 178:
                return 1256;
            case 186:
                return 1257;
            case 204:
                return 1251;
            case 222:
                return 874;
            case 238:
                return 1250;
            case 254:
                return 437;
            case 255:
                return 850;
            default:
                return 0;
        }
    }

    private void applyColorTableWord(String word, int parameter) {
        int value = parameter == Integer.MIN_VALUE ? 0 : Math.max(0, Math.min(255, parameter));
        switch (word) {
            case "red":
                this.red = value;
                break;
            case "green":
                this.green = value;
                break;
            case "blue":
                this.blue = value;
                break;
            default:
                break;
        }
    }

    private void applyPictureWord(String word, int parameter) {
        GroupState picture = this.state;
        switch (word) {
            case "pngblip":
                picture.pictureType = "png";
                break;
            case "jpegblip":
                picture.pictureType = "jpeg";
                break;
            case "emfblip":
                picture.pictureType = "emf";
                break;
            case "dibitmap":
                picture.pictureType = "dib";
                break;
            case "wmetafile":
                picture.pictureType = "wmf";
                break;
            case "picw":
                picture.pictureExtentX = parameter;
                break;
            case "pich":
                picture.pictureExtentY = parameter;
                break;
            case "picwgoal":
                picture.pictureWidth = parameter;
                break;
            case "pichgoal":
                picture.pictureHeight = parameter;
                break;
            case "picscalex":
                picture.pictureScaleX = parameter;
                break;
            case "picscaley":
                picture.pictureScaleY = parameter;
                break;
            case "bin":
                if (parameter > 0) {
                    int count = Math.min(parameter, this.data.length - this.position);
                    picture.pictureData.write(this.data, this.position, count);
                    this.position += count;
                }
                break;
            default:
                break;
        }
    }

    /**
     * PNG, JPEG and EMF pictures are inserted as they are, a device-independent bitmap as a BMP
     * file and a Windows metafile with a placeable header; device-dependent bitmaps are left out. The
     * size goal is in twips and the scale in percent; without a goal the picture keeps its own size.
     */
    private void insertPicture(GroupState picture) {
        if (picture.pictureType == null || picture.pictureData == null || picture.pictureData.size() == 0)
            return;
        byte[] bytes = picture.pictureData.toByteArray();
        if ("dib".equals(picture.pictureType)) {
            bytes = toBmpFile(bytes);
            if (bytes == null)
                return;
        } else if ("wmf".equals(picture.pictureType)) {
            bytes = toPlaceableMetafile(bytes, picture.pictureExtentX, picture.pictureExtentY);
            if (bytes == null)
                return;
        }
        double width = -1;
        double height = -1;
        if (picture.pictureWidth > 0 && picture.pictureHeight > 0) {
            width = picture.pictureWidth / 20.0d * (picture.pictureScaleX > 0 ? picture.pictureScaleX : 100) / 100.0d;
            height = picture.pictureHeight / 20.0d * (picture.pictureScaleY > 0 ? picture.pictureScaleY : 100) / 100.0d;
        }
        prepareInsert();
        this.builder.setCursorFormat(this.state.format, true);
        try {
            this.builder.insertImage(bytes, width, height);
            this.insertedContent++;
        } catch (RuntimeException e) {
            // A picture whose data cannot be read is left out; the rest of the document still loads.
            warn("An RTF picture could not be read and was skipped: " + e.getMessage());
        }
    }

    /**
     * Puts the 14-byte BITMAPFILEHEADER in front of a packed DIB. The pixels start after the info
     * header, the three BI_BITFIELDS masks of a 40-byte header and the color table (biClrUsed
     * entries, or 2^bitCount for up to 8 bits). Null when the data is too short to be a DIB.
     */
    static byte[] toBmpFile(byte[] dib) {
        if (dib.length < 40)
            return null;
        int headerSize = readInt32(dib, 0);
        if (headerSize < 12 || headerSize > dib.length)
            return null;
        int colorTableSize = 0;
        if (headerSize >= 40) {
            int bitCount = (dib[14] & 0xFF) | ((dib[15] & 0xFF) << 8);
            int compression = readInt32(dib, 16);
            int colorsUsed = readInt32(dib, 32);
            int colors = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
            colorTableSize = colors * 4;
            if (headerSize == 40 && compression == 3) {
                colorTableSize += 12;
            }
        }
        int offset = 14 + headerSize + colorTableSize;
        int fileSize = 14 + dib.length;
        byte[] bmp = new byte[fileSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        writeInt32(bmp, 2, fileSize);
        writeInt32(bmp, 10, offset);
        System.arraycopy(dib, 0, bmp, 14, dib.length);
        return bmp;
    }

    /**
     * Puts the 22-byte placeable header (key 0x9AC6CDD7, the bounding box and 2540 units per inch,
     * the checksum of its first ten words) in front of the metafile an RTF \wmetafile holds, whose
     * extent \picw and \pich give in 0.01 mm. Null without an extent.
     */
    static byte[] toPlaceableMetafile(byte[] metafile, int width, int height) {
        if (width <= 0 || height <= 0 || width > 0xFFFF || height > 0xFFFF) {
            return null;
        }
        byte[] file = new byte[22 + metafile.length];
        writeInt32(file, 0, 0x9AC6CDD7);
        // hmf 0 and left/top 0 stay zero; right and bottom are the extent.
        file[10] = (byte) width;
        file[11] = (byte) (width >> 8);
        file[12] = (byte) height;
        file[13] = (byte) (height >> 8);
        file[14] = (byte) 2540;
        file[15] = (byte) (2540 >> 8);
        int checksum = 0;
        for (int i = 0; i < 20; i += 2) {
            checksum ^= (file[i] & 0xFF) | ((file[i + 1] & 0xFF) << 8);
        }
        file[20] = (byte) checksum;
        file[21] = (byte) (checksum >> 8);
        System.arraycopy(metafile, 0, file, 22, metafile.length);
        return file;
    }

    private static int readInt32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }

    private static void writeInt32(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    /**
     * A byte of text: part of a font name or color entry in the tables, a hex digit of a picture,
     * or text of the body.
     */
    private void addByte(int value) {
        switch (this.state.destination) {
            case DEST_FONT_TABLE:
                if (value == ';')
                    finishFontEntry();
                else
                    this.entryBytes.write(value);
                break;
            case DEST_STYLESHEET:
                if (value == ';')
                    finishStyleEntry();
                else
                    this.entryBytes.write(value);
                break;
            case DEST_BOOKMARK_START:
            case DEST_BOOKMARK_END:
                this.bookmarkName.append((char) value);
                break;
            case DEST_COLOR_TABLE:
                if (value == ';') {
                    // An entry with no components is the automatic color.
                    this.colors.add(this.red < 0 && this.green < 0 && this.blue < 0 ? null
                            : new Color2(Math.max(0, this.red), Math.max(0, this.green), Math.max(0, this.blue)));
                    this.red = -1;
                    this.green = -1;
                    this.blue = -1;
                }
                break;
            case DEST_PICTURE:
                addPictureDigit(value);
                break;
            case DEST_FIELD_INSTRUCTION:
                this.state.field.instruction.append((char) value);
                break;
            default:
                this.pendingBytes.write(value);
                break;
        }
    }

    private void addPictureDigit(int value) {
        int digit = Character.digit((char) value, 16);
        if (digit < 0)
            return;
        if (this.pictureNibble < 0) {
            this.pictureNibble = digit;
        } else {
            this.state.pictureData.write(this.pictureNibble * 16 + digit);
            this.pictureNibble = -1;
        }
    }

    private void addChar(char value) {
        if (this.state.destination == DEST_FONT_TABLE || this.state.destination == DEST_STYLESHEET) {
            decodeEntryBytes(this.state.destination == DEST_FONT_TABLE ? charsetCodePage(this.entryCharset) : 0);
            this.entryName.append(value);
            return;
        }
        if (this.state.destination == DEST_BOOKMARK_START || this.state.destination == DEST_BOOKMARK_END) {
            this.bookmarkName.append(value);
            return;
        }
        if (this.state.destination == DEST_FIELD_INSTRUCTION) {
            this.state.field.instruction.append(value);
            return;
        }
        if (this.state.destination != DEST_TEXT && this.state.destination != DEST_FIELD_RESULT
                && this.state.destination != DEST_FOOTNOTE)
            return;
        decodePendingBytes();
        this.pendingText.append(value);
    }

    /**
     * Bytes are decoded with the code page of the current font's charset, or the document code
     * page when the font names none; the bytes of a symbol font become U+F000 + byte.
     */
    private void decodePendingBytes() {
        if (this.pendingBytes.size() == 0)
            return;
        if (this.symbolFonts.contains(this.state.fontIndex)) {
            // A symbol font's byte goes to the private use area (U+F000 + byte), where TextRun2 and
            // the writers look for symbol characters, as Word reads \'b7 in Symbol.
            for (byte b : this.pendingBytes.toByteArray())
                this.pendingText.append((char) (0xF000 + (b & 0xFF)));
            this.pendingBytes.reset();
            return;
        }
        Integer fontCodePage = this.fontCodePages.get(this.state.fontIndex);
        int page = fontCodePage != null && fontCodePage.intValue() > 0 ? fontCodePage.intValue() : this.codePage;
        TextEncoding encoding = TextEncoding.forCodePage(page);
        this.pendingText.append(encoding.decodeBytes(this.pendingBytes.toByteArray()));
        this.pendingBytes.reset();
    }

    /**
     * Decodes the bytes of a font or style entry name with the given code page, or the document
     * code page when it is 0.
     */
    private void decodeEntryBytes(int page) {
        if (this.entryBytes.size() == 0)
            return;
        TextEncoding encoding = TextEncoding.forCodePage(page > 0 ? page : this.codePage);
        this.entryName.append(encoding.decodeBytes(this.entryBytes.toByteArray()));
        this.entryBytes.reset();
    }

    /**
     * Reads the target of a HYPERLINK instruction: the quoted (or bare) address, and the \l
     * switch that names a bookmark in the document. False for any other field.
     */
    private static boolean parseHyperlink(FieldState field) {
        String instruction = field.instruction.toString().trim();
        if (!instruction.regionMatches(true, 0, "HYPERLINK", 0, 9)) {
            return false;
        }
        ArrayList<String> arguments = new ArrayList<String>();
        int i = 9;
        while (i < instruction.length()) {
            char ch = instruction.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '"') {
                int end = instruction.indexOf('"', i + 1);
                if (end < 0)
                    end = instruction.length();
                arguments.add(instruction.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < instruction.length() && !Character.isWhitespace(instruction.charAt(end)))
                    end++;
                arguments.add(instruction.substring(i, end));
                i = end;
            }
        }
        String address = null;
        String location = null;
        for (int k = 0; k < arguments.size(); k++) {
            String argument = arguments.get(k);
            if (argument.startsWith("\\") && argument.length() == 2) {
                // \l names a bookmark, \t the target frame and \o the screen tip.
                char name = Character.toLowerCase(argument.charAt(1));
                if (name == 'l' && k + 1 < arguments.size()) {
                    location = arguments.get(++k);
                } else if (name == 't' && k + 1 < arguments.size()) {
                    field.target = arguments.get(++k);
                } else if (name == 'o' && k + 1 < arguments.size()) {
                    field.tooltip = arguments.get(++k);
                }
            } else if (address == null) {
                // Backslashes in a field argument are escaped.
                address = argument.replace("\\\\", "\\");
            }
        }
        if (address == null && location == null) {
            return false;
        }
        if (address == null) {
            field.address = location;
            field.bookmark = true;
        } else {
            field.address = location != null ? address + "#" + location : address;
            field.bookmark = false;
        }
        return true;
    }

    /**
     * Inserts the link of a HYPERLINK field whose group has ended, with the text of its result.
     */
    private void finishField(FieldState field) {
        if (field.open) {
            prepareInsert();
            this.builder.setCursorFormat(this.state.format, true);
            this.builder.createFieldSpec(field.type, true);
            return;
        }
        if (field.address == null) {
            if (this.insertedContent == field.contentMark) {
                insertLinkedPicture(field);
            }
            return;
        }
        if (field.result.length() == 0) {
            return;
        }
        prepareInsert();
        this.builder.setCursorFormat(field.resultFormat != null ? field.resultFormat : this.state.format, true);
        try {
            this.builder.insertHyperlink(field.result.toString(), field.address, field.bookmark, field.target, field.tooltip);
        } catch (RuntimeException e) {
            // The link text is kept as plain text when the link cannot be made.
            warn("An RTF hyperlink could not be created: " + e.getMessage());
            this.builder.insertText(field.result.toString());
        }
    }

    /**
     * At the \fldrslt of a field Flags.codeOf knows (PAGE, NUMPAGES, DATE, REF, TOC, ...): the field
     * start, its code and the separator go in as DocumentBuilder.insertHyperlink builds them, without
     * updating the field, so the result that follows is the one the file stores, with its
     * formatting. Unknown fields and INCLUDEPICTURE keep their result as plain content.
     */
    private void openStoredField(FieldState field) {
        int type = Flags.codeOf(field.instruction.toString());
        if (type <= 1 || type == 67 || type == 88) {
            return;
        }
        prepareInsert();
        this.builder.setCursorFormat(this.state.format, true);
        try {
            this.builder.createPrefixedField(type);
            this.builder.createField(field.instruction.toString());
            this.builder.createFieldData(type);
        } catch (RuntimeException e) {
            warn("An RTF field could not be created, its result is kept as text: " + e.getMessage());
            return;
        }
        field.open = true;
        field.type = type;
    }

    private void insertPageField() {
        prepareInsert();
        this.builder.setCursorFormat(this.state.format, true);
        try {
            this.builder.createPrefixedField(33);
            this.builder.createField(" PAGE ");
            this.builder.createFieldData(33);
            this.builder.insertText("1");
            this.builder.createFieldSpec(33, true);
            this.insertedContent++;
        } catch (RuntimeException e) {
            warn("An RTF page number could not be created: " + e.getMessage());
        }
    }

    /**
     * An INCLUDEPICTURE field whose result holds nothing: a 1x1 picture linked to the file the
     * instruction names, as the XML readers make one (FieldProcessor.buildFieldResult). Nothing is
     * made when the load options leave such fields alone.
     */
    private void insertLinkedPicture(FieldState field) {
        if (this.options != null && this.options.isSkippingEmbedded()) {
            return;
        }
        String source = parseIncludePicture(field.instruction.toString());
        if (source == null) {
            return;
        }
        prepareInsert();
        ChartPart shape = new ChartPart(this.document, 75);
        shape.setWidth(1.0d);
        shape.setHeight(1.0d);
        shape.setWrapType(0);
        shape.getImageData().setAltText(source);
        try {
            this.builder.insertNode(shape);
            this.insertedContent++;
        } catch (RuntimeException e) {
            warn("An RTF linked picture could not be created: " + e.getMessage());
        }
    }

    /**
     * The file name of an INCLUDEPICTURE instruction (its first argument that is not a switch;
     * \c and \* take a value, \d and the other switches none), or null for any other field.
     */
    private static String parseIncludePicture(String instruction) {
        instruction = instruction.trim();
        if (!instruction.regionMatches(true, 0, "INCLUDEPICTURE", 0, 14)
                || (instruction.length() > 14 && !Character.isWhitespace(instruction.charAt(14)) && instruction.charAt(14) != '"')) {
            return null;
        }
        int i = 14;
        boolean skipValue = false;
        while (i < instruction.length()) {
            char ch = instruction.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
                continue;
            }
            String argument;
            int end;
            if (ch == '"') {
                end = instruction.indexOf('"', i + 1);
                if (end < 0)
                    end = instruction.length();
                argument = instruction.substring(i + 1, end);
                end++;
            } else {
                end = i;
                while (end < instruction.length() && !Character.isWhitespace(instruction.charAt(end)))
                    end++;
                argument = instruction.substring(i, end);
            }
            i = end;
            if (skipValue) {
                skipValue = false;
            } else if (ch == '\\' && argument.length() == 2) {
                char name = Character.toLowerCase(argument.charAt(1));
                skipValue = name == 'c' || name == '*';
            } else if (argument.length() > 0) {
                // Backslashes in a field argument are escaped.
                return argument.replace("\\\\", "\\");
            }
        }
        return null;
    }

    /**
     * Reports a possible loss of content to the warning callback of the load, if there is one.
     */
    private void warn(String message) {
        EventHandler handler = this.options != null ? this.options.getSource() : null;
        DiagnosticLog.logMessage(handler != null ? handler : this.document.getExporterValue(), 65536, 12, message);
    }

    /**
     * Gives the text read so far to the builder, in the current group's character format.
     */
    private void flushText() {
        if (this.state != null && this.state.destination == DEST_FIELD_RESULT) {
            // The text of a link is kept until the field ends; the link takes the format of its
            // first text.
            decodePendingBytes();
            if (this.pendingText.length() > 0 && this.state.field.resultFormat == null) {
                this.state.field.resultFormat = (RunSource) this.state.format.copyResolved();
            }
            this.state.field.result.append(this.pendingText);
            this.pendingText.setLength(0);
            return;
        }
        if (this.state != null && this.state.destination == DEST_FOOTNOTE) {
            decodePendingBytes();
            this.noteText.append(this.pendingText);
            this.pendingText.setLength(0);
            return;
        }
        if (this.state == null || this.state.destination != DEST_TEXT) {
            this.pendingBytes.reset();
            return;
        }
        decodePendingBytes();
        if (this.pendingText.length() == 0)
            return;
        prepareInsert();
        this.builder.setCursorFormat(this.state.format, true);
        this.builder.insertText(this.pendingText.toString());
        this.pendingText.setLength(0);
        this.insertedContent++;
    }
}
