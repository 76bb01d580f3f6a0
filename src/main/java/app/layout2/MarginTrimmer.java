/*
 * Walks a GridBuilder tree depth-first while a StyleStackWriter computes each node's style,
 * passing the summed margins and paddings of block elements down to children on each side. Frames
 * sit on a ReverseStack while their element is being visited; each keeps the lowest edge (always
 * zero or below) found in its subtree, and moves to pendingFrames when the walk leaves its
 * element. Style attributes are rewritten only after the whole walk, in trimSubtree. A nested
 * frame's effective margin is its own minimum minus its parent frame's.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.ReverseStack;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Side-effects: modifies the margins of DOM elements as needed.
 * <p>
 * Negative horizontal margins can make elements stick out of the visible page width. This class
 * trims such margins and reports every trimmed margin.
 * <p>
 * A single traversal of the DOM keeps track of the cumulative left and right margins of each element.
 * Frames are opened for some elements; the most negative cumulative margin found inside a frame is
 * stored on it. After the traversal, the margin of each frame's element is reduced by that amount.
 */
final class MarginTrimmer {
    /**
     * Style engine for the walk; every processNodeWithStyle or processNode call is paired with
     * exitNode, so its style stack follows the recursion.
     */
    private StyleStackWriter layoutEngine;

    /**
     * May be null; reportTrimmed then does nothing.
     */
    private EventHandler warnings;

    /**
     * Frames whose element is still being visited, innermost on top; currentFrame reads the top or
     * gives null when empty.
     */
    private ReverseStack<TrimFrame> frames = new ReverseStack<>();
    /**
     * Frames whose element has been left, in the order they were closed, so inner frames come
     * before the frames enclosing them.
     */
    private ArrayList<TrimFrame> pendingFrames = new ArrayList<>();

    /**
     * Trims the margins of the elements under {@code root}.
     */
    static void trimDocument(GridBuilder root, Collection<PathSet> paths, HtmlSaveOptions options, EventHandler warnings) {
        // A fresh trimmer per call, so the frame stack and the pending list start empty.
        MarginTrimmer trimmer = new MarginTrimmer(paths, options, warnings);
        trimmer.trimSubtree(root);
    }

    private MarginTrimmer(Collection<PathSet> paths, HtmlSaveOptions options, EventHandler warnings) {
        int listStyle = 0;

        // An option value of 0 selects list style 2; any other option value leaves it at 0.
        if (options.getListStyle() == 0)
            listStyle = 2;

        ProcessorFactory factory = new ProcessorFactory(listStyle);

        layoutEngine = factory.createRunLayout(paths);
        factory.createRenderer();

        this.warnings = warnings;
    }

    /**
     * Accepts only a type-2 node whose children are all GridBuilders: exactly one child that is
     * not of type 3 and passes the name check, with at most one type-3 child before it and at most
     * one after it. For example, type 3, named, type 3 gives true, while type 3, type 3 gives
     * false.
     */
    private static boolean isTrimmable(GridBuilder element) {
        if (element.getNodeType() != 2)
            return false;

        boolean canDisplayTwoNewlines = true;
        boolean canDisplayFiveNewlines = true;

        for (LayoutNode7 node : element.getChildren()) {
            GridBuilder child = Casts.as(node, GridBuilder.class);
            if (child == null)
                return false;

            if (child.getNodeType() == 3) {
                if (canDisplayTwoNewlines)
                    canDisplayTwoNewlines = false;
                else
                    return false;
            } else {
                if ("".equals(child.getName()) && canDisplayFiveNewlines) {
                    canDisplayFiveNewlines = false;
                    // Another node of type 3 is allowed after this one.
                    canDisplayTwoNewlines = true;
                } else
                    return false;
            }
        }

        // A node with no children, or with only type-3 children, returns false because the named
        // child was never seen.
        return !canDisplayFiveNewlines;
    }

    private static double getMarginValue(ComputedStyle style, String property) {
        double value = style.getLength(property);
        // The -Double.MAX_VALUE result of getLength is mapped to 0, so it never enters margin sums
        // or minimums.
        if (value == -Double.MAX_VALUE)
            return 0;
        else
            return value;
    }

    private void trimSubtree(GridBuilder root) {
        frames.size();
        pendingFrames.size();

        // The walk starts with zero margins, zero shift and outside any block region.
        trimNode(root, 0, 0, 0, false);

        frames.size();

        // Both sides of each frame are trimmed only after the walk, so the styles computed during
        // the walk come from the unedited attributes.
        for (TrimFrame frame : pendingFrames) {
            trimSide(frame, true);
            trimSide(frame, false);
        }
        // Cleared so that a later call on the same trimmer does not trim these frames again.
        pendingFrames.clear();
    }

