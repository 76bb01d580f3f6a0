/*
 * Returns the numbering container for a diagram, trimming entries from a copy when the diagram's
 * name is one of two known layout ids. transform chooses the trim method by the name's index in
 * knownLayouts. Each trim method walks a fixed path of children, using childAt at every level to
 * check the child count and the chosen child's own count. It removes entries only if every check
 * passes. A failed check returns the untouched original, and so does any exception thrown on the
 * way.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import java.util.ArrayList;

final class SmartArtTransformer
{
    private static final StringIndexMap2 knownLayouts = new StringIndexMap2(
        "urn:microsoft.com/office/officeart/2005/8/layout/list1",
        "urn:microsoft.com/office/officeart/2005/8/layout/chevron2");

    private DocumentContext6 source;

    public SmartArtTransformer(DocumentContext6 layout)
    {
        this.source = layout;
    }
    private static ContainerNode trimList1(ContainerNode textBody)
    {
        // Working on a copy means any early return below leaves the source container unchanged.
        ContainerNode buffer = (ContainerNode)textBody.copy();
        ContainerNode6 content = (ContainerNode6)SmartArtTransformer.childAt(buffer.getChildren(), 7, 6, 5);
        if (content == null)
        {
            return textBody;
        }

        ContainerNode prototype = (ContainerNode)SmartArtTransformer.childAt(content.getChildren(), 2, 0, 3);
        if (prototype == null)
        {
            return textBody;
        }

        ContainerNode row = (ContainerNode)SmartArtTransformer.childAt(prototype.getChildren(), 7, 5, 3);
        if (row == null)
        {
            return textBody;
        }

        RuleGroup cell = (RuleGroup)SmartArtTransformer.childAt(row.getChildren(), 6, 5, 7);
        if (cell == null)
        {
            return textBody;
        }

        // The rule group must hold exactly six rules before a range at its front is removed.
        if (cell.getRules().size() != 6) { return textBody; }

        Lists.removeRange(cell.getRules(), 0, 5);

        return buffer;
    }
    private static CopyableProperty childAt(ArrayList<CopyableProperty> container, int expectedChildren, int offset, int count)
    {
        // Returns the child at offset only when the container has exactly expectedChildren entries
        // and that child reports count. For example, (7, 6, 5) needs seven children, the last of
        // which reports 5. Any mismatch gives null, which callers treat as an unknown structure.
        int num = 0;
        if (container.size() != expectedChildren)
        {
            return null;
        }

        num = offset;
        CopyableProperty child = container.get(num);
        if (child.getCount() != count)
        {
            return null;
        }

        return child;
    }
    private static ContainerNode trimList2(ContainerNode textBody)
    {
        ContainerNode buffer = (ContainerNode)textBody.copy();
        ItemList8 listBuilder = (ItemList8)SmartArtTransformer.childAt(buffer.getChildren(), 7, 4, 2);
        if (listBuilder == null)
        {
            return textBody;
        }

        // Exactly twenty items are required. Removing at 14, 13, 7 and 6 in descending order keeps
        // each index pointing at its original position, since removing a lower index first would
        // shift the higher ones.
        if (listBuilder.getItems3().size() != 20) { return textBody; }

        listBuilder.getItems3().remove(14);
        listBuilder.getItems3().remove(13);
        listBuilder.getItems3().remove(7);
        listBuilder.getItems3().remove(6);

        return buffer;
    }
    public final ContainerNode transform()
    {
        try
        {
            // A name that is not in the list gives an index that matches neither case, so the
            // default returns the container as it is.
            int id = knownLayouts.indexOf(this.source.getName());
            switch (id)
            {
                case 0: // urn:microsoft.com/office/officeart/2005/8/layout/list1
                    return SmartArtTransformer.trimList2(
                        this.source.getDocumentSettings().getNumbering());

                case 1: // urn:microsoft.com/office/officeart/2005/8/layout/chevron2
                    return SmartArtTransformer.trimList1(
                        this.source.getDocumentSettings().getNumbering());

                default:
                    return this.source.getDocumentSettings().getNumbering();
            }
        }
        catch (Exception ignored)
        {
            // A cast to an unexpected child type, among other failures, ends up here and returns
            // the unmodified container.
            return this.source.getDocumentSettings().getNumbering();
        }

    }
}
