package app.layout2;

import app.core.Lists;

/**
 * Hands the rules (dgm:ruleLst) of a diagram layout node that relax the node's own values to its
 * element: each becomes a GlyphPosition (rule value, factor and max) that the element's autofit
 * tries. Each algorithm reads its own constraint types, and a rule on a value the algorithm does
 * not read is dropped. Rules on child or descendant values are handed on by
 * LayoutRuleResolver.resolveLocal, once every element exists.
 */
final class NodeConstraints {
    /** w, h. */
    private static final int[] SIZE = {61, 16};
    /** snake: w, h, alignOff, begPad, endPad, sp, sibSp, secSibSp. */
    private static final int[] SNAKE = {61, 16, 1, 4, 15, 30, 29, 28};
    /** lin: w, h, sp, begPad, endPad. */
    private static final int[] LINEAR = {61, 16, 30, 4, 15};
    /** conn: w, h, begPad, endPad, connDist, stemThick. */
    private static final int[] CONNECTOR = {61, 16, 4, 15, 8, 31};
    /** tx: w, h, primFontSz, secFontSz, lMarg, rMarg, tMarg, bMarg. */
    private static final int[] TEXT = {61, 16, 22, 27, 20, 25, 33, 6};

    private NodeConstraints() {
    }

    static void applyRadial(KeyFeatures node) {
        addSelfRules(node, SNAKE);
    }

    static void applyTree(KeyFeatures node) {
        addSelfRules(node, LINEAR);
    }

    static void applyGrid(KeyFeatures node) {
        addSelfRules(node, CONNECTOR);
    }

    static void applyStack(KeyFeatures node) {
        addSelfRules(node, TEXT);
    }

    static void applyFlow(KeyFeatures node) {
        addSelfRules(node, SIZE);
    }

    private static void addSelfRules(KeyFeatures node, int[] types) {
        LayoutItem2 element = node.sectionProperties;
        if (element == null || node.paragraphDefaults == null || node.paragraphDefaults.getRules() == null) {
            return;
        }
        for (ConstraintRule rule : node.paragraphDefaults.getRules()) {
            StyleKey target = rule.getTarget();
            // for = "self" (2)
            if (target.getType() == 2 && reads(types, target.getKind())) {
                addRule(element, rule);
            }
        }
    }

    /** The rule as a position on the element's value of the rule's constraint type. */
    static void addRule(LayoutItem2 element, ConstraintRule rule) {
        ShadingLimit value = element.getLayoutManager().getLimit(rule.getTarget().getKind());
        Lists.addAndGetIndex(element.getLayoutManager().getPositions(),
                new GlyphPosition(value, rule.getFactor(), rule.getMax(), rule.getValue(), rule.getTarget()));
    }

    private static boolean reads(int[] types, int type) {
        for (int t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
