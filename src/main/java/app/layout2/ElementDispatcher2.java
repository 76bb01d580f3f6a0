package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

/**
 * Dispatches the block-level elements of a DOCX body, header, footer, note or cell: paragraphs
 * go to the paragraph reader, tables to the table reader, and the range markers, content controls
 * and custom XML to their own readers. It is the DOCX counterpart of BodyElementDispatcher.
 */
final class ElementDispatcher2 extends ElementVisitor2
{
    /**
     * The switch in dispatchElement relies on these positions: 0 is p, 1 tbl, 2 sectPr and so on.
     */
    private static final StringIndexMap2 elementNames = new StringIndexMap2("p", "tbl", "sectPr", "sdt", "customXml",
            "bookmarkStart", "bookmarkEnd", "permStart", "permEnd", "altChunk");
    private AbstractMatcher paragraphReader;

    ElementDispatcher2(AbstractMatcher paragraphReader)
    {
        this.paragraphReader = paragraphReader;
    }

    @Override
    final void enter(ScoreLayoutBase context)
    {
        dispatchElement(context);
    }

    /**
     * Dispatches every child of the current element until the reader leaves it. Unknown elements
     * are descended into, as BodyElementDispatcher does.
     */
    @Override
    final void exit(ScoreLayoutBase context)
    {
        TokenReader reader = context.getFonts();
        reader.moveToElement();
        String elementName = reader.getName();
        while (reader.readChildOf(elementName))
        {
            dispatchElement(context);
        }
    }

    /**
     * Reads the children of the current element (a block-level content control's content).
     */
    final void parseContent(ScoreLayoutBase context)
    {
        exit(context);
    }

    /**
     * Reads one element that a block-level content control does not know itself.
     */
    final void parseUnknown(ScoreLayoutBase context)
    {
        dispatchElement(context);
    }

    private void dispatchElement(ScoreLayoutBase context)
    {
        ElementReader reader = context.getFonts();
        boolean handled = false;
        switch (elementNames.indexOf(reader.getLocalName()))
        {
            case 0:
                // Only a paragraph the paragraph reader reports as handled resets to the staff start.
                handled = paragraphReader.matches(context);
                break;
            case 1:
                BodyElementProcessor.processBlock(context);
                break;
            case 2:
                context.finishLayout(true);
                break;
            case 3:
                ServiceLocator.createSdtParser2().parse(context);
                break;
            case 4:
                ServiceLocator.createCustomXmlMarkup2().parse(context);
                break;
            case 5:
                FieldHandlers.applyBookmarkField(context);
                break;
            case 6:
                FieldHandlers.applyHyperlinkField(context);
                break;
            case 7:
                ShapeInserter.addPositionedShape(context);
                break;
            case 8:
                ShapeInserter.addSimpleShape(context);
                break;
            case 9:
                AltChunkImporter.importAltChunks(context);
                break;
            default:
                exit(context);
                break;
        }
        if (handled)
        {
            context.resetToStaffStart();
        }
        context.mergePendingBars();
    }
}
