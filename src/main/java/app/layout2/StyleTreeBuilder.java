/*
 * Builds a KeyFeatures tree from a transformed container tree by visiting its nodes. build seeds
 * the current style point and the default settings, then starts at the root. Each ContainerNode
 * creates one child, which is linked under the node being built and becomes current while that
 * container's children are visited. Most other visits store what they meet on the current node.
 * ContainerNode6 and GroupElement instead choose which children to visit: the first repeats its
 * children once per evaluated style, and the second visits the children of the first matching
 * rule, or its default properties when none match.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Visitor that mirrors the ContainerNode tree as a KeyFeatures tree, recording on each node the
 * style in force and the resolved style.
 */
final class StyleTreeBuilder implements NodeVisitor7 {

    private KeyFeatures current;
    private KeyFeatures result;
    private ChartSettings defaults;
    private StyleBox currentStyle;
    private DocumentContext6 source;

    private StyleTreeBuilder(DocumentContext6 ctx) {
        source = ctx;
    }

    /**
     * Returns a new settings object when the style, its margin or the margin's style is null, so
     * callers always get non-null settings.
     */
    private static ChartSettings defaultStyleOf(StyleBox style) {
        if (style == null || style.getMargin() == null || style.getMargin().getStyle() == null) {
            return new ChartSettings();
        }
        return style.getMargin().getStyle();
    }

    private void visitAll(Iterable<CopyableProperty> iter) {
        if (iter == null) {
            return;
        }

        for (CopyableProperty current : iter) {
            current.applyValue(this);
        }
    }

    public static KeyFeatures build(DocumentContext6 ctx) {
        StyleTreeBuilder instance = new StyleTreeBuilder(ctx);
        ContainerNode root = ctx.getParagraphHandler().transform();
        instance.currentStyle = ctx.getStyleTable().findDocumentPoint();
        // The defaults are looked up with the root's name at the point before the document point,
        // the same lookup visit(ContainerNode) makes for each node.
        instance.defaults = defaultStyleOf(ctx.getStyleTable().findPointByKey(ctx.getStyleTable().findDocumentPoint().getPrevious(), root.getName()));
        instance.visit(root);
        return instance.result;
    }

    /**
     * Starts from the defaults and, when the node has font substitutions, overlays them on a copy.
     * When the node's own table is not the defaults object, the merged settings are copied onto a
     * copy of that table, which becomes the result.
     */
    private ChartSettings computeStyle() {
        ChartSettings table = defaults;
        if (current.fontSubstitutions != null) {
            table = table.copy2();
            table.copyFrom(current.fontSubstitutions);
        }

        if (current.fontTable != defaults) {
            ChartSettings current = this.current.fontTable.copy2();
            current.copyFrom(table);
            table = current;
        }

        return table;
    }

    @Override
    public final void visit(ChartSettings table) {
        current.fontSubstitutions = table;
    }

    @Override
    public final void visit(RuleGroup defaults) {
        current.paragraphDefaults = defaults;
    }

    @Override
    public final void visit(ContainerNode6 node) {
        ArrayList<StyleBox> styles = source.getStyleBuilder().evaluateSequence(node.getAttributes(),
                currentStyle);
        // The outer style is restored after the loop, so siblings are visited under it.
        StyleBox prev = currentStyle;
        Iterator<StyleBox> iter = styles.iterator();
        while (iter.hasNext()) {
            currentStyle = iter.next();
            Iterator<CopyableProperty> innerIter = node.getChildren().iterator();
            while (innerIter.hasNext()) {
                CopyableProperty current = innerIter.next();
                current.applyValue(this);
            }
        }
        currentStyle = prev;
    }

    @Override
    public final void visit(GroupNode node) {
        current.footnotes = source.getStyleBuilder().evaluateSequence(node.getChildren(), currentStyle);
    }

    @Override
    public final void visit(GroupElement group) {
        // Rules are tried in order. The first rule whose comparison with the evaluated value holds
        // has its children visited and ends the method, so the group's default properties are used
        // only when no rule matched.
        for (RtfElement current : group.getChildren()) {
            int path = current.getLeft();
            int flag = current.getFlags();
            TableGridData values = current.getAttributes();
            int value = source.getTextHandler().evaluate(path, flag, values, currentStyle,
                    computeStyle());
            String op = current.getAlias();
            int func = FunctionEvaluator.getFunctionValue(op);
            boolean res = FunctionEvaluator.compareByOperator(current.getRight(), value, func);
            if (res) {
                visitAll(current.getChildren());
                return;
            }
        }

        if (group.getProperties() != null) {
            visitAll(group.getProperties().getChildren());
        }
    }

    @Override
    public final void visit(ItemList8 object) {
        current.runDefaults = object;
    }

    @Override
    public final void visit(StringHolder w) {
        current.settings = w;
    }

    @Override
    public final void visit(PictureElement e) {
        current.styles = e;
    }

    @Override
    public final void visit(ContainerNode node) {
        // headerPart keeps the style point in force. footerPart holds the point found for this
        // node's name before that point.
        KeyFeatures child = new KeyFeatures();
        child.headerPart = currentStyle;
        StyleBox headerPart = source.getStyleTable().findPointByKey(currentStyle.getPrevious(), node.getName());
        child.footerPart = headerPart;
        child.numbering = node;
        child.fontTable = defaultStyleOf(child.footerPart);
        // The first container visited becomes the result root. Each later one is attached to the
        // node being built.
        if (current == null) {
            result = child;
        } else {
            Lists.addAndGetIndex(current.childNodes, child);
            child.parentNode = current;
        }
        // current is restored afterwards, so the next sibling attaches to the same parent.
        KeyFeatures backup = current;
        current = child;
        Iterator<CopyableProperty> iter = node.getChildren().iterator();
        while (iter.hasNext()) {
            CopyableProperty val = iter.next();
            val.applyValue(this);
        }
        current = backup;
    }
}