    private void trimNode(GridBuilder element, double sumOfLeftMargin, double sumOfRightMargins,
            double shift, boolean inBlock) {
        // Head subtrees are skipped before the engine is entered, so no exitNode is owed for them.
        if ("head".equals(element.getName()))
            return;

        layoutEngine.processNodeWithStyle(ViewStateAdapter.of(element), null);

        boolean usedAsBlock = isTrimmable(element);
        // Once an element qualifies, inBlock stays true for its whole subtree through the
        // recursive argument.
        if (usedAsBlock)
            inBlock = true;

        // A frame opens only when there is no frame or the top frame is a root frame. A non-root
        // frame on top therefore blocks any further frames until its element is left.
        if ((currentFrame() == null || currentFrame().isRoot()) &&
                (element.getNodeType() == 5 || element.getNodeType() == 4 ||
                        "table".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()) ||
                        "".equals(element.getName()))) {
            boolean isRoot = "table".equals(element.getName()) ||
                    "".equals(element.getName());

            TrimFrame parent = null;
            // A closed frame on top is not used as parent, so the new frame's effective margins
            // are not measured relative to it.
            if (currentFrame() != null && currentFrame().isOpen())
                parent = currentFrame();
            frames.push(new TrimFrame(element, parent, isRoot));
        }

        if ("".equals(element.getName())) {
            if (currentFrame() != null)
                currentFrame().close(false);

            // Children of this element measure their margins from zero again.
            sumOfLeftMargin = 0;
            sumOfRightMargins = 0;
        }

        ComputedStyle style = layoutEngine.getRootStyle();

        boolean isAbsolute = "absolute".equals(style.getProperty("position"));

        boolean isNewBlock;
        double marginLeftSelf = 0, marginRightSelf = 0, paddingLeft = 0, paddingRight = 0, textIndent = 0;

        // Inside a block region, any block-level or absolutely positioned element counts as a new
        // block; outside one, only the element that owns the current frame does.
        if (inBlock)
            isNewBlock = BlockDisplay.isBlockElement(ViewStateAdapter.of(element), style) || isAbsolute;
        else
            isNewBlock = currentFrame() != null && currentFrame().getElement() == element;

        if (isNewBlock) {
            marginLeftSelf = getMarginValue(style, "margin-left");
            marginRightSelf = getMarginValue(style, "margin-right");
            paddingLeft = getMarginValue(style, "padding-left");
            paddingRight = getMarginValue(style, "padding-right");
            textIndent = getMarginValue(style, "text-indent");

            boolean isRTL = "rtl".equals(style.getProperty("direction"));

            // Lower the current frame's margins by the most negative edges of this element.
            if (currentFrame() != null) {
                // For example, sums left 10 and margin-left -30 give -20; with text-indent 5 the
                // indented edge is -15, so marginLeft becomes min(0, -20, -15) = -20.
                double marginLeftOfChild = sumOfLeftMargin + marginLeftSelf;
                if (isAbsolute)
                    marginLeftOfChild += shift;

                double marginRightOfChild = sumOfRightMargins + marginRightSelf;
                // The text-indent applies on the start side: right for rtl, left otherwise.
                double indentedEdge = isRTL ? marginRightOfChild + textIndent : marginLeftOfChild + textIndent;

                // Clamped at 0, so only edges below zero can lower the frame's margins.
                double marginLeft = Math.min(0, marginLeftOfChild);
                if (!isRTL) {
                    marginLeft = Math.min(marginLeft, indentedEdge);
                    if ("".equals(element.getName()))
                        marginLeft = Math.min(marginLeft, -element.getOffset());
                }

                double marginRight = Math.min(0, marginRightOfChild);
                if (isRTL) {
                    marginRight = Math.min(marginRight, indentedEdge);
                    if ("".equals(element.getName()))
                        marginRight = Math.min(marginRight, -element.getOffset());
                }

                // The frame keeps the lowest value seen anywhere in its subtree.
                currentFrame().getLeftMargin().value = Math.min(currentFrame().getLeftMargin().value, marginLeft);
                currentFrame().getRightMargin().value = Math.min(currentFrame().getRightMargin().value, marginRight);
            }

            // Padding raises the sums passed to the children but not this element's own edge.
            sumOfLeftMargin += marginLeftSelf + paddingLeft;
            sumOfRightMargins += marginRightSelf + paddingRight;
        }

        // Process the children of the node
        if (element.getChildren().getCount() > 0) {
            for (LayoutNode7 node : element.getChildren()) {
                GridBuilder child = Casts.as(node, GridBuilder.class);
                // Each child gets its own copy of the sums and this element's text-indent as
                // shift, so siblings never see each other's margins. Non-GridBuilder children are
                // skipped.
                if (child != null)
                    trimNode(child, sumOfLeftMargin, sumOfRightMargins, textIndent, inBlock);
            }
        }

        // Leaves the node entered by processNodeWithStyle above.
        layoutEngine.exitNode();

