/*
 * Routes body elements by name to the readers that build layout content from them, either one
 * element at a time through enter or child by child through exit. dispatchElement looks up the
 * current element's name in elementNames and calls the matching reader. Any unlisted name falls
 * back to exit, so unknown wrappers are descended into and their children are dispatched in turn.
 * All work runs against the shared ScoreLayoutBase context, whose current node, token reader and
 * pending bars the readers read and change. When the context reports a split system, no element is
 * read and a layout event is posted instead.
 */
package app.layout2;

final class BodyElementDispatcher extends ElementVisitor2
{
    /**
     * Positions in this table are the case labels in dispatchElement: "p" is 0, "tbl" 1, up to
     * "ftr" 9 and "hdr" 10. Reordering it changes which reader each element reaches.
     */
    private static final app.core.StringIndexMap2 elementNames;
    private WordMlHandler contentHandler;
    
    static {
        elementNames = new app.core.StringIndexMap2("p", "tbl", "annotation", "sectPr", "binData", "pict", "permStart", "permEnd", "br", "ftr", "hdr");
    }
    
    BodyElementDispatcher(final WordMlHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    /**
     * Saves the current node and makes a fresh StyledBox current so that contentHandler.onEnter
     * builds into it. It then pairs the box's last child with the saved node and makes the saved
     * node current again. Restoring it last keeps later dispatching on the original node; without
     * that step the box would stay current.
     */
    private void processWrappedElement(final ScoreLayoutBase context) {
        final ContentNode4 currentNode = context.getCurrentNode();
        context.setCurrentNode(new StyledBox(context.getStyles()));
        this.contentHandler.onEnter(context);
        context.addPairedNode(context.getCurrentNode().getLastChild(), currentNode);
        context.setCurrentNode(currentNode);
    }
    
    @Override
    final void enter(final ScoreLayoutBase context) {
        this.dispatchElement(context, null);
    }
    
    @Override
    final void exit(final ScoreLayoutBase context) {
        // Moves the reader to the element itself and records its name, so readChildOf stops at
        // that element's end. Each child is dispatched in turn, and unlisted children come back
        // here through the default case.
        final app.core.TokenReader wordMlTokenReader = context.getFonts();
        wordMlTokenReader.moveToElement();
        final String elementName = wordMlTokenReader.getName();
        while (wordMlTokenReader.readChildOf(elementName)) {
            this.dispatchElement(context, null);
        }
    }
    
    final void dispatchElement(final ScoreLayoutBase context, final ShapeEventDispatcher eventDispatcher) {
        final ElementReader wordMlElementReader = context.getFonts();
        // In the split-system state the element is not dispatched at all; only the layout event is
        // posted, and pending bars are still merged below.
        if (context.isSplitSystem()) {
            context.postLayoutEvent(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
        }
        else {
            boolean handled = false;
            // handled becomes true only for "p", where it takes the table resolver's match result;
            // every other case leaves it false.
            switch (BodyElementDispatcher.elementNames.indexOf(wordMlElementReader.getName())) {
                case 0: {
                    handled = RenderServices.getTableResolver().matches(context);
                    break;
                }
                case 1: {
                    handled = false;
                    TableReader.readTable(context);
                    break;
                }
                case 2: {
                    handled = false;
                    WordMarkupReader.readRevisionElement(context);
                    break;
                }
                case 3: {
                    handled = false;
                    context.finishLayout(true);
                    break;
                }
                case 4: {
                    handled = false;
                    context.clear();
                    break;
                }
                case 5: {
                    handled = false;
                    this.processWrappedElement(context);
                    break;
                }
                case 6: {
                    handled = false;
                    ShapeInserter.addPositionedShape(context);
                    break;
                }
                case 7: {
                    handled = false;
                    ShapeInserter.addSimpleShape(context);
                    break;
                }
                case 8: {
                    handled = false;
                    final TextRun2 textRun2 = new TextRun2(context.getStyles());
                    // The run holds a single character, which CharMapper maps from the reader and
                    // the run's properties; the run is paired with null rather than with another
                    // node.
                    textRun2.setText(Character.toString(CharMapper.mapChar(wordMlElementReader, textRun2.getRunProps())));
                    context.addPairedNode(textRun2, null);
                    break;
                }
                case 9:
                case 10: {
                    handled = false;
                    HeaderFooterHandler2.processHeaderFooter(context);
                    break;
                }
                // Unlisted names go to exit, which dispatches each child of this element.
                default: {
                    handled = false;
                    this.exit(context);
                    break;
                }
            }
            // The optional dispatcher fires after the reader has run, using the reader's stream;
            // enter and exit always pass null here.
            if (eventDispatcher != null) {
                eventDispatcher.fireEventDefault(wordMlElementReader.getStream());
            }
            if (handled) {
                context.resetToStaffStart();
            }
        }
        // Runs on both branches, including the split-system one.
        context.mergePendingBars();
    }
}
