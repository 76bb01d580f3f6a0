/*
 * Holds an ordered list of child nodes under a style state and an owning PropertyDefaults.
 * Attaching and copying the container carry through to every child, and a one-way frozen flag can
 * be set and read.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

class ChildContainer extends StatefulNode {
    private ArrayList<StatefulNode> children
        = new ArrayList<>();
    private PropertyDefaults owner;
    public ChildContainer (PropertyDefaults parent) { this(parent, new StyleProperties()); }
    public ChildContainer (PropertyDefaults parent, StyleProperties ruleProps) {
        setState (ruleProps); owner = parent; }
    @Override
    public final void attach (ElementGroup childNode) { super.attach (childNode);
        for (StatefulNode child: children) child.attach(childNode); }
    @Override
    public final StatefulNode copy() { ChildContainer copy = (ChildContainer) super.copy();
        if (children != null) {
            // The copy gets a new list before child copies go in, so it never shares a list with
            // the source.
            copy.children = new ArrayList<>(children.size());
            for (StatefulNode sourceProps: children) copy.addChild (sourceProps.copy()); }
        return copy; }
    final ArrayList<StatefulNode> getChildren() { return children; }
    /**
     * The index that Lists.addAndGetIndex returns is discarded.
     */
    final void addChild (StatefulNode childNode) { Lists.addAndGetIndex(children, childNode); }
    public final void freeze() {
        // Once set, nothing here clears the flag.
        frozen = true; } private boolean frozen;
    public final boolean isFrozen() { return frozen; }
    final PropertyDefaults getOwner() { return owner; } }
