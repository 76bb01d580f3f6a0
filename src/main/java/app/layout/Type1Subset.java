package app.layout;

/**
 * Where the parts of an export go besides the main page (its images and style sheets): before a
 * part is written the exporter asks for its stream (openEntry sets HyperlinkInfo.stream), after
 * it closeEntry releases it. KeyedEntryWriter writes the parts as files under a folder;
 * EntryList7 hands out the streams of a set of already written entries by path.
 */
interface Type1Subset {

    /** Sets link.stream to the stream the part is written to (or read from). */
    void openEntry(HyperlinkInfo link);

    /** Releases the part's stream once it is written. */
    void closeEntry(HyperlinkInfo link);
}
