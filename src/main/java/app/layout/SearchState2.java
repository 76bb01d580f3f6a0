package app.layout;

import java.util.ArrayList;

/**
 * The state of one window of a segment search: the first and last index of the run found
 * (-1 when none), the entry that opened it and its group, the bound and target positions the
 * row checks compare against, and what the matched items contributed (snapshot, hyperlink,
 * texts, cross-reference table, parsed entry, items queued for later).
 */
class SearchState2 {

    int start;

    int end;

    /** The entry that opened the run (a pending or a parsed entry). */
    Object entry;

    int group;

    int bound;

    int target;

    ParseSnapshot snapshot;

    Hyperlink2 hyperlink;

    String firstText;

    String secondText;

    XrefTable xref;

    /** Items queued while the window was handled. */
    ArrayList pending = new ArrayList();

    SearchState2(int start) {
        this.start = start;
        this.end = start;
    }

    /**
     * Empties the window: no run (-1), and nothing contributed.
     */
    void clear() {
        this.start = -1;
        this.end = -1;
        this.entry = null;
        this.snapshot = null;
        this.hyperlink = null;
        this.firstText = null;
        this.secondText = null;
        this.xref = null;
        this.pending.clear();
    }
}
