package com.pelveno.converter.maker.imagetopdf.model;

/**
 * One document (.doc, .docx, .xls, .xlsx) in the export list, with its radio-button state.
 */
public class FileItem {
    private final String path;
    private boolean selected;
    /**
     * Marks the placeholder row shown when no document was found.
     */
    public boolean empty;

    public FileItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public FileItem(String path, boolean selected, boolean empty) {
        this(path, selected);
        this.empty = empty;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
