/*
 * Dispatches each child element of a paragraph body to a handler chosen by the element's name.
 * onEnter reads the current name from the context's token reader, looks it up in a fixed name
 * table and switches on the index it gets back. Most cases call static helpers or the injected
 * readers. An element that nobody claims goes to onExit, which walks its children and feeds each
 * one back into onEnter, so unknown wrapper elements are flattened. The table handler comes from
 * setTableHandler, not from the constructor, and it must be in place before any del, ins, moveFrom
 * or moveTo element arrives, because those cases call it.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;
import app.core.UriUtils;

final class BodyElementDispatcher2 extends NodeListener2 {
    /**
     * The case labels in onEnter are positions in this table, so inserting or reordering a name
     * shifts every later case. For example, "r" is index 7 and goes to the run reader. The bdo and
     * dir names, 33 and 34, share one case.
     */
    private static final StringIndexMap2 ELEMENT_NAMES = new StringIndexMap2("bookmarkStart", "bookmarkEnd", "commentRangeStart", "commentRangeEnd", "permStart", "permEnd", "subDoc", "r", "hyperlink", "smartTag", "del", "ins", "moveFromRangeStart", "moveFromRangeEnd", "moveToRangeStart", "moveToRangeEnd", "moveFrom", "moveTo", "customXmlDelRangeStart", "customXmlInsRangeStart", "customXmlMoveFromRangeStart", "customXmlMoveToRangeStart", "customXmlDelRangeEnd", "customXmlInsRangeEnd", "customXmlMoveFromRangeEnd", "customXmlMoveToRangeEnd", "sdt", "customXml", "oMath", "oMathPara", "altChunk", "numPr", "fldData", "bdo", "dir");
    /**
     * This handler serves del and ins (indices 10 and 11) and moveFrom and moveTo (16 and 17).
     */
    private SectionTarget tableHandler;
    private HyperlinkReader runHandler;
    private SmartTagReader textHandler;

    BodyElementDispatcher2(HyperlinkReader runHandler, SmartTagReader textHandler) {
        this.runHandler = runHandler;
        this.textHandler = textHandler;
    }

    @Override
    final void onEnter(ScoreLayoutBase context) {
        TokenReader reader = context.getFonts();
        // An index outside 0 to 34, including the one returned for a name that is not in the
        // table, reaches the default branch.
        switch (ELEMENT_NAMES.indexOf(reader.readName())) {
            case 0: {
                FieldHandlers.applyBookmarkField(context);
                break;
            }
            case 1: {
                FieldHandlers.applyHyperlinkField(context);
                break;
            }
            case 2: {
                CommentRangeHandler.handleStart(context);
                break;
            }
            case 3: {
                CommentRangeHandler.handleEnd(context);
                break;
            }
            case 4: {
                ShapeInserter.addPositionedShape(context);
                break;
            }
            case 5: {
                ShapeInserter.addSimpleShape(context);
                break;
            }
            case 6: {
                // The id attribute, or "" if it is absent, is resolved through the context to a
                // name. That name is percent-decoded and then resolved relative to the containing
                // document's file name, and the result becomes the SubDocumentNode's target.
                String relId = context.getFonts().getAttribute("id", "");
                String source = ((Document) context.getStyles()).getFileName();
                String path = UriUtils.decodePercent(context.resolveName(relId));
                context.appendNode(new SubDocumentNode(context.getStyles(), UriUtils.resolveRelative(source, path)));
                break;
            }
            case 7: {
                ServiceLocator.getRunReader().readRun(context);
                break;
            }
            case 8: {
                this.runHandler.handleElement(context);
                break;
            }
            case 9: {
                this.textHandler.read(context);
                break;
            }
            case 10: {
                this.tableHandler.onBegin(context);
                break;
            }
            case 11: {
                this.tableHandler.onFinish(context);
                break;
            }
            case 12: {
                // Here true marks a moveFrom range; the moveTo cases at 14 and 15 pass false.
                SectionTarget.readMoveRangeStart(context, true);
                break;
            }
            case 13: {
                SectionTarget.readMoveRangeEnd(context, true);
                break;
            }
            case 14: {
                SectionTarget.readMoveRangeStart(context, false);
                break;
            }
            case 15: {
                SectionTarget.readMoveRangeEnd(context, false);
                break;
            }
            case 16: {
                // This flag has the opposite sense: moveFrom passes false and moveTo passes true.
                this.tableHandler.handleWithFlag(context, false);
                break;
            }
            case 17: {
                this.tableHandler.handleWithFlag(context, true);
                break;
            }
            // The custom XML delete-range and insert-range start markers share one reader.
            case 18: 
            case 19: {
                SectionTarget.readCustomXmlRevisionStart(context);
                break;
            }
            case 20: 
            case 21: {
                SectionTarget.readCustomXmlMoveStart(context);
                break;
            }
            // All four custom XML range end markers share one reader.
            case 22: 
            case 23: 
            case 24: 
            case 25: {
                SectionTarget.readCustomXmlRangeEnd(context);
                break;
            }
            case 26: {
                // Content controls and custom XML in a paragraph hold inline content (level 1).
                ServiceLocator.createSdtParser1().parse(context);
                break;
            }
            case 27: {
                ServiceLocator.createCustomXmlMarkup1().parse(context);
                break;
            }
            case 28: {
                NoOpFieldHandler.flushBlockBreaks(context);
                break;
            }
            case 29: {
                NoOpFieldHandler.flushLineBreaks(context);
                break;
            }
            case 30: {
                AltChunkImporter.importAltChunks(context);
                break;
            }
            case 31: {
                // numPr is applied only when the current node has type 8, which is then cast to
                // StyledBox. On any other node the element is ignored.
                if (context.getCurrentNode().getNodeType() != 8) break;
                DocumentProperties props = ((StyledBox) context.getCurrentNode()).getProps();
                ServiceLocator.getStyleStore().readListReference(context.getFonts(), props);
                break;
            }
            case 32: {
                FieldProcessor.applyFieldFormat(context);
                break;
            }
            case 33: 
            case 34: {
                BidiEmbedding.writeEmbedding(context, this);
                break;
            }
            default: {
                // The run reader first gets a chance to claim the element, with a fresh RunSource.
                // If it declines, onExit descends into the element.
                if (!ServiceLocator.getRunReader().tryReadElement(context, new RunSource())) {
                    this.onExit(context);
                }
            }
        }
    }

    @Override
    final void onExit(ScoreLayoutBase context) {
        TokenReader reader = context.getFonts();
        // The reader is moved back to the element before its name is captured. readChildOf then
        // advances through that element's children until it returns false, and each child goes to
        // onEnter, which may recurse back here.
        reader.moveToElement();
        String name = reader.readName();
        while (reader.readChildOf(name)) {
            this.onEnter(context);
        }
    }

    /**
     * This must be called before any revision or move element is dispatched; otherwise cases 10,
     * 11, 16 and 17 fail on a null handler.
     */
    final void setTableHandler(SectionTarget tableHandler) {
        this.tableHandler = tableHandler;
    }
}
