package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Resolves the constraints (dgm:constrLst) and rules (dgm:ruleLst) of one diagram layout node
 * into operations on the elements' values, logged in the context's frame handler (later
 * operations win when the values are replayed). LayoutBuilder runs the steps over the whole tree
 * in order: the root takes the drawing's size, constant constraints, composite sizes, referenced
 * constraints, layout, finish. Point-type filters (ptType) are not applied.
 */
final class LayoutRuleResolver {
    private static final int FOR_CHILD = 0;
    private static final int FOR_DESCENDANT = 1;
    private static final int FOR_SELF = 2;
    private static final int OP_GTE = 2;
    private static final int OP_LTE = 3;

    private final KeyFeatures node;

    LayoutRuleResolver(KeyFeatures node) {
        this.node = node;
    }

    private LayoutItem2 element() {
        return this.node.sectionProperties;
    }

    private ArrayList<Scaling2> constraints() {
        return this.node.runDefaults == null || this.node.runDefaults.getItems3() == null
                ? new ArrayList<Scaling2>() : this.node.runDefaults.getItems3();
    }

    /** Root step: the drawing's size (mm) is the root's w (61) or h (16). */
    final void runPass(int type) {
        LayoutItem2 element = element();
        if (element == null) {
            return;
        }
        long size = element.getContext().getSizeMm();
        float value = type == 16 ? app.core.FloatPacker.highFloat(size) : Float.intBitsToFloat((int) size);
        element.getContext().getFrameHandler().addFillOp(value, element.findMarker(type));
    }

    /**
     * Constraints that name no reference take their value (val) as is; rules on child or
     * descendant values go to those elements.
     */
    final void resolveLocal() {
        if (element() == null) {
            return;
        }
        for (Scaling2 constraint : constraints()) {
            if (constraint.getSecondary() == null || constraint.getSecondary().getKind() == 0) {
                apply(constraint, constraint.getOffset(), findTargets(constraint.getPrimary(), null));
            }
        }
        if (this.node.paragraphDefaults != null && this.node.paragraphDefaults.getRules() != null) {
            for (ConstraintRule rule : this.node.paragraphDefaults.getRules()) {
                if (rule.getTarget().getType() != FOR_SELF) {
                    for (LayoutItem2 target : findTargets(rule.getTarget(), null)) {
                        NodeConstraints.addRule(target, rule);
                    }
                }
            }
        }
    }

    /**
     * Composite step (children first): a composite whose w or h no constraint set takes the
     * bounding box of its children's l/t and w/h.
     */
    final void resolveBoxes(HashMap<LayoutItem2, KeyFeatures> nodeByElement) {
        if (!(element() instanceof LayoutBlock2)) {
            return;
        }
        LayoutBlock2 box = (LayoutBlock2) element();
        box.getLayoutManager().reset();
        float right = 0.0f;
        float bottom = 0.0f;
        for (LayoutItem2 child : box.getChildren3()) {
            if (!nodeByElement.containsKey(child)) {
                continue;
            }
            child.getLayoutManager().reset();
            right = Math.max(right, finite(child.findMarker(19).getValue()) + finite(child.findMarker(61).getValue()));
            bottom = Math.max(bottom, finite(child.findMarker(32).getValue()) + finite(child.findMarker(16).getValue()));
        }
        DrawList ops = box.getContext().getFrameHandler();
        if (Float.isInfinite(box.findMarker(61).getValue()) && right > 0.0f) {
            ops.addFillOp(right, box.findMarker(61));
        }
        if (Float.isInfinite(box.findMarker(16).getValue()) && bottom > 0.0f) {
            ops.addFillOp(bottom, box.findMarker(16));
        }
    }

    /** Constraints with a reference: value = the referenced value times the factor (fact). */
    final void resolveReferences(HashMap<LayoutItem2, KeyFeatures> nodeByElement) {
        if (element() == null) {
            return;
        }
        for (Scaling2 constraint : constraints()) {
            StyleKey reference = constraint.getSecondary();
            if (reference == null || reference.getKind() == 0) {
                continue;
            }
            ArrayList<LayoutItem2> sources = findTargets(reference, nodeByElement);
            if (sources.isEmpty()) {
                continue;
            }
            LayoutItem2 source = sources.get(0);
            source.getLayoutManager().reset();
            float value = source.findMarker(reference.getKind()).getValue();
            if (Float.isInfinite(value) || Float.isNaN(value)) {
                continue;
            }
            apply(constraint, value * constraint.getFactor(), findTargets(constraint.getPrimary(), nodeByElement));
        }
    }

    /** Replays the log into this node's values; the root then lays the whole tree out. */
    final void computeSizes() {
        LayoutItem2 element = element();
        if (element == null) {
            return;
        }
        element.getLayoutManager().reset();
        if (this.node.parentNode == null) {
            element.relayout();
        }
    }

    /** The values of the final log stand for painting; no extent is pending any more. */
    final void finish() {
        LayoutItem2 element = element();
        if (element != null) {
            element.getLayoutManager().reset();
            element.getLayoutManager().clearState();
        }
    }

    /** op none/equ sets the value; gte/lte only move a value that breaks the bound. */
    private static void apply(Scaling2 constraint, double value, ArrayList<LayoutItem2> targets) {
        int type = constraint.getPrimary().getKind();
        for (LayoutItem2 target : targets) {
            ShadingLimit limit = target.findMarker(type);
            if (constraint.getKind() == OP_GTE || constraint.getKind() == OP_LTE) {
                target.getLayoutManager().reset();
                float current = limit.getValue();
                boolean broken = !Float.isInfinite(current)
                        && (constraint.getKind() == OP_GTE ? current < value : current > value);
                if (!broken) {
                    continue;
                }
            }
            target.getContext().getFrameHandler().addFillOp((float) value, limit);
        }
    }

    /**
     * The elements a key's "for" and "forName" select: self, the direct children or all
     * descendants; a name picks the node of that name among them, or anywhere in the diagram
     * when the map is given and none of them has it.
     */
    private ArrayList<LayoutItem2> findTargets(StyleKey key, HashMap<LayoutItem2, KeyFeatures> nodeByElement) {
        ArrayList<KeyFeatures> nodes = new ArrayList<KeyFeatures>();
        switch (key.getType()) {
            case FOR_CHILD:
                Lists.addAllFrom(nodes, this.node.getNestedNodes(true));
                break;
            case FOR_DESCENDANT:
                Lists.addAllFrom(nodes, this.node.getNestedNodes(false));
                break;
            default:
                nodes.add(this.node);
                break;
        }
        String name = key.getName();
        ArrayList<LayoutItem2> targets = new ArrayList<LayoutItem2>();
        for (KeyFeatures candidate : nodes) {
            if (candidate.sectionProperties != null && (name == null || name.isEmpty() || hasName(candidate, name))) {
                targets.add(candidate.sectionProperties);
            }
        }
        if (targets.isEmpty() && nodeByElement != null && name != null && !name.isEmpty()) {
            for (KeyFeatures candidate : nodeByElement.values()) {
                if (hasName(candidate, name)) {
                    targets.add(candidate.sectionProperties);
                }
            }
        }
        return targets;
    }

    private static boolean hasName(KeyFeatures node, String name) {
        return node.numbering != null && name.equals(node.numbering.getName());
    }

    private static float finite(float value) {
        return Float.isInfinite(value) || Float.isNaN(value) ? 0.0f : value;
    }
}
