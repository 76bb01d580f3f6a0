package com.pelveno.converter.maker.imagetopdf.model;

import java.io.File;

/**
 * One stored PDF row: a bookmark in MyPDFModelBookmark, and through PdfFile a recent or scanned
 * file. The four public fields are the table columns (pdfid, path, page, isLook); isLook is the
 * locked flag.
 */
public class Bookmark {
    /**
     * 0 until the row is stored, so the database assigns the id on insert.
     */
    public int pdfId;
    public String path;
    public int page;
    public boolean isLook;
    /**
     * Marks a placeholder entry ("Example.pdf") that lists show when they have nothing else; it is
     * never stored.
     */
    public boolean empty;
    private String name;

    public Bookmark() {
    }

    /**
     * A placeholder entry whose path is shown as its name.
     */
    public Bookmark(String path, boolean empty) {
        this.path = path;
        this.empty = empty;
    }

    /**
     * name is shown in lists; when null, the file name of path is used.
     */
    public Bookmark(String path, String name, boolean locked) {
        this.path = path;
        this.name = name;
        this.isLook = locked;
    }

    public int getId() {
        return pdfId;
    }

    public void setId(int id) {
        this.pdfId = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // A new path means a new file name, so a name given earlier no longer applies.
        this.name = null;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isLocked() {
        return isLook;
    }

    public void setLocked(boolean locked) {
        this.isLook = locked;
    }

    /**
     * The name given to the constructor, else the last segment of the path ("" with no path).
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        return path == null ? "" : new File(path).getName();
    }
}
