package app.layout2;

import java.util.ArrayList;

/**
 * One tracked change shown in a margin balloon: the node it is anchored at, the kind of change
 * (insertion, deletion, a moved range start or end, or a formatting change with its text), its
 * author and the nodes the balloon copies. SelectorTreeBuilder builds one Comment box for each
 * renderable entry; LayoutWalker labels the box ("Inserted", "Deleted", "Formatted").
 */
final class RtfGroup {
    /**
     * The kind of one part of a change. Kind 1 is the plain change; other kinds (a change of a
     * change, for example) are not shown the same way.
     */
    static final class Change {
        private final int kind;

        Change(int kind) {
            this.kind = kind;
        }

        final int getKind() {
            return this.kind;
        }
    }

    private final Node2 anchor;
    private final boolean atEnd;
    private final String author;
    private final ArrayList<Node2> nodes = new ArrayList<Node2>();
    private final Change insertion;
    private final Change deletion;
    private final Change startInfo;
    private final Change endInfo;
    private final Object target;
    private final String text;
    private boolean resolved;

    /**
     * anchor is the node the balloon is tied to (the document, a story body or a paragraph);
     * atEnd ties it to the end of that paragraph rather than its start. Exactly one of
     * insertion, deletion, startInfo/endInfo (a moved range) or target (a formatting change,
     * described by text) is normally set.
     */
    RtfGroup(Node2 anchor, boolean atEnd, String author, Change insertion, Change deletion,
            Change startInfo, Change endInfo, Object target, String text) {
        this.anchor = anchor;
        this.atEnd = atEnd;
        this.author = author;
        this.insertion = insertion;
        this.deletion = deletion;
        this.startInfo = startInfo;
        this.endInfo = endInfo;
        this.target = target;
        this.text = text;
    }

    final Node2 getAnchor() {
        return this.anchor;
    }

    final boolean isAtEnd() {
        return this.atEnd;
    }

    final String getAuthor() {
        return this.author;
    }

    /** The changed nodes the balloon shows, in document order. */
    final ArrayList<Node2> getNodes() {
        return this.nodes;
    }

    final Change getInsertion() {
        return this.insertion;
    }


    final Change getDeletion() {
        return this.deletion;
    }


    /** The start of a moved range, or null. */
    final Change getStartInfo() {
        return this.startInfo;
    }


    /** The end of a moved range, or null. */
    final Change getEndInfo() {
        return this.endInfo;
    }


    /** The formatting the change applied (the old properties), or null for other changes. */
    final Object getTarget() {
        return this.target;
    }


    /** The description of a formatting change, shown when no nodes are copied. */
    final String getText() {
        return this.text;
    }

    /** Marks the balloon as labelled once its label has been built. */
    final void markResolved() {
        this.resolved = true;
    }

}
