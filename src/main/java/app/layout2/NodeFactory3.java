/*
 * Builds field structures from document nodes and inserts them into a container. A field is a
 * GroupNode2 start marker, a TextRun2 holding the code text, an optional ElementNode2 separator
 * with result text, and a FlaggedShape end node. Each node gets its own copyResolved result of the
 * given run properties, and buildComposite chains the insertions so the parts end up adjacent and
 * in order.
 */
package app.layout2;

final class NodeFactory3
{
    private static TextRun2 buildLink(final String linkText, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        final TextRun2 textNode = new TextRun2(contentNode.getDocument(), linkText, (RunSource)linkStyles.copyResolved());
        attachTo(textNode, contentNode, nodeToInsertAfter, insertBefore);
        return textNode;
    }
    
    static FlaggedShape buildField(final int fieldType, final boolean result, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        final FlaggedShape fieldNode = new FlaggedShape(contentNode.getDocument(), (RunSource)linkStyles.copyResolved(), fieldType, result);
        attachTo(fieldNode, contentNode, nodeToInsertAfter, insertBefore);
        return fieldNode;
    }
    
    static ElementNode2 buildTag(final int fieldType, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        final ElementNode2 tagNode = new ElementNode2(contentNode.getDocument(), (RunSource)linkStyles.copyResolved(), fieldType);
        attachTo(tagNode, contentNode, nodeToInsertAfter, insertBefore);
        return tagNode;
    }
    
    static TextRun2 buildLinkFor(final String linkText, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        return buildLink(linkText, linkStyles, contentNode, nodeToInsertAfter, insertBefore);
    }
    
    static FieldBase buildStandalone(final String hyperlinkUrl, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        final FieldBase fieldNode = buildComposite(hyperlinkUrl, null, linkStyles, contentNode, nodeToInsertAfter, insertBefore);
        // A null result text means no result run is inserted; refresh is called on the finished
        // field before it is returned.
        fieldNode.refresh();
        return fieldNode;
    }
    
    /**
     * Builds a start marker, the code text, and an end node. A separator tag and optional result
     * text are added only when the type shows a result. Each step uses the node created just before it as
     * its reference.
     */
    static FieldBase buildComposite(final String expectedResult, final String fieldResult, final RunSource linkStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        // The field type is derived from the text passed as expectedResult, and that same text is
        // written as the code run right after the start marker.
        final int fieldType = Flags.codeOf(expectedResult);
        boolean flag = false;
        ElementNode2 tagNode = null;
        // Only the start marker uses the caller's reference and insertion mode. Every later part
        // passes true with a non-null reference, so it goes directly after the part built before
        // it.
        final GroupNode2 fieldStartNode = buildMarker(fieldType, linkStyles, contentNode, nodeToInsertAfter, insertBefore);
        Node2 node2 = buildLinkFor(expectedResult, linkStyles, contentNode, fieldStartNode, true);
        // For a type with no separator the sequence is start, code, end: tagNode stays null, flag
        // stays false, and fieldResult is ignored.
        if (Flags.getSeparatorCount(fieldType) != 0) {
            flag = true;
            tagNode = buildTag(fieldType, linkStyles, contentNode, node2, true);
            if (fieldResult != null) {
                node2 = buildLink(fieldResult, linkStyles, contentNode, tagNode, true);
            }
            else {
                // Without result text, the end node follows the separator directly.
                node2 = tagNode;
            }
        }
        // The end node is built last, after node2, and learns through flag whether a separator
        // exists; the start, separator and end nodes then go to CodecFactory together.
        return CodecFactory.createWithContext(fieldStartNode, tagNode, buildField(fieldType, flag, linkStyles, contentNode, node2, true));
    }
    
    static GroupNode2 buildMarker(final int fieldType, final RunSource fieldStyles, final ContentNode4 contentNode, final Node2 nodeToInsertAfter, final boolean insertBefore) {
        final GroupNode2 groupNode = new GroupNode2(contentNode.getDocument(), (RunSource)fieldStyles.copyResolved(), fieldType);
        attachTo(groupNode, contentNode, nodeToInsertAfter, insertBefore);
        return groupNode;
    }
    
    /**
     * With attachAfter true, the node goes after the reference, or is appended when the reference
     * is null. With it false, attachAt is used with the reference or, if that is null, the last
     * child.
     */
    private static void attachTo(final Node2 node, final ContentNode4 container, final Node2 referenceNode, final boolean attachAfter) {
        if (attachAfter) {
            if (referenceNode == null) {
                container.appendChild(node);
            }
            else {
                container.insertAfter(node, referenceNode);
            }
        }
        else {
            // Both branches place the node after a reference. They differ only when the reference
            // is null: this branch inserts after the container's last child instead of calling
            // appendChild.
            container.insertAfter(node, (referenceNode == null) ? container.getLastChild() : referenceNode);
        }
    }
}
