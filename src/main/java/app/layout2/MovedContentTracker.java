package app.layout2;

import java.util.ArrayList;

/**
 * Tracks the tracked changes (w:ins, w:del, w:moveFrom, w:moveTo) a reader is inside while it
 * reads content: each change is pushed when its element opens and popped when it closes, and
 * every run read in between carries the changes that are open. A comment or a text box starts a
 * fresh scope, since the changes around its anchor do not apply to its own text.
 */
final class MovedContentTracker {
    /**
     * The run property key of each revision kind: 0 insertion (14), 1 deletion (12), 2 move-from
     * (13), 3 move-to (15).
     */
    private static final int[] REVISION_KEYS = { 14, 12, 13, 15 };

    private ArrayList<CloneableNode> revisions = new ArrayList<CloneableNode>();
    private final ArrayList<ArrayList<CloneableNode>> outerScopes = new ArrayList<ArrayList<CloneableNode>>();

    /**
     * The load's event sink and document format do not change how changes are tracked.
     */
    MovedContentTracker(EventHandler source, int docType) {
    }

    /**
     * Opens a tracked change; the runs read until the matching pop carry it.
     */
    final void pushRevision(CloneableNode revision) {
        this.revisions.add(revision);
    }

    /**
     * Closes the tracked change pushed last with the same node; changes opened after it and not
     * closed (malformed markup) are closed with it.
     */
    final void popRevision(CloneableNode revision) {
        int index = this.revisions.lastIndexOf(revision);
        if (index >= 0) {
            while (this.revisions.size() > index) {
                this.revisions.remove(this.revisions.size() - 1);
            }
        }
    }

    /**
     * Starts a separate story (the content of a text box): the changes open so far are set aside
     * until the matching restore.
     */
    final void save() {
        this.outerScopes.add(this.revisions);
        this.revisions = new ArrayList<CloneableNode>();
    }

    /**
     * Ends the story begun by the last save and reopens the changes it set aside.
     */
    final void restore() {
        if (!this.outerScopes.isEmpty()) {
            this.revisions = this.outerScopes.remove(this.outerScopes.size() - 1);
        }
    }

    /**
     * Starts the content of a comment, a story of its own (see save).
     */
    final void enterComment() {
        save();
    }

    /**
     * Ends the content of a comment (see restore).
     */
    final void exitComment() {
        restore();
    }

    /**
     * Marks the run properties of a node just read with every open tracked change, each under the
     * key of its kind; the innermost change of a kind wins.
     */
    final void writeMovedMarkers(RunSource properties, Node2 node) {
        if (properties == null) {
            return;
        }
        for (CloneableNode revision : this.revisions) {
            int kind = revision.getIndex();
            if (kind >= 0 && kind < REVISION_KEYS.length) {
                properties.setProperty(REVISION_KEYS[kind], revision.copy());
            }
        }
    }
}
