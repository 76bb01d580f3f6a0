package com.pelveno.converter.maker.imagetopdf.model;

/**
 * A PDF found on storage or kept in the recent table (MyPDFModel, the same columns as a
 * bookmark). Being a Bookmark lets the same list adapter show recent files and bookmarks. For a
 * scanned file the locked flag is the file's encryption state.
 */
public class PdfFile extends Bookmark {
    /**
     * Set by the lists when a bookmark with the same path exists; not stored.
     */
    public boolean bookmarked;
    private int pageCount;

    public PdfFile() {
    }

    public PdfFile(String path, boolean empty) {
        super(path, empty);
    }

    /**
     * A scanned file: its page count and whether it is encrypted (shown as locked).
     */
    public PdfFile(String path, int pageCount, boolean encrypted) {
        super(path, null, encrypted);
        this.pageCount = pageCount;
    }

    public PdfFile(String path, String name, boolean locked) {
        super(path, name, locked);
    }

    /**
     * Known only for scanned files; 0 for rows read from the table.
     */
    public int getPageCount() {
        return pageCount;
    }
}
