/*
 * Turns in-page links into bookmark writers and later resolves them. registerLinkAnchors walks an
 * element tree and gives each <a> whose href contains '#' a fresh writer from the subclass's
 * createWriter. It groups the writers by the text after '#' and swaps the href for the writer's
 * name. assignBookmarkPositions then scans rendered HTML for matching anchor names or div ids and
 * stores their encoded offsets in those writers, and rewriteLinks lets each writer rewrite the
 * final output. The two later steps only see writers that registerLinkAnchors has already put in
 * bookmarkMap.
 */
package app.layout2;

abstract class BookmarkLinker<TBookmarkWriter extends app.layout2.Element2> {
    private app.layout2.HtmlSaveOptions document;

    /**
     * Maps a bookmark name to every writer created for links that point at it; several links to
     * one name share one list.
     */
    app.core.ChildList<java.util.ArrayList<TBookmarkWriter>> bookmarkMap;

    /**
     * Next id passed to createWriter; it grows by one per registered link, so ids stay distinct
     * across the whole tree.
     */
    private int bookmarkCount;

    BookmarkLinker(app.layout2.HtmlSaveOptions document) {
        this.document = document;
        this.bookmarkMap = new app.core.ChildList<>();
        this.bookmarkCount = 0;
    }

    /**
     * Feeds the output through each writer in turn, grouped by bookmark name, so each writer sees
     * text already changed by the writers before it.
     */
    final java.lang.String rewriteLinks(java.lang.String output) {
        for (java.lang.String key : this.bookmarkMap.getItems()) {
            for (app.layout2.Element2 writer : this.bookmarkMap.get(key)) {
                output = writer.rewrite(output);
            }
        }
        return output;
    }

    protected abstract TBookmarkWriter createWriter(int id);

    final void registerLinkAnchors(app.layout2.NodeOwner element) {

        if ("a".equals(element.getTagName())) {
            app.layout2.LabeledEntry href = element.getAttributes().findByName("href");
            if (href != null) {
                int startIndex = app.core.StringUtils2.indexOfMode(href.getValueText(), "#",
                        app.core.SequenceConstants.FIVE);
                if (startIndex != -0x1) {
                    TBookmarkWriter writer = this.createWriter(this.bookmarkCount);
                    // The key is everything after the '#': for href "page.htm#intro" the '#' sits
                    // at index 8 and the key is "intro".
                    java.lang.String key = href.getValueText().substring(startIndex + 0x1);

                    this.bookmarkCount++;
                    if (!this.bookmarkMap.containsKey(key)) {
                        this.bookmarkMap.put(key, new java.util.ArrayList<>());
                    }

                    app.core.Lists.addAndGetIndex(this.bookmarkMap.get(key), writer);


                    // The old href is removed before the new one is added, so the element ends up
                    // with one href carrying the writer's name.
                    element.getAttributes().removeByName("href");
                    app.layout2.NamedEntry2 replacement = new app.layout2.NamedEntry2("href",
                            writer.getName());
                    element.getAttributes().add(replacement);
                }
            }
        }

        // Recurses only into children that are NodeOwner elements; other child nodes are skipped.
        for (app.layout2.LayoutNode7 child : element.getChildren()) {
            if (child instanceof app.layout2.NodeOwner) {
                this.registerLinkAnchors((app.layout2.NodeOwner)child);
            }
        }
    }

    final void
        assignBookmarkPositions(java.lang.String html, int ibstUsedIndex, int entryIndex) {
        java.lang.String bookmarkName = "";
        int startIndex = 0;
        int index = 0;
        java.lang.String prefix = "";
        java.util.ArrayList<TBookmarkWriter> writers = null;

        for (app.core.RegexMatcher match : app.core.Pattern2.findAll(html, "<a name=\"|<div id=\"")) {
            startIndex = match.start() + match.length();
            // The end argument reduces to the index of the closing quote, so the name is the text
            // between the matched opening quote and the next quote.
            bookmarkName = html.substring(startIndex,
                    app.core.StringUtils2.indexOfFromMode(html, "\"", startIndex,
                            app.core.SequenceConstants.FIVE) - startIndex + startIndex);

            writers = this.bookmarkMap.get(bookmarkName);

            if (writers != null) {
                // The offset is the encoded length of everything before the match, so it is a
                // length in the document's output encoding, not a character index.
                prefix = html.substring(0x0, match.start() + 0x0);
                index = this.document.getEncoding().encodedLength(prefix);
                // All writers linked to this name get the same position, length and index; if a
                // name appears twice in the HTML, the values from its last occurrence remain.
                for (TBookmarkWriter writer : writers) {
                    writer.setPosition(ibstUsedIndex);
                    writer.setLength(entryIndex);
                    writer.setIndex(index);
                }
            }
        }
    }
}