        // A frame is finished when the walk leaves its own element. adjustMarginsFromStyle reads
        // it as the current frame, so it has to run before the pop.
        if (currentFrame() != null && currentFrame().getElement() == element) {
            adjustMarginsFromStyle(element, style);
            TrimFrame frame = frames.pop();
            Lists.addAndGetIndex(pendingFrames, frame);
        }
    }

    /**
     * Skips frames with nothing to trim. For the rest, it records each side's margin with the
     * inline style (original) and without it (shift).
     */
    private void adjustMarginsFromStyle(GridBuilder element, ComputedStyle style) {
        TrimFrame frame = currentFrame();

        // Nothing to trim on either side.
        if (MathUtil.isZero(frame.getLeftMargin().getEffectiveValue()) &&
                MathUtil.isZero(frame.getRightMargin().getEffectiveValue()))
            return;

        // Remove style from the element
        LabeledEntry oldStyle = element.getAttributes().findByName("style");
        ComputedStyle adjustedStyle;

        if (oldStyle != null) {
            // The style attribute is taken off only while the engine computes the margins from the
            // other sources, and it is set back straight after.
            element.getAttributes().removeByName("style");

            layoutEngine.processNode(ViewStateAdapter.of(element));
            adjustedStyle = layoutEngine.getRootStyle();
            layoutEngine.exitNode();

            // Add style back to the element
            element.getAttributes().set(oldStyle);
        } else
            adjustedStyle = style;

        // trimSide uses these values: original minus the effective value gives the new margin, and
        // shift tells whether an explicit declaration is needed.
        frame.getLeftMargin().original = getMarginValue(style, "margin-left");
        frame.getRightMargin().original = getMarginValue(style, "margin-right");
        frame.getLeftMargin().shift = getMarginValue(adjustedStyle, "margin-left");
        frame.getRightMargin().shift = getMarginValue(adjustedStyle, "margin-right");
    }

    //===========================Trim Frame======================
    private static final class Margin {
        double value;
        double original;
        double shift;

        // Margin of the enclosing frame, subtracted in getEffectiveValue().
        private Margin parent;

        /**
         * Subtracts the enclosing frame's value, so a nested frame trims only the part beyond its
         * parent. For example, value -30 with parent -20 gives -10.
         */
        final double getEffectiveValue() {
            double r = value;
            if (parent != null)
                r -= parent.value;
            return r;
        }

        Margin(Margin parent) {
            this.parent = parent;
        }
    }

    /**
     * An element whose margins may be trimmed, with its margins linked to its parent frame's.
     */
    private static final class TrimFrame {
        private GridBuilder element;
        private boolean root;

        private Margin leftMargin;
        private Margin rightMargin;

        private boolean open;

        final boolean isOpen() {
            return open;
        }

        /**
         * Marks the frame closed so that later frames are not parented to it.
         */
        final void close(boolean isClosed) {
            open = false;
        }

        final Margin getRightMargin() {
            return rightMargin;
        }

        final Margin getLeftMargin() {
            return leftMargin;
        }

        final boolean isRoot() {
            return root;
        }

        final GridBuilder getElement() {
            return element;
        }

        TrimFrame(GridBuilder element, TrimFrame parent, boolean isRoot) {
            this.element = element;
            this.root = isRoot;

            // The margins are linked to the parent frame's margins, not to the parent frame
            // itself; getEffectiveValue reads the parent's value.
            leftMargin = new Margin(parent != null ? parent.leftMargin : null);
            rightMargin = new Margin(parent != null ? parent.rightMargin : null);
            open = true;
        }
    }

    private void trimSide(TrimFrame frame, boolean isLeft) {
        Margin margin = isLeft ? frame.getLeftMargin() : frame.getRightMargin();
        double value = margin.getEffectiveValue();
        // A side whose effective value is zero is neither rewritten nor reported.
        if (MathUtil.isZero(value))
            return;

        String marginProperty = isLeft ? "margin-left" : "margin-right";

        // The current inline style is parsed into a declaration map, so its other declarations
        // survive the rewrite.
        PropertyMap2 decl = new PropertyMap2(CssRuleParser.parseDeclarationValue(frame.getElement().getAttributeValue("style", ""), 0));
        decl.add(marginProperty);

        // For example, original -40 and effective value -30 give -10. No margin declaration is
        // appended when that equals the margin the element gets without its inline style.
        double trimmedValue = margin.original - value;
        if (!MathUtil.areEqual(trimmedValue, margin.shift)) {
            ValueList list = new ValueList(new LengthValue(trimmedValue, 4));
            decl.append(new NamedItem(marginProperty, list));
        }

        // The old style attribute is removed before the rebuilt one is set.
        frame.getElement().getAttributes().removeByName("style");
        frame.getElement().getAttributes().set(new StyleEntry(decl.snapshot()));

        reportTrimmed(isLeft, margin.original);
    }

    private void reportTrimmed(boolean isLeft, double original) {
        if (warnings == null)
            return;

        String margin = isLeft ? "Left" : "Right";
        // The reported value is the margin as it was before trimming, formatted by
        // formatDoubleTwo.
        String msg = margin + " margin of an element was trimmed. The original value was "
                + NumberFormatHelper.formatDoubleTwo(original);

        FormatMapper evt = new FormatMapper(65536, 16, msg);
        warnings.handle(evt);
    }

    private TrimFrame currentFrame() {
        TrimFrame frame = null;
        if (frames.size() > 0)
            frame = frames.peek();
        return frame;
    }
}
