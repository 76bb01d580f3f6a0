package app.layout2;

import java.util.ArrayList;

/**
 * The revision table of an RTF load (\revtbl): the authors of tracked changes, one per group, in
 * order; \revauth, \crauth, \prauth and the like name them by their index.
 */
final class RtfRevisionTable {
    /**
     * The author RTF writers put first, and the one an index outside the table stands for.
     */
    static final String UNKNOWN_AUTHOR = "Unknown";

    private ArrayList<String> authors = new ArrayList<String>();

    /**
     * The text of one table entry (its ';' already taken off): the next author.
     */
    final void appendText(String author) {
        this.authors.add(author == null ? "" : author.trim());
    }

    final String getAuthor(int index) {
        if (index < 0 || index >= this.authors.size()) {
            return UNKNOWN_AUTHOR;
        }
        return this.authors.get(index);
    }

    final int getCount() {
        return this.authors.size();
    }
}
