package app.layout2;

import java.util.ArrayList;

import app.core.StringIndexMap2;

/**
 * Reads a run (w:r) and the run-level elements of a paragraph: text, tabs, breaks, symbols, field
 * characters, simple fields, note and comment references and pictures. The DOCX and WordML readers
 * share it; the subclass supplies how notes and comments are found, the table reader and any extra
 * keywords.
 */
abstract class ElementHandlerBase
{
    /**
     * The switch in tryReadElement relies on these positions: 0 t, 1 instrText and so on.
     */
    private static final StringIndexMap2 runElementNames = new StringIndexMap2("t", "instrText", "delText",
            "delInstrText", "tab", "br", "cr", "noBreakHyphen", "softHyphen", "sym", "fldChar", "fldSimple",
            "footnoteReference", "footnote", "endnoteReference", "endnote", "commentReference", "annotation",
            "pict", "object", "tbl", "hlink", "hyperlink", "lastRenderedPageBreak", "footnoteRef", "endnoteRef",
            "rPr");

    private ElementVisitor2 blockHandler;
    private NodeVisitor3 runPropertiesReader;
    private AbstractMatcher paragraphReader;
    private FieldProcessor fieldProcessor;
    private FieldResultInserter simpleFieldReader;
    private ElementProcessor hyperlinkReader;
    private VmlShapeParser shapeParser;

    protected ElementHandlerBase(ElementVisitor2 blockHandler, NodeVisitor3 runPropertiesReader,
            AbstractMatcher paragraphReader, FieldProcessor fieldProcessor, FieldResultInserter simpleFieldReader,
            ElementProcessor hyperlinkReader, VmlShapeParser shapeParser)
    {
        this.blockHandler = blockHandler;
        this.runPropertiesReader = runPropertiesReader;
        this.paragraphReader = paragraphReader;
        this.fieldProcessor = fieldProcessor;
        this.simpleFieldReader = simpleFieldReader;
        this.hyperlinkReader = hyperlinkReader;
        this.shapeParser = shapeParser;
    }

    /**
     * Creates the note (footnote or endnote) a reference points at. noteId is the reference's id,
     * noteType 0 for a footnote and 1 for an endnote.
     */
    protected abstract Footnote createMetrics(ScoreLayoutBase reader, int noteId, int noteType, RunSource run);

    /**
     * Reads an element this class does not know. Returns false when the subclass does not know it
     * either.
     */
    protected abstract boolean onKeyword(String key, ScoreLayoutBase reader, RunSource run);

    /**
     * Reads a table met inside run content.
     */
    protected abstract void onElementEnd(ScoreLayoutBase reader);

    /**
     * Creates the comment a comment reference or annotation points at, or null when there is none.
     */
    protected abstract Comment createComment(ScoreLayoutBase reader, RunSource run);

    /**
     * Reads a whole run: its properties first, then each child with a copy of those properties.
     */
    final void readRun(ScoreLayoutBase layout)
    {
        ElementReader reader = layout.getFonts();
        RunSource runProps = new RunSource();
        while (reader.readChildOf("r"))
        {
            if (!tryReadElement(layout, runProps))
            {
                reader.reportImportError();
            }
        }
    }

    /**
     * Reads one run-level element into the current node. Returns false when neither this class nor
     * the subclass knows the element; the element is then left unread.
     */
    final boolean tryReadElement(ScoreLayoutBase layout, RunSource runProps)
    {
        ElementReader reader = layout.getFonts();
        String name = reader.getLocalName();
        switch (runElementNames.indexOf(name))
        {
            case 0:
            case 1:
            case 2:
            case 3:
                appendText(layout, reader.readString(), runProps);
                return true;
            case 4:
                appendText(layout, "\t", runProps);
                reader.skip();
                return true;
            case 5:
                appendText(layout, Character.toString(readBreak(reader)), runProps);
                reader.skip();
                return true;
            case 6:
                appendText(layout, "\u000b", runProps);
                reader.skip();
                return true;
            case 7:
                appendText(layout, "\u001e", runProps);
                reader.skip();
                return true;
            case 8:
                appendText(layout, "\u001f", runProps);
                reader.skip();
                return true;
            case 9:
            {
                RunSource symbolProps = runProps.copy();
                char symbol = CharMapper.mapChar(reader, symbolProps);
                reader.skip();
                appendText(layout, Character.toString(symbol), symbolProps);
                return true;
            }
            case 10:
                fieldProcessor.parseFieldChars(layout, runProps.copy());
                return true;
            case 11:
                simpleFieldReader.read(layout, runProps);
                return true;
            case 12:
            case 13:
                appendNote(layout, reader, 0, runProps);
                return true;
            case 14:
            case 15:
                appendNote(layout, reader, 1, runProps);
                return true;
            case 16:
            case 17:
            {
                Comment comment = createComment(layout, runProps.copy());
                if (comment != null)
                {
                    layout.appendNode(comment);
                }
                return true;
            }
            case 18:
            case 19:
                if (layout instanceof RtfResources)
                {
                    ArrayList<ShapeBase> shapes = shapeParser.parse((RtfResources) layout);
                    for (ShapeBase shape : shapes)
                    {
                        layout.appendNode(shape);
                    }
                }
                else
                {
                    reader.reportImportError();
                }
                return true;
            case 20:
                onElementEnd(layout);
                return true;
            case 21:
            case 22:
                hyperlinkReader.handleElement(layout);
                return true;
            case 23:
            case 24:
            case 25:
                // Rendering hints and the note's own number mark carry no content of their own.
                reader.skip();
                return true;
            case 26:
                runPropertiesReader.visitLeaf(layout, runProps);
                return true;
            default:
                return onKeyword(name, layout, runProps);
        }
    }

    private void appendNote(ScoreLayoutBase layout, ElementReader reader, int noteType, RunSource runProps)
    {
        int noteId = reader.getIntAttr("id", 0);
        Footnote note = createMetrics(layout, noteId, noteType, runProps.copy());
        if (note != null)
        {
            layout.appendNode(note);
        }
    }

    /**
     * A page or column break gives its own break character; any other break is a line break.
     */
    static char readBreak(ElementReader reader)
    {
        String type = reader.getAttribute("type", "textWrapping");
        if ("page".equals(type))
        {
            return '\f';
        }
        if ("column".equals(type))
        {
            return '\u000e';
        }
        return '\u000b';
    }

    private static void appendText(ScoreLayoutBase layout, String text, RunSource runProps)
    {
        if (text != null && text.length() > 0)
        {
            layout.appendNode(new TextRun2(layout.getStyles(), text, runProps.copy()));
        }
    }
}
