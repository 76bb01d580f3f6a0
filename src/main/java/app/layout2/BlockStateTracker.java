/*
 * Tracks which nested HTML blocks (div or blockquote) are open while paragraphs and tables are
 * written, and opens or closes them as the requested style index changes. The stack holds one
 * StackList per container nesting level; the constructor creates the base level, and popStack
 * never removes it. Each StackList holds the chain of open StyleState levels, root first.
 * closeLevel compares that chain with the target's ancestor chain, which it builds through styles.
 * Callers open levels through startSection and startContainer and close them through endSection,
 * finishBlock, flushBlock, closeLast and closeAll.
 */
package app.layout2;

import app.core.ReverseStack;

final class BlockStateTracker
{
    private HtmlWriter context;

    private ReverseStack<StackList> stack;

    /**
     * Passed to the border writer for every block that is opened; it is set once at construction.
     */
    private boolean pendingBlock;

    private ShapeContainer3 styles;

    BlockStateTracker(HtmlWriter writer, ShapeContainer3 context, boolean freeflow)
    {
        this.context = writer;
        this.styles = context;
        stack = new ReverseStack<StackList>();
        stack.push(new StackList());
        this.pendingBlock = freeflow;
    }

    private void popStack()
    {
        // Keeps the base level, so currentLevel always has a list to peek at.
        if (stack.size() > 1)
        {
            stack.pop();
        }
    }

    private void emitEnds(int taken)
    {
        currentLevel().size();
        // Pops the newest taken states from the current level, innermost first; taken must not
        // exceed the level's size.
        for (int i = 0; i < taken; i++)
        {
            emitStart(currentLevel().pop());
        }
    }

    private boolean isAtLevel(int index)
    {
        if (currentLevel().size() == 0)
        {
            return false;
        }
        // Compares only with the innermost open state, so a target that is open deeper still goes
        // through the chain logic below.
        return currentLevel().peek().getIndex() == index;
    }

    private void closeLevel(int targetIndex)
    {
        StyleState target;
        if (isAtLevel(targetIndex))
        {
            return;
        }
        target = styles.find(targetIndex);

        if (target != null)
        {
            // close the levels not shared with the target's chain, then open the rest
            StackList chain = collectStack(target);
            chain.size();
            // Example: open chain A,B,C and target chain A,B,D share a prefix of 2, so C is closed
            // and D is opened while A and B stay open.
            int i = currentLevel().commonPrefixLength(chain);
            currentLevel().size();
            emitEnds(currentLevel().size() - i);
            for (; i < chain.size(); i++)
            {
                StyleState state = chain.get(i);
                // A state already open in any container level, outer ones included, is skipped, so
                // it is neither pushed nor opened a second time.
                if (!isInStack(state))
                {
                    emitParagraph(state);
                }
            }
        } else
        {
            // An unknown target index closes every state in the current level.
            closeCurrent();
        }
    }

    private void emitStart(StyleState state)
    {
        // States without text properties were never opened by emitBlock, so nothing is written for
        // them.
        if (hasContent(state))
        {
            int cls = state.getOffset();
            String tag;
            // Offsets 0 and 2 map to div and 1 maps to blockquote; any other offset writes
            // nothing.
            switch(cls)
            {
                case 0:
                case 2:
                {
                    tag="div";
                    context.getHtmlBuilder().appendText(tag);
                    break;
                }
                case 1:
                {
                    tag="blockquote";
                    context.getHtmlBuilder().appendText(tag);
                    break;
                }
            }
        }
    }

    private void emitBlock(StyleState state)
    {
        int cls = state.getOffset();
        String tag="";
        // Offsets 0 and 2 open a styled div and 1 opens a blockquote; any other offset opens
        // nothing, though emitParagraph has still pushed the state.
        switch(cls)
        {
            case 0:
            {
                tag="div";
                context.getHtmlBuilder().openNode(tag, 0);
                CssStyleSheet2 styles = buildBlockStyle(state, pendingBlock);
                context.getElementRenderer().emitStyle(styles);
                break;
            }
            case 2:
            {
                tag="div";
                context.getHtmlBuilder().openNode(tag, 0);
                CssStyleSheet2 styles = buildBlockStyle(state, pendingBlock);
                context.getElementRenderer().emitStyle(styles);
                break;
            }
            case 1:
            {
                tag="blockquote";
                context.getHtmlBuilder().openNode(tag, 0);
                CssStyleSheet2 styles = buildBlockStyle(state, pendingBlock);
                context.getElementRenderer().emitStyle(styles);
                break;
            }
        }

    }

