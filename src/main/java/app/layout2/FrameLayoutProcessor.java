/*
 * Draws change bars beside lines that hold tracked changes when the revision view is on. process
 * is the entry point: it walks the page's left and right sides and each block of the section from
 * last to first, including leading and trailing borders, down through processTree and
 * processSection to each line. For each line, processFrame asks isVisibleFrame whether any span
 * carries a change, fills a rectangle at the x that computeTop gives, then recurses into framed
 * spans so nested text gets bars too. Every bar goes to the shared Painter; the NodeVisitor6 is
 * only passed along.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.DrawCommand2;
import app.core.Lists;
import app.core.Options;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;

final class FrameLayoutProcessor {
    /**
     * Returns a cursor at the first span to scan for the line. It seeks the line's first span and
     * walks back until it meets a breakable span of another line, then steps forward one, so
     * unbreakable spans just before the line are included. If the walk runs off the start, the
     * cursor is detached and is reset to the first span.
     */
    private static OrderedListCursor getChildIterator(LayoutRun run) {
        OrderedListCursor iLocator = run.getParentHandler().getCache().openCursor();
        iLocator.seekRequired((Span) run.getFirstSpan());
        while (iLocator.movePrevious()) {
            Span span = (Span) iLocator.skipUnlinked();
            if (span.getLayoutRun() != run && span.isBreakable()) {
                iLocator.moveNext();
                break;
            }
        }
        if (iLocator.isDetached()) {
            iLocator.moveToFirst();
        }
        return iLocator;
    }

    /**
     * True when the line needs a bar. A line that ends its paragraph with a revised mark always
     * does. Otherwise the spans from getChildIterator up to the line's last span are checked, and
     * the first one with any change style returns true.
     */
    private static boolean isVisibleFrame(LayoutRun run) {
        if (!run.isLastOfParagraph() || !isMarkRevised(run)) {
            OrderedListCursor cursor = getChildIterator(run);

            while (true) {
                Span span = (Span) cursor.skipUnlinked();
                if (span.getDocument().hasAnyStyle()) {
                    return true;
                }
                // The last-span test comes after the style test, so the last span itself is still
                // checked before the scan gives up.
                if (span == (Span) run.getLastSpan()) {
                    return false;
                }
                if (span.getLayoutRun() != run) {
                    span.getLayoutRun();
                }
                cursor.moveNext();
            }
        } else {
            return true;
        }
    }

    /**
     * Gives the bar's x, divided by 1000 like other layout lengths, or -Float.MAX_VALUE when the
     * chosen margin has no width; processFrame then draws nothing. Within the margin the offset is
     * 12 for a margin up to 24 wide, half the width up to 72, and the width minus 36 beyond that.
     */
    private static float computeTop(LayoutRun cmRun) {
        BlockBox ls = cmRun.getSectionAncestor();
        int margin = revisionOptions(cmRun).getLimit();
        // With the outside position (5) and mirrored indents, odd levels put the bar on the right
        // (3) and the others on the left (1).
        if (margin == 5 && ((ParagraphProperties4) ((TextColumnLayout) ls.getSession()).getStyle()).isMirrorIndents()) {
            margin = ls.isOddLevel() ? 3 : 1;
        }
        // Any position other than right measures the left margin, which is kept as the box's right
        // padding. For example, a right padding of 100000 gives 100, which is over 72, so the bar
        // sits at 100 - 36 = 64.
        if (margin != 3) {
            float margin2 = ((float) ls.getRightPadding()) / 1000.0f;
            if (margin2 <= 0.0f) {
                return -3.4028235E38f;
            }
            if (margin2 <= 24.0f) {
                return 12.0f;
            }
            if (margin2 <= 72.0f) {
                return margin2 / 2.0f;
            }
            return margin2 - 36.0f;
        }
        // For the right position, the margin width is the page width less rightMarginStart (the
        // left padding), and the offset is then moved past rightMarginStart. For example, width
        // 612000 with left padding 72000 gives a margin of 72, halved to 36, plus 540 for 576.
        float margin3 = ((float) (ls.getWidth() - rightMarginStart(ls))) / 1000.0f;
        if (margin3 <= 0.0f) {
            return -3.4028235E38f;
        }
        if (margin3 <= 24.0f) {
            margin3 = 12.0f;
        } else if (margin3 <= 72.0f) {
            margin3 /= 2.0f;
        } else {
            margin3 -= 36.0f;
        }
        return margin3 + (((float) rightMarginStart(ls)) / 1000.0f);
    }

    /**
     * Where the right page margin starts (BlockBox keeps the right margin as its left padding and
     * the left margin as its right padding, as ObjectLayout.getOffset reads them).
     */
    private static int rightMarginStart(BlockBox page) {
        return page.getWidth() - page.getLeftPadding();
    }

    /**
     * The revision options of the run's document: the bar position (getLimit: 0 none, 1 left, 3
     * right, 5 outside), the bar colour (base style) and width (scale).
     */
    private static StyleContext revisionOptions(LayoutRun run) {
        return run.getRoot().getDocumentNode().getLayoutOptions().getRevisionOptions();
    }

    /**
     * True when the paragraph mark the line ends with is a tracked change (an inserted or deleted
     * paragraph): the whole line gets a bar.
     */
    private static boolean isMarkRevised(LayoutRun run) {
        Span mark = ((ContainerBox) run.getContainer()).getLastItem();
        return mark != null && mark.getDocument().hasAnyStyle();
    }

    /**
     * Walks a container's children from last to first. A node of type 32 is a line and goes to
     * processFrame; any other is treated as a Paragraph whose GroupLayer children are walked
     * recursively, also last to first. A null walker does nothing.
     */
    private static void processTree(NodeWalker walker, Painter bdCursor, NodeVisitor6 output) {
        LayoutEntity child;
        if (walker != null) {
            for (LayoutEntity node = walker.getLastChild(); node != null; node = ((ChartItem) node).getPreviousSibling()) {
                ChartItem box = (ChartItem) node;
                if (box.getNodeType() != 32) {
                    child = ((Paragraph) box).getLastChild();
                    while (true) {
                        GroupLayer group = (GroupLayer) child;
                        if (group == null) {
                            break;
                        }
                        processTree(group, bdCursor, output);
                        child = group.getPreviousSibling();
                    }
                } else {
                    processFrame((LayoutRun) box, bdCursor, output);
                }
            }
        }
    }

    /**
     * Sends each line of a border block to processFrame, last line first; a null block means there
     * is no such border.
     */
    private static void processSection(DualNodeBlock layout, Painter bdCursor, NodeVisitor6 output) {
        if (layout != null) {
            LayoutEntity node = layout.getLastChild();
            while (true) {
                LayoutRun line = (LayoutRun) node;
                if (line != null) {
                    processFrame(line, bdCursor, output);
                    node = line.getPreviousSibling();
                } else {
                    return;
                }
            }
        }
    }

    /**
     * The bar test runs on the line as given, but drawing and the framed-span walk use the run
     * that resolveMergedRun returns.
     */
    private static void processFrame(LayoutRun run, Painter bdCursor, NodeVisitor6 output) {
        if (isVisibleFrame(run)) {
            run = LayoutRun.resolveMergedRun(run);
            // With no resolved run, nothing is drawn and the framed spans of this line are not
            // walked either.
            if (run == null) {
                return;
            }
            float left = computeTop(run);
            // A negative x, including the -Float.MAX_VALUE sentinel, means there is no margin to
            // draw in.
            if (left >= 0.0f) {
                Color2 barColor = revisionOptions(run).getBaseStyle();
                // With no colour set, the bar is still built, with a transparent fill.
                Color2 fillColor = barColor != null ? barColor : Color2.TRANSPARENT;
                PathElement currentFill = new PathElement();
                currentFill.setClip(new ColorOperator(fillColor));
                Path2 path = new Path2();
                Lists.addAndGetIndex(currentFill.getPath().getElements(), path);
                path.setClosed(true);
                // The line's top is the upper 32 bits of the packed offset from computeOffsetTo,
                // divided by 1000 like the other lengths.
                float top = ((float) ((int) (LayoutEntity.computeOffsetTo(run, 1, true, false) >> 32))) / 1000.0f;
                // The rectangle is as wide as the revision options' scale and as tall as the line.
                Rectangle bounds = new Rectangle(left, top, revisionOptions(run).getScale(), ((float) run.getHeight()) / 1000.0f);
                DrawCommand2 cmd = new Options();
                path.append(Path2.rectangle(bounds));
                cmd.add(currentFill);
                bdCursor.draw(cmd);
            }
        }
        // Spans are visited from the line's last span back to its first; the getFirstSpan
        // comparison stops the walk there instead of running into the previous line.
        LayoutEntity node = run.getLastSpan();
        while (true) {
            Span span = (Span) node;
            if (span != null) {
                // A framed span whose layout box can be built has its contents walked by
                // processTree, so lines inside frames get their own bars.
                if (span.isFramed()) {
                    FieldRangeSync range = span.createLayoutBox(false);
                    if (range != null) {
                        processTree((ContextualNode) range.getFirstChild(), bdCursor, output);
                    }
                }
                node = span == run.getFirstSpan() ? null : span.getPreviousSibling();
            } else {
                return;
            }
        }
    }

    /**
     * Handles one page box. Nothing is drawn unless the owner's revision view is on and the
     * revision options say to apply. The side areas come first, then each block from the last
     * child backwards, with its body, leading border and trailing border.
     */
    static void process(ObjectLayout layoutDebugger, Painter bdCursor, NodeVisitor6 output) {
        if (layoutDebugger.owner.isRevisionViewEnabled()) {
            BlockBox ls = (BlockBox) layoutDebugger.node;
            StyleContext ld = layoutDebugger.owner.getLayoutOptions().getRevisionOptions();
            if (ld.shouldApply()) {
                processTree(ls.getLeftSide(), bdCursor, output);
                processTree(ls.getRightSide(), bdCursor, output);
                // findPreviousBlock can leave the section, so the ancestor test ends the loop at
                // the first block that belongs to another section.
                for (BlockNode2 child = (BlockNode2) ls.getLastChild(); child != null && child.getSectionAncestor() == ls; child = child.findPreviousBlock()) {

                    processTree(child, bdCursor, output);
                    processSection(child.getLeadingBorder(), bdCursor, output);
                    processSection(child.getTrailingBorder(), bdCursor, output);
                }
            }
        }
    }
}
