package app.layout2;

import java.util.Iterator;

/**
 * The fields of a node, in document order: one FieldBase for each field start (node type 22)
 * among its descendants. Nodes that can't hold children have none.
 */
public class SecondaryService implements Iterable<FieldBase> {
    private NodeCollection starts;

    SecondaryService(Node2 node) {
        this.starts = node.isComposite() ? ((ContentNode4) node).getChildNodes(22, true) : Defaults.instance;
    }

    public int getCount() {
        return this.starts.getCount();
    }

    /**
     * Each call builds the fields anew from their start nodes.
     */
    @Override
    public Iterator<FieldBase> iterator() {
        final Iterator<Node2> source = this.starts.iterator();
        return new Iterator<FieldBase>() {
            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public FieldBase next() {
                return new FieldBase(ElementRange.buildRange((FieldNode2) source.next()));
            }
        };
    }
}
