package app.layout2;

/**
 * The texts of the balloons drawn beside the page for comments and tracked revisions: the
 * comment label prefix and the description of each kind of revision. A label that carries {0}
 * is formatted with the number of deletions counted for it.
 */
final class RevisionLabels {
    private RevisionLabels() {
    }

    /** Starts a comment label, followed by "[author number revision]". */
    static String commentPrefix() {
        return "Comment";
    }

    /** A deleted text. */
    static String deletionLabel() {
        return "Deleted";
    }

    /** An inserted text. */
    static String insertionLabel() {
        return "Inserted";
    }

    /** A text that was moved: inserted by an author who also deleted ({0} = deletions counted). */
    static String movedLabel() {
        return "Moved [{0}]";
    }

    /** The balloon of an insertion revision. */
    static String insertionBanner() {
        return "Inserted";
    }

    /** The balloon of a formatting change. */
    static String formatLabel() {
        return "Formatted";
    }
}