    private static boolean hasContent(StyleState state)
    {
        return state.getTextProperties().getCount() > 0;
    }

    private StackList collectStack(StyleState start)
    {
        StackList chain = new StackList();
        do
        {
            // Walks parent links through getColorIndex, and an index of zero or less ends the
            // walk; addFirst leaves the root at position 0.
            chain.addFirst(start);
            if (start.getColorIndex() <= 0)
                break;
            start = styles
                    .find(start.getColorIndex());
        } while (true);
        return chain;
    }

    private void emitParagraph(StyleState state)
    {
        // The state is pushed even when it has no content, so later prefix comparisons still see
        // it.
        currentLevel().push(state);
        if (hasContent(state))
        {
            emitBlock(state);
        }
    }

    private boolean isInStack(StyleState target)
    {
        for (StackList chain : stack)
        {
            if (chain.contains(target))
            {
                return true;
            }
        }
        return false;
    }

    private static CssStyleSheet2 buildBlockStyle(StyleState state, boolean freeflow)
    {
        ParagraphProperties3 props = new ParagraphProperties3(state
                .getTextProperties(), null);
        CssStyleSheet2 styles = new CssStyleSheet2();
        BorderStyles.writeCellBorders(styles, props.getFrame(), freeflow);
        applyMargins(state, styles);
        return styles;
    }

    private static void applyMargins(StyleState state, CssStyleSheet2 styles)
    {
        // Each margin is divided by 20 before it is written; e.g. a stored 240 becomes 12, passed
        // with the precision argument 4.
        styles.setNumeric("margin-top",
                (double) state.getTextProperties().getMarginTop() / 20D, 4);
        styles.setNumeric("margin-bottom", (double) state
                .getTextProperties().getMarginBottom() / 20D, 4);
        styles.setNumeric("margin-right",
                (double) state.getTextProperties().getMarginRight() / 20D, 4);
        styles.setNumeric("margin-left",
                (double) state.getTextProperties().getMarginLeft() / 20D, 4);
    }

    private StackList currentLevel()
    {
        return stack.peek();
    }

    private void closeCurrent()
    {
        emitEnds(currentLevel().size());
    }

    final void closeAll()
    {
        stack.size();
        currentLevel().size();
        // Each pass closes the current level's states and then drops that level unless it is the
        // base.
        for (int i = 0; i < stack.size(); i++)
        {
            closeCurrent();
            popStack();
        }
    }

    final void finishBlock()
    {
        closeCurrent();
    }

    final void flushBlock()
    {
        closeCurrent();
    }

    final void closeLast()
    {
        stack.size();
        currentLevel().size();
        closeCurrent();
        popStack();
    }

    final void endSection(StyledBox run)
    {
        // Only single-line runs close the current level's blocks here.
        if (run.isSingleLine())
        {
            closeCurrent();
        }
    }

    final void startSection(StyledBox run)
    {
        // The run's getSpacingFirst value serves as the style index of the block the paragraph
        // belongs to.
        closeLevel(run.getProps().getSpacingFirst());
    }

    final void startContainer(DocumentContext3 container)
    {
        // A table sits in the HTML division its first row names (w:divId of the row, 5015), as a
        // paragraph does with its own divId (startSection).
        Object division = container.getFirstRow() != null ? container.getFirstRow().getData().get(5015) : null;
        if (division != null)
        {
            closeLevel((Integer) division);
        }
        // A fresh level for the container's contents, so closeLast can close the blocks opened
        // inside it without touching the outer chain.
        stack.push(new StackList());
    }
}
