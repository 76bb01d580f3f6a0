/*
 * Declares one visit overload for each of nine node types; the argument's static type picks the
 * overload, and an implementer must supply all nine.
 */
package app.layout2;

interface NodeVisitor7 {

    public void visit(ChartSettings settings);

    public void visit(RuleGroup rules);

    public void visit(ContainerNode6 node);

    public void visit(GroupNode node);

    public void visit(GroupElement element);

    public void visit(ItemList8 list);

    public void visit(StringHolder holder);

    public void visit(PictureElement element);

    public void visit(ContainerNode node);
}
