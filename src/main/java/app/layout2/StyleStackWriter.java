/*
 * Computes the style of each node during a tree walk by keeping a stack of StyleSheet2 states, one
 * for each open node. processNodeWithStyle collects the rules that match the node and merges user,
 * rule, inline and default properties through the shared PriorityTable. It then inherits from the
 * parent state, resolves the result against the parent and root states, and pushes a new state
 * that also holds resolved styles for rule levels 1 and 2. Each processNode call must be matched
 * by an exitNode call, which pops both this stack and the rule matcher. The getters read the top
 * state.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.Lists;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Collection;

final class StyleStackWriter {
    private Color2 bodyColor;
    private StyleRuleMatcher runBuilder;
    private TagParser styleSource;
    private BorderColorResolver styleResolver;
    private ArrayList<StyleSheet2> stateStack;
    private PriorityTable writer;
    private CssTableAdjuster nodeVisitor;
    private int outputFormat;
    private Color2 defaultColor;
    private StyleInheritance inheritance;

    StyleStackWriter(Collection<PathSet> fmtPathProviders, TagParser styleTree,
                     PriorityTable drawFmtPropsBuilder, StyleInheritance drawFmtPropsConverter,
                     CssTableAdjuster pathBuilder, BorderColorResolver styleResolver,
                     int exportStream, Color2 defaultColor) {
        // The same output format number drives rule matching and the format-2 table color rule in
        // writeNodeProperties.
        this.runBuilder = new StyleRuleMatcher(fmtPathProviders, exportStream);
        this.styleSource = styleTree;
        this.writer = drawFmtPropsBuilder;
        this.nodeVisitor = pathBuilder;
        this.outputFormat = exportStream;
        this.defaultColor = defaultColor;
        this.styleResolver = styleResolver;
        this.inheritance = drawFmtPropsConverter;
        this.stateStack = new ArrayList<StyleSheet2>();
    }

    /**
     * Counts down from the top: 1 is the state pushed last and size() is the bottom one, while 0
     * or anything past size() yields StyleSheet2.DEFAULT. With three states, 1 maps to index 2 and
     * 3 maps to index 0.
     */
    private StyleSheet2 getStateAt(int relativeLevelUp) {
        return relativeLevelUp > 0 && relativeLevelUp <= this.stateStack.size()
                ? this.stateStack.get(this.stateStack.size() - relativeLevelUp)
                : StyleSheet2.DEFAULT;
    }

    private void applyCurrentFormat(PropertyMap2 props) {
        // With no parent state there is nothing to inherit, so the first node gets only its own
        // properties.
        if (this.stateStack.size() == 0) {
            return;
        }

        // Apply the style of the current parent.
        ComputedStyle drawingFmtProperties = this.getStateAt(1).getDefaultFont();
        this.inheritance.applyTo(props, drawingFmtProperties);
    }

    private void applyNodeStyles(PropertyMap2 props, NamedNode node) {
        this.nodeVisitor.adjust(props, node);
    }

    /**
     * Resolution is relative to the top and bottom states; on an empty stack both are DEFAULT.
     */
    private ComputedStyle resolveStyle(PropertyMap2 props, boolean applyShaping) {
        ComputedStyle rootStateProps = this.getRootState().getDefaultFont();
        ComputedStyle parentStyle = this.getStateAt(1).getDefaultFont();

        return styleResolver.resolveWithContext(props.snapshot(), parentStyle, rootStateProps, applyShaping);
    }

    private void storeLevelStyle(StyleRuleLevels runPaths, int level) {
        ArrayList<PathSet> levelPath = runPaths.getRules(level);
        if (levelPath.size() > 0) {
            ComputedStyle levelProps = this.mergeChildStyles(levelPath);
            this.stateStack.size();
            // This runs after the push in processNodeWithStyle, so level 1 here is the node just
            // pushed, not its parent.
            this.getStateAt(1).putFont(level, levelProps);
        }
    }

    private void writeNodeProperties(PropertyMap2 drawFmtProps, NamedNode node, Iterable<PathSet> fmtFactories, ComputedStyle defaultProps) {
        // The PriorityTable is shared with mergeChildStyles, so it must be emptied before each
        // merge.
        writer.clearEntries();

        ComputedStyle userStyles = this.styleSource.parseElement(node);
        writer.mergeFrom(userStyles, 2, SortKey.zero);

        // Tables take the body color, or the default color, in output format 2.
        if (this.outputFormat == 2) {
            Color2 textColor = this.bodyColor != null ? this.bodyColor : this.defaultColor;
            if (textColor != null && "table".equals(node.getTag())) {
                PropertyMap2 colorProps = new PropertyMap2();
                colorProps.append(new NamedItem("color", new ColorValue(textColor), (byte) 0));
                this.writer.mergeFrom(colorProps.snapshot(), 2, SortKey.infinite);
            }
        }
        // The rule tree is merged once for each entry, each time with that entry's sort key.
        for (PathSet fmtPropsProvider : fmtFactories) {
            for (PathFactory2 builder : fmtPropsProvider.getEntries()) {
                this.writer.mergeFrom(fmtPropsProvider.getTree(), 0, builder.getSortKey());
            }
        }

        // The node's own style comes from the shape, else from its "style" attribute.
        ComputedStyle drawingStyle = null;
        ShapeSource viewProps = Casts.<ShapeSource>cast(node, ShapeSource.class);
        if (viewProps != null) {
            drawingStyle = viewProps.getComputedStyle();
        } else {
            String styleValue = node.format("style");
            if (StringUtils3.isNotEmpty(styleValue)) {
                drawingStyle = CssRuleParser.parseDeclarationValue(styleValue, this.outputFormat);
            }
        }

        if (drawingStyle != null) {
            if (drawingStyle.getCount() != 0)
                this.writer.mergeFrom(drawingStyle, 0, SortKey.infinite);
        }

        // defaultProps goes in last, with the same level and sort key as the inline style.
        if (defaultProps != null) {
            this.writer.mergeFrom(defaultProps, 0, SortKey.infinite);
        }

        writer.exportTo(drawFmtProps);
    }

    private StyleSheet2 getRootState() {
        return this.getStateAt(this.stateStack.size());
    }

    private ComputedStyle mergeChildStyles(ArrayList<PathSet> runPaths) {
        // With no rules, ComputedStyle.DEFAULT is returned and the shared table is left untouched.
        ComputedStyle levelProps = ComputedStyle.DEFAULT;
        runPaths.size();
        if (runPaths.size() > 0) {
            PropertyMap2 newdrawingFmtValues = new PropertyMap2();
            writer.clearEntries();
            for (PathSet fmtPropsProvider : runPaths) {
                for (PathFactory2 builder : fmtPropsProvider.getEntries()) {
                    writer.mergeFrom(fmtPropsProvider.getTree(), 0, builder.getSortKey());
                }
            }

            writer.exportTo(newdrawingFmtValues);
            this.stateStack.size();

            // Merge with inherited properties
            this.inheritance.applyTo(newdrawingFmtValues, this.getStyleAt(0));

            // Unlike the resolution done for each node, shaping is turned on here; inheritance
            // came from level 0 of the top state, which is the node just pushed.
            levelProps = this.resolveStyle(newdrawingFmtValues, true);
        }

        return levelProps;
    }

    final ComputedStyle getStyleAt(int levelsUp) {
        return this.getStateAt(1).getFont(levelsUp);
    }

    final void processNode(NamedNode node) {
        this.processNodeWithStyle(node, null);
    }

    final void processNodeWithStyle(NamedNode node, ComputedStyle defaultStyle) {
        PropertyMap2 drawingFmtValues = new PropertyMap2();

        // Collect the rules that match the node.
        StyleRuleLevels runPaths = this.runBuilder.buildRules(node);
        // Leaf nodes skip the merge, so they carry only inherited values and the ones added by the
        // CssTableAdjuster.
        if (!node.isLeaf()) {
            this.writeNodeProperties(drawingFmtValues, node, runPaths.getRules(0), defaultStyle);
        }

        // Add all properties scoped by the current node.
        this.applyCurrentFormat(drawingFmtValues);

        this.applyNodeStyles(drawingFmtValues, node);
        ComputedStyle resolvedStyle = this.resolveStyle(drawingFmtValues, false);
        ComputedStyle.initDefaults();

        // The resolved color of the body is kept for later table nodes in output format 2, and it
        // stays set after exitNode.
        if ("body".equals(node.getTag())) {
            this.bodyColor = resolvedStyle.getBorderValue("color");
        }

        // Push the new state onto the stack.
        StyleSheet2 stackNode = new StyleSheet2(resolvedStyle, runPaths);
        Lists.addAndGetIndex(this.stateStack, stackNode);

        // Store the styles of levels 1 and 2 in the current state.
        this.storeLevelStyle(runPaths, 1);
        this.storeLevelStyle(runPaths, 2);
    }

    final TagParser getStyleSource() {
        return this.styleSource;
    }

    final ComputedStyle getCurrentStyle() {
        // Here, the level 1 stands for the current node (the last added)
        return this.getStateAt(1).buildMerged();
    }

    final ArrayList<PathFactory2> getCurrentNumbering() {
        return this.getStateAt(1).getEntries();
    }

    final void exitNode() {
        this.stateStack.size();
        // Throws IndexOutOfBoundsException when called more times than processNode; the rule
        // matcher is popped too, so each exit must follow exactly one processNode call.
        this.stateStack.remove(this.stateStack.size() - 1);
        this.runBuilder.pop();
    }

    /**
     * This is level 0 of the top state, not of the bottom one.
     */
    final ComputedStyle getRootStyle() {
        return this.getStyleAt(0);
    }
}
