/*
 * Maps field readers and field code nodes to integer indexes, with subclasses supplying the
 * lookups, the match test and the builders. The two final methods turn a found index into either
 * an IntConstant or a section of the field code's document.
 */
package app.layout2;

abstract class ElementLocator
{
    protected abstract int findIndex(FieldBase reader);

    protected abstract int findIndexOf(GroupNode2 fieldCodeNode);

    abstract void applyChange(GroupNode2 fieldCodeNode, RowPredicate filter);

    final AbstractEncoding createReference(FieldBase reader)
    {
        int ret = findIndex(reader);
        // Only -1 means not found and gives null; any other result, even another negative one, is
        // wrapped in an IntConstant.
        if (ret != -1)
            return new IntConstant(ret);
        else
            return null;
    }

    final FieldResult resolveElement(GroupNode2 fieldCode)
    {
        int index = findIndexOf(fieldCode);
        // Any negative index gives null. Otherwise the index selects a section of the field code's
        // document.
        if (index >= 0)
            return ((Document) fieldCode.getDocument()).getSections().get(index);
        else
            return null;
    }

    abstract boolean matches(FieldBase r, boolean rule);

    abstract StyledBox createScope(GroupNode2 scope, StyleResolver4 r);

    abstract ResultHolder createResult();

    abstract FootnoteNode createLayout(Footnote ctx);
}
