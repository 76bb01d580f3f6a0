package app.layout2;

import java.util.ArrayList;

/**
 * One group SectionGroupCollector makes: the neighbouring nodes that share one revision record -
 * the same range reference (CloneableNode), the bounds of one moved range (IndexedStyle, with the
 * range name) or the same formatting revision (RevisionAuthor). Not to be confused with RtfGroup,
 * the tracked change a margin balloon shows.
 */
final class NodeRevisionGroup {
    private final ArrayList<Node2> nodes;
    private final NamedValueRef revision;
    private final String name;

    NodeRevisionGroup(ArrayList<Node2> nodes, NamedValueRef revision) {
        this(nodes, revision, null);
    }

    NodeRevisionGroup(ArrayList<Node2> nodes, NamedValueRef revision, String name) {
        this.nodes = nodes;
        this.revision = revision;
        this.name = name;
    }
}
