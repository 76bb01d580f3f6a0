/*
 * Breaks a row of layout nodes into rows no wider than maxWidth, with one breaker per breakLines
 * call. If the root has a direct TextElement child, wrapParagraph splits the children at each such
 * child and wraps each segment; otherwise the root is wrapped as a whole. wrapOverflow replaces an
 * overflowing node's children with a ColumnContainer of rows that layoutItem and placeItem fill.
 * Items pass through a buffer: pendingLine with committedWidth, plus one held pendingItem with
 * pendingWidth, so a held item can be pushed to start the next row.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.Pattern2;
import java.util.ArrayList;

final class LineBreaker2 {

    /**
     * Items accepted for the current row but not yet moved into it; committedWidth is their summed
     * width.
     */
    private ArrayList<LayoutNode2> pendingLine = new ArrayList<LayoutNode2>();

    private float committedWidth;

    /**
     * At most one held item; drainPending can leave it behind so it opens the next row.
     */
    private LayoutNode2 pendingItem;

    private float pendingWidth;

    /**
     * Set once a held item's text matches OPERATOR_PATTERN; while set, every item that fits goes
     * through flushPending, and it is cleared after an overflow break.
     */
    private boolean pendingBreak;

    /**
     * A NaN limit makes exceedsWidth return false, so nothing is wrapped.
     */
    private float maxWidth = Float.NaN;

    /**
     * Checks direct children only.
     */
    private static boolean containsBreak(LayoutNode2 operator) {
        for (LayoutNode2 item : operator.getChildren()) {
            if (item instanceof TextElement) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextElement children act as separators and are not copied into any row: children [a, T, b,
     * c] become one column with rows [a] and [b, c], each passed to wrapOverflow. A leading
     * TextElement gives an empty first row.
     */
    private void wrapParagraph(LayoutNode2 paragraph) {
        MathElement node = paragraph.getNode();
        ContextHolder context = paragraph.getOwner();
        ColumnContainer outer = new ColumnContainer(context, node);
        LayoutNode2 inner = new LayoutNode2(context, node);
        outer.addChild(inner);

        for (LayoutNode2 child : paragraph.getChildren()) {
            if (child instanceof TextElement) {
                wrapOverflow(inner);
                inner = new LayoutNode2(context, node);
                outer.addChild(inner);
            } else {
                inner.addChild(child);
            }
        }
        wrapOverflow(inner);
        paragraph.getChildren().clear();
        paragraph.getChildren().add(outer);
    }

    private float currentWidth() {
        return committedWidth + pendingWidth;
    }

    /**
     * The first row gets preferred width 60; placeItem reads it as the starting width of every new
     * row, so continuation rows are indented.
     */
    private void wrapOverflow(LayoutNode2 operand) {
        if (exceedsWidth(operand)) {
            MathElement node = operand.getNode();
            ContextHolder context = operand.getOwner();
            ColumnContainer container = new ColumnContainer(context, node);
            LayoutNode2 defaultNode = new LayoutNode2(context, node);
            defaultNode.setPreferredWidth(60.0f);
            container.addChild(defaultNode);
            // Running width of the last row, threaded through every layoutItem call.
            float placeholderWidth = 0;

            for (LayoutNode2 source : operand.getChildren()) {
                placeholderWidth = layoutItem(placeholderWidth, source, container, true);
            }
            // Moves whatever is still buffered, held item included, into the last row; without
            // this it would be lost when the children are cleared.
            drainPending(container.getLastChild(), true);
            operand.getChildren().clear();
            operand.getChildren().add(container);
        }
    }

    private static boolean startsWithOperator(LayoutNode2 body) {
        TextElement2 text = Casts.castTo(body, TextElement2.class);
        if (text != null) {
            String texts = text.getText();
            if (OPERATOR_PATTERN.matches(texts)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commits the previous held item, then holds the new item if isLaidOut() is true, or commits
     * it. Example: committed 30, held 10, new laid-out item 5 gives committed 40, held 5,
     * currentWidth 45.
     */
    private void flushPending(LayoutNode2 item) {
        if (pendingItem != null) {
            Lists.addAndGetIndex(pendingLine, pendingItem);
            pendingItem = null;
            committedWidth = committedWidth + pendingWidth;
            pendingWidth = 0.0f;
        }

        if (item.isLaidOut()) {
            pendingItem = item;
            pendingWidth = item.getBoundsRect().getWidth();
            pendingBreak |= startsWithOperator(item);
        } else {
            Lists.addAndGetIndex(pendingLine, item);
            committedWidth = committedWidth + item.getBoundsRect().getWidth();
        }
    }

    private static Pattern2 OPERATOR_PATTERN = new Pattern2("[<=>≃≄≇≈≉≊≠≡≢≤≥≦≧≪≫]", 0);

    /**
     * pendingHeight is the width already used on the last row; the updated width is returned.
     */
    private float placeItem(float pendingHeight, LayoutNode2 item, ColumnContainer container) {
        MathElement node = container.getNode();
        ContextHolder context = container.getOwner();
        LayoutNode2 allPending = container.getFirstChild();
        LayoutNode2 last = container.getLastChild();
        boolean exceeds = currentWidth() + pendingHeight + item.getBoundsRect().getWidth() > maxWidth;
        // True when the row plus the buffer is still under the limit and an item is held, so
        // committed items can stay on this row.
        boolean fitslineItem = currentWidth() + pendingHeight < maxWidth && pendingItem != null;
        if (exceeds) {
            if (!fitslineItem) {
                last = new LayoutNode2(context, node);
                last.setPreferredWidth(0.0f);
                container.addChild(last);
                pendingHeight = allPending.getPreferredWidth();
            }
            // Moves only committed items, keeping the held item for the next step.
            pendingHeight += drainPending(last, false);
            // Example: limit 100, row 90 after draining, held 5, item 30 gives 125, so a new row
            // starts at 60 and receives both, reaching 95.
            if (pendingHeight + pendingWidth + item.getBoundsRect().getWidth() > maxWidth) {
                last = new LayoutNode2(context, node);
                last.setPreferredWidth(0.0f);
                container.addChild(last);
                pendingHeight = allPending.getPreferredWidth();
            }
            pendingHeight += drainPending(last, true);
            last.addChild(item);
            pendingHeight += item.getBoundsRect().getWidth();
            // A row that overflows even on its own drops the indent for later rows.
            if (maxWidth < pendingHeight) {
                allPending.setPreferredWidth(0.0f);
            }
            pendingBreak = false;
        } else {
            // An item that fits is buffered when it is laid out or after an operator; otherwise
            // the buffer and the item go straight onto the last row.
            if (item.isLaidOut() || pendingBreak) {
                flushPending(item);
            } else {
                pendingHeight += drainPending(last, true);
                last.addChild(item);
                pendingHeight += item.getBoundsRect().getWidth();
            }
        }
        return pendingHeight;
    }

    /**
     * An item that would reach the limit and can grow is split into its children instead of being
     * placed whole.
     */
    private float layoutItem(float totalWidth, LayoutNode2 current, ColumnContainer column, boolean parentLast) {
        if (!(current.getBoundsRect().getWidth() + totalWidth < maxWidth) && current.canGrow()) {
            boolean rowGuard = totalWidth > 0.0f && currentWidth() > 0.0f;
            // Only for direct children of the wrapped node: when both the row and the buffer hold
            // width and an item is held, a new row takes the committed items, starting at the
            // first row's preferred width.
            if (rowGuard && parentLast && pendingItem != null) {
                ContextHolder holder = column.getOwner();
                MathElement element = column.getNode();
                LayoutNode2 row = new LayoutNode2(holder, element);
                row.setPreferredWidth(0);
                column.addChild(row);
                float firstWidth = column.getFirstChild().getPreferredWidth();
                totalWidth = drainPending(row, false) + firstWidth;
            }
            for (LayoutNode2 item : current.getChildren()) {
                totalWidth = layoutItem(totalWidth, item, column, false);
            }
        } else {
            totalWidth = placeItem(totalWidth, current, column);
        }
        return totalWidth;
    }

    /**
     * Moves pendingLine into target in order and returns its width, plus the held width when
     * includePending is true; the moved buffer is always reset.
     */
    private float drainPending(LayoutNode2 target, boolean includePending) {
        float width = committedWidth;
        for (LayoutNode2 source : pendingLine) {
            target.addChild(source);
        }
        pendingLine.clear();
        committedWidth = 0.0f;
        if (includePending && pendingItem != null) {
            target.addChild(pendingItem);
            pendingItem = null;
            width = width + pendingWidth;
            pendingWidth = 0.0f;
        }
        return width;
    }

    private LineBreaker2(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    static void breakLines(LayoutNode2 root, float maxWidth) {
        LineBreaker2 breaker = new LineBreaker2(maxWidth);
        if (containsBreak(root)) {
            breaker.wrapParagraph(root);
        } else {
            breaker.wrapOverflow(root);
        }
    }

    /**
     * Lays each child out once so that its bounds width can be summed; nodes with fewer than two
     * children never wrap.
     */
    private boolean exceedsWidth(LayoutNode2 operand) {
        if (Float.isNaN(maxWidth)) {
            return false;
        } else if (operand.getChildren().size() <= 1) {
            return false;
        } else {
            float totalWidth = 0.0f;

            for (LayoutNode2 operator : operand.getChildren()) {
                operator.layoutOnce();
                totalWidth = totalWidth + operator.getBoundsRect().getWidth();
            }
            return totalWidth > maxWidth;
        }
    }
}
