package app.layout2;

import app.core.ByteSink2;
import app.core.CodePageTables2;

import java.util.ArrayDeque;

/**
 * Drives the RTF reader classes of this package over one document. RtfSymbolParser turns the bytes
 * into tokens; each group gets a level on DocumentModel's group stack, named after its first
 * control word when RtfKeywords knows it; the level's story (a DestinationState) receives the
 * tokens: onElement for the first token of a group, onStart for a control word, onEnd for text,
 * flushPending at the group end and onFinish when the group had opened a story of its own.
 * <p>
 * The driver also does the parts of RTF that belong to no story: a "{\*\word" group whose word is
 * unknown is skipped whole (code 269, SkippedDestination); text is decoded with the code page of
 * the font in force (\fN is tracked per group and looked up in the font table, else the
 * document's code page); the outermost group closes the last section (handleChunkEnd(true))
 * while its section properties are still on the stack; at the end the fields and the document
 * are finished.
 */
final class RtfDocumentReader implements StreamSource {
    /**
     * The code RtfKeywords gives the fallbacks a reader skips; unknown "{\*\word" groups get it too.
     */
    private static final int SKIPPED = 269;

    private final ByteSink2 input;
    private final LoadOptions loadOptions;
    private final Document document;
    private DocumentModel model;
    private RtfSymbolParser parser;
    /**
     * One entry per open group: whether that group opened a story of its own.
     */
    private final ArrayDeque<Boolean> ownStory = new ArrayDeque<Boolean>();
    /**
     * The \fN in force outside each open group.
     */
    private final ArrayDeque<Integer> outerFonts = new ArrayDeque<Integer>();
    private int font = -1;
    /**
     * A "{" was read and its group is not on the stack yet (its first token decides its name).
     */
    private boolean groupPending;
    /**
     * The pending group started with "\*".
     */
    private boolean optionalGroup;

    /**
     * @param input the RTF bytes
     * @param loadOptions the load options, or null for the defaults
     * @param document the document to fill
     */
    RtfDocumentReader(ByteSink2 input, LoadOptions loadOptions, Document document) {
        this.input = input;
        this.loadOptions = loadOptions;
        this.document = document;
    }

    /**
     * The reader's state once read has started, for the caller that needs the warnings or tables
     * it collected; null before.
     */
    DocumentModel getModel() {
        return this.model;
    }

    /**
     * The whole document is read by reset, as with the other single-pass readers.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * There is no further stream to hand out: always null.
     */
    @Override
    public ByteSink2 readNext() {
        return null;
    }

    /**
     * Reads the document (see read).
     */
    @Override
    public void reset() {
        read();
    }

    /**
     * Reads all tokens from the input's current position, then finishes the fields and the
     * document. The reader state is built here, so it sees the document as it is at this point.
     */
    void read() {
        this.model = new DocumentModel(this.input, this.loadOptions, this.document);
        this.parser = new RtfSymbolParser(this.input);
        this.ownStory.clear();
        this.outerFonts.clear();
        this.font = -1;
        this.groupPending = false;
        this.optionalGroup = false;
        CssTokenBuffer token = this.parser.getTokenState();
        while (true) {
            this.parser.setCodePage(currentCodePage());
            if (!this.parser.nextToken()) {
                break;
            }
            int type = token.getType();
            if (type == RtfParserBase.GROUP_START) {
                // "{{": the outer group has no name of its own.
                if (this.groupPending) {
                    openGroup(null, token);
                }
                this.outerFonts.push(this.font);
                this.groupPending = true;
                this.optionalGroup = false;
                continue;
            }
            if (type == RtfParserBase.CONTROL_WORD && "\\f".equals(token.getStringValue()) && token.getTokenLength() > 0) {
                this.font = token.parseNumber();
            }
            if (this.groupPending) {
                if (type == RtfParserBase.CONTROL_WORD && "\\*".equals(token.getStringValue()) && !this.optionalGroup) {
                    this.optionalGroup = true;
                    continue;
                }
                IndexedName2 name = type == RtfParserBase.CONTROL_WORD ? RtfKeywords.lookup(token.getStringValue()) : null;
                if (name == null && this.optionalGroup && type == RtfParserBase.CONTROL_WORD) {
                    name = new IndexedName2(token.getStringValue(), SKIPPED);
                }
                openGroup(name, token);
                if (name != null) {
                    // The destination word itself is not passed on as a control word.
                    continue;
                }
            }
            if (type == RtfParserBase.GROUP_END) {
                closeGroup();
                if (this.ownStory.isEmpty()) {
                    // The \rtf group is closed: what follows it is not part of the document.
                    break;
                }
                continue;
            }
            DestinationState story = this.model.getStateStack().peek().getStory();
            if (story == null) {
                continue;
            }
            if (type == RtfParserBase.CONTROL_WORD) {
                story.onStart(token);
            } else if (type == RtfParserBase.TEXT) {
                story.onEnd(token);
            }
        }
        this.model.getStateMachine().finishFields();
        this.model.getStateMachine().finishDocument();
        joinRuns();
    }

    /**
     * The reader makes a run per word and per space; neighbouring plain runs with equal
     * formatting are joined into one, as Word keeps them.
     */
    private void joinRuns() {
        java.util.ArrayList<StyledBox> paragraphs = new java.util.ArrayList<StyledBox>();
        for (Object node : this.document.getChildNodes(8, true)) {
            paragraphs.add((StyledBox) node);
        }
        for (StyledBox paragraph : paragraphs) {
            Node2 node = paragraph.getFirstChild();
            while (node != null) {
                Node2 next = node.getNextSibling();
                if (next != null && node.getClass() == TextRun2.class && next.getClass() == TextRun2.class
                        && ((TextRun2) node).getRunPr().equalsSet(((TextRun2) next).getRunPr())) {
                    ((TextRun2) node).setText(((TextRun2) node).getText() + ((TextRun2) next).getText());
                    next.remove();
                    continue;
                }
                node = next;
            }
        }
    }

    private void openGroup(IndexedName2 name, CssTokenBuffer token) {
        this.groupPending = false;
        this.optionalGroup = false;
        ConversionState state = this.model.getStateStack().push(name);
        boolean fresh = state.isNewContext();
        this.ownStory.push(fresh);
        if (state.getStory() != null) {
            if (fresh) {
                state.getStory().onPrepare();
            }
            state.getStory().onElement(token);
        }
    }

    private void closeGroup() {
        if (this.ownStory.isEmpty()) {
            // A "}" without its "{" is ignored.
            return;
        }
        ConversionState state = this.model.getStateStack().peek();
        boolean fresh = this.ownStory.pop();
        if (state.getStory() != null) {
            state.getStory().flushPending();
            if (fresh) {
                state.getStory().onFinish();
            }
        }
        if (this.ownStory.isEmpty()) {
            // The \rtf group ends: its section properties are still on the stack.
            this.model.getStateMachine().handleChunkEnd(true);
        }
        this.model.getStateStack().pop();
        if (!this.outerFonts.isEmpty()) {
            this.font = this.outerFonts.pop();
        }
    }

    /**
     * The code page of the font in force when it has a charset, else the document's.
     */
    private int currentCodePage() {
        int charset = this.font >= 0 ? this.model.getFontCharsets().getCharset(this.font) : -1;
        return charset >= 0 ? CodePageTables2.codePageOrDefault(charset, this.model.getCodePage()) : this.model.getCodePage();
    }
}
