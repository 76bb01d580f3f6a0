package app.layout2;

import java.util.LinkedHashSet;

/**
 * The authors of the revisions met while a document is prepared for saving (tracked insertions,
 * deletions and property changes of paragraphs, runs and shapes), in the order they were first
 * met. The save visitor feeds it every revision record it passes; values that are not revision
 * records (or null) are ignored.
 */
final class AuthorRegistry {
    private final LinkedHashSet<String> authors = new LinkedHashSet<>();

    /**
     * Registers the author of a revision record (any NamedValueRef); other values are ignored.
     */
    final void add(Object revision) {
        if (revision instanceof NamedValueRef) {
            String author = ((NamedValueRef) revision).getName();
            if (author != null) {
                this.authors.add(author);
            }
        }
    }

    /**
     * Forgets every author registered so far.
     */
    final void clear() {
        this.authors.clear();
    }

    /**
     * The authors in the order they were first registered.
     */
    final Iterable<String> getAuthors() {
        return this.authors;
    }

    final int getCount() {
        return this.authors.size();
    }
}
