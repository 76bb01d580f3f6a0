/*
 * Dispatches the child elements of a table-level block by name, calling one handler per known
 * name. processBlock opens a fresh DocumentContext3 with its own ParseContext and walks the
 * block's children through processChildren. processChildren and processElement recurse into each
 * other, so unknown wrapper elements are descended into rather than dropped. When the walk ends,
 * the block's node kind 5 is closed and, unless the host skips content, the block context is
 * handed to adjustTable. Paragraph and empty custom-markup cases leave a new DocumentContext3 as
 * the current node for the elements that follow.
 */
package app.layout2;

import app.core.IntList;
import app.core.StringIndexMap2;

final class BodyElementProcessor {

    /**
     * The switch in processElement keys on each name's position in this list, so inserting or
     * reordering names changes which handler runs.
     */
    private static final StringIndexMap2 BODY_ELEMENT_NAMES = new StringIndexMap2(
            "tblPr",
            "tblGrid",
            "p",
            "tr",
            "bookmarkStart",
            "bookmarkEnd",
            "commentRangeStart",
            "commentRangeEnd",
            "permStart",
            "permEnd",
            "customXmlDelRangeStart",
            "customXmlInsRangeStart",
            "customXmlMoveFromRangeStart",
            "customXmlMoveToRangeStart",
            "customXmlDelRangeEnd",
            "customXmlInsRangeEnd",
            "customXmlMoveFromRangeEnd",
            "customXmlMoveToRangeEnd",
            "sdt",
            "customXml",
            "moveFromRangeStart",
            "moveFromRangeEnd",
            "moveToRangeStart",
            "moveToRangeEnd"
    );

    /**
     * Closes the current node of kind 5 and registers the builder with the measure registry. It
     * then installs a fresh DocumentContext3, so the elements after the paragraph start with empty
     * properties.
     */
    private static void runTransform(ScoreLayoutBase builder) {
        builder.closeNode(5);
        // The paragraph (properties, runs, paragraph mark) is read by the body dispatcher, as at
        // table level (TableReader).
        RenderServices.getMeasureRegistry().enter(builder);
        builder.replaceCurrentNode(new DocumentContext3(builder.getStyles()));
    }

    static void processElement(ScoreLayoutBase builder, ParseContext parseContext) {
        ElementReader reader = builder.getFonts();
        NumberingState metrics = builder.getUnitMetrics();
        // Any index without its own case falls to the default branch. Returning and breaking end
        // the method the same way, because nothing follows the switch.
        switch (BODY_ELEMENT_NAMES.indexOf(reader.getName())) {
            case 0:
                TablePropertiesReader.readTablePropsOfDirect(builder, parseContext);
                break;
            case 1:
                // When content is skipped, the whole grid subtree is consumed so the reader stays
                // positioned after it.
                if (builder.getHost().shouldSkipContent()) {
                    reader.skipElement();
                } else {
                    // Assumes the current node is the DocumentContext3 set up by processBlock or
                    // runTransform.
                    GridColumnParser.parseGrid(reader, ((DocumentContext3) builder.getCurrentNode()).getProperties(), metrics);
                }
                break;
            case 2:
                runTransform(builder);
                break;
            case 3:
                CustomXmlReader.processCustomXml(builder, parseContext);
                break;
            case 4:
                FieldHandlers.applyBookmarkField(builder);
                break;
            case 5:
                FieldHandlers.applyHyperlinkField(builder);
                break;
            case 6:
                CommentRangeHandler.handleStart(builder);
                break;
            case 7:
                CommentRangeHandler.handleEnd(builder);
                break;
            case 8:
                ShapeInserter.addPositionedShape(builder);
                break;
            case 9:
                ShapeInserter.addSimpleShape(builder);
                break;
            case 10:
            case 11: {
                SectionTarget.readCustomXmlRevisionStart(builder);
                return;
            }
            case 12:
            case 13: {
                SectionTarget.readCustomXmlMoveStart(builder);
                return;
            }
            case 14:
            case 15:
            case 16:
            case 17: {
                SectionTarget.readCustomXmlRangeEnd(builder);
                return;
            }
            case 18:
                // A content control at table level holds rows.
                ServiceLocator.createSdtParser3(parseContext).parse(builder);
                break;
            case 19: {
                // Keeps the current node and its child count from before the parse, so the check
                // below can tell whether the markup added anything.
                ContentNode4 current = builder.getCurrentNode();
                int count = current.getCount();
                ServiceLocator.createCustomXmlMarkup3(parseContext).parse(builder);
                // nothing was added: close with an empty paragraph and continue with a copy of the formatting
                if (current == builder.getCurrentNode() && count == current.getCount()) {
                    // Closes kind 5, adds a StyledBox and closes kind 8, then opens a new context
                    // carrying over the previous context's formatting.
                    DocumentContext3 previous = (DocumentContext3) builder.getCurrentNode();
                    builder.closeNode(5);
                    builder.replaceCurrentNode(new StyledBox(builder.getStyles()));
                    builder.closeNode(8);
                    DocumentContext3 next = new DocumentContext3(builder.getStyles());
                    copyFormatting(previous, next);
                    builder.replaceCurrentNode(next);
                }
                break;
            }
            case 20: {
                SectionTarget.readMoveRangeStart(builder, true);
                return;
            }
            case 21: {
                SectionTarget.readMoveRangeEnd(builder, true);
                return;
            }
            case 22: {
                SectionTarget.readMoveRangeStart(builder, false);
                return;
            }
            case 23:
                SectionTarget.readMoveRangeEnd(builder, false);
                return;
            default:
                // Unknown elements are descended into, so known elements nested inside them are
                // still dispatched.
                processChildren(builder, parseContext);
                break;
        }
    }

    /**
     * moveToContent runs first so that label is the element's own name. The loop stops once
     * readChildOf finds no more children of that element.
     */
    static void processChildren(ScoreLayoutBase builder, ParseContext parseContext) {
        ElementReader reader = builder.getFonts();
        reader.moveToContent();
        String label = reader.getName();
        while (reader.readChildOf(label)) {
            processElement(builder, parseContext);
        }
    }

    static void processBlock(ScoreLayoutBase builder) {
        builder.replaceCurrentNode(new DocumentContext3(builder.getStyles()));
        // A new context starts with no table properties set.
        ParseContext parseContext = new ParseContext();
        // The new context is kept in nodeList after removeNode, because adjustTable receives it
        // once all children are read.
        DocumentContext3 nodeList = (DocumentContext3) builder.getCurrentNode();
        builder.removeNode(nodeList);
        processChildren(builder, parseContext);
        builder.closeNode(5);
        // Skipped content gets no table adjustment.
        if (!builder.getHost().shouldSkipContent()) {
            builder.adjustTable(nodeList);
        }
    }

    /**
     * Copies properties 5103 and 5107 only when the source has them; an absent key leaves the
     * target unset. 5103 is rebuilt as a new IntList, so later edits to the target list do not
     * reach the source list.
     */
    private static void copyFormatting(DocumentContext3 source, DocumentContext3 target) {
        Object tabStops = source.getProperties().get(5103);

        if (tabStops != null) {
            IntList indentCopy = new IntList();
            indentCopy.addAll((IntList) tabStops);
            target.getProperties().setProperty(5103, indentCopy);
        }
        Object shading = source.getProperties().get(5107);

        if (shading != null) {
            target.getProperties().setProperty(5107, ((DeltaList) shading).copy());
        }
    }
}
