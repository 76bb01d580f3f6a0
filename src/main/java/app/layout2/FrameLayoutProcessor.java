package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.DrawCommand2;
import app.core.Lists;
import app.core.Path2;
import app.core.PathElement;
import app.core.Rectangle;

/**
 * Draws the bars beside frame runs for a block, then recurses into nested table content.
 */
final class FrameLayoutProcessor {
    /**
     * Walks back from the run's first span over spans of this run or no-wrap spans, stopping just
     * after the first other span. If the walk runs off the start, the cursor goes to the first
     * child.
     */
    private static ListCursor getChildIterator(LayoutRun run) {
        ListCursor iLocator = run.getParentNode().getChildList().openCursor();
        iLocator.seekRequired((Span) run.getFirstSpan());
        while (iLocator.movePrevious()) {
            Span span = (Span) iLocator.skipUnlinked();
            if (span.getOwnerRun() != run && !span.isNoWrap()) {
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
     * Ready frames always count. Otherwise the run is visible if any span up to its last has an
     * expanded document.
     */
    private static boolean isVisibleFrame(LayoutRun run) {
        if (!run.isFrame() || !((TextStyle2) ((ContainerBox) run.getContainer()).getFrameStyle()).isReady()) {
            ListCursor cursor = getChildIterator(run);
            while (true) {
                Span span = (Span) cursor.skipUnlinked();
                if (span.getDocument().isExpanded()) {
                    return true;
                }
                if (span == (Span) run.getLastSpan()) {
                    return false;
                }
                if (span.getOwnerRun() != run) {
                    span.getOwnerRun();
                }
                cursor.moveNext();
            }
        } else {
            return true;
        }
    }

    /**
     * Returns the bar offset in points from values stored in thousandths; -Float.MAX_VALUE means
     * there is no room. Padding of 48000 gives 24; padding of 100000 gives 64.
     */
    private static float computeTop(LayoutRun cmRun) {
        BlockBox ls = cmRun.getParentBlock();
        int margin = cmRun.getOwnerLayout().getSettings().getMode();
        // Mode 5 with flag 1 becomes 3 on odd levels and 1 otherwise.
        if (margin == 5 && cmRun.getSettings().getFlag() == 1) {
            margin = ls.isOddLevel() ? 3 : 1;
        }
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
        // Mode 3 measures the free width past the inset, then adds the inset back to the result.
        float margin3 = ((float) (ls.getTotalWidth() - ls.getInset())) / 1000.0f;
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
        return margin3 + (((float) ls.getInset()) / 1000.0f);
    }

    /**
     * Visits siblings backwards from the root. Type 32 nodes are frame runs; other nodes recurse
     * into their children.
     */
    private static void processTree(NodeWalker walker, Painter bdCursor, ProcessContext output) {
        LayoutEntity child;
        if (walker != null) {
            for (LayoutEntity node = walker.getRoot(); node != null; node = ((ChartItem) node).getPreviousSibling()) {
                ChartItem box = (ChartItem) node;
                if (box.getNodeType() != 32) {
                    child = ((Paragraph) box).getFirstChild();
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

    private static void processSection(DualNodeBlock layout, Painter bdCursor, ProcessContext output) {
        if (layout != null) {
            LayoutEntity node = layout.getFirstLine();
            while (true) {
                Line line = (Line) node;
                if (line != null) {
                    processTree(line, bdCursor, output);
                    node = line.getPreviousSibling();
                } else {
                    return;
                }
            }
        }
    }

    private static void processFrame(LayoutRun run, Painter bdCursor, ProcessContext output) {
        if (isVisibleFrame(run)) {
            run = LayoutRun.resolveMergedRun(run);
            if (run == null) {
                return;
            }
            float left = computeTop(run);
            // Negative offsets, including the no-room value, draw nothing, but nested cells are
            // still visited.
            if (left >= 0.0f) {
                Color2.orDefault(bdCursor.getGraphicsState().getFillStyle().getColor(), Color2.TRANSPARENT);
                Color2 fillColor = bdCursor.getGraphicsState().getFillStyle().getColor();
                PathElement currentFill = new PathElement();
                currentFill.setClip(new ColorOperator(fillColor));
                Path2 path = new Path2();
                Lists.addAndGetIndex(currentFill.getPath().getElements(), path);
                path.setClosed(true);
                // The high 32 bits of the packed offset are taken as the top, in thousandths.
                float top = ((float) ((int) (LayoutEntity.computeOffsetTo(run, 1, true, false) >> 32))) / 1000.0f;
                Rectangle bounds = new Rectangle(left, top, bdCursor.getGraphicsState().getFillStyle().getWidth(), ((float) run.getHeight()) / 1000.0f);
                DrawCommand2 cmd = output.getCanvas().getCommands().newCommand();
                path.append(Path2.rectangle(bounds));
                cmd.setElement(currentFill);
                bdCursor.draw(cmd);
            }
        }
        LayoutEntity node = run.getFirstSpan();
        while (true) {
            Span span = (Span) node;
            if (span != null) {
                if (span.isTableCell()) {
                    FieldRangeSync range = span.createLayoutBox(false);
                    if (range != null) {
                        processTree((ContextualNode) range.getNode(), bdCursor, output);
                    }
                }
                node = span.getPreviousSibling();
            } else {
                return;
            }
        }
    }

    /**
     * Does nothing unless the owner is enabled and the layout settings are visible. Children are
     * walked only while they belong to this block.
     */
    static void process(ObjectLayout layoutDebugger, Painter bdCursor, ProcessContext output) {
        if (layoutDebugger.owner.isEnabled()) {
            BlockBox ls = (BlockBox) layoutDebugger.block;
            LayoutEdge ld = ls.getOwnerLayout();
            if (ld.getSettings().isVisible()) {
                processTree(ls.getLeftSide(), bdCursor, output);
                processTree(ls.getRightSide(), bdCursor, output);
                for (BlockNode2 child = (BlockNode2) ls.getFirstChild(); child != null && child.getParentBlock() == ls; child = child.findPreviousBlock()) {
                    processTree(child, bdCursor, output);
                    processSection(child.getLeadingBorder(), bdCursor, output);
                    processSection(child.getTrailingBorder(), bdCursor, output);
                }
            }
        }
    }
}
