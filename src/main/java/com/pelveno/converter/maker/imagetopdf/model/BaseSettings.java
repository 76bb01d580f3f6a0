/*
 * Plain holder for output options shared by ConvertConfig and PdfSettings: source path, output
 * name, title, sort and auto-rotate flags, margin, orientation and an ItemInfo. Title and info
 * have getters only.
 */
package com.pelveno.converter.maker.imagetopdf.model;

public class BaseSettings {
    private String path;
    private int orientation;
    private String outputName;
    private boolean sorted;
    private String title;
    private int margin;
    private boolean autoRotate;
    private ItemInfo info;

    /**
     * Package-private, so only code in this package, such as its subclasses, constructs it; every
     * field starts at null, 0 or false.
     */
    BaseSettings() {
    }

    /**
     * The argument order differs from the field order: orientation comes last, after info, so
     * positional callers must match it.
     */
    BaseSettings(String path, String outputName, boolean sorted, String title,  int margin, boolean autoRotate, ItemInfo info, int orientation) {
        this.path = path;
        this.outputName = outputName;
        this.sorted = sorted;
        this.title = title;
        this.margin = margin;
        this.autoRotate = autoRotate;
        this.orientation = orientation;
    }

    public int getMargin() {
        return margin;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getTitle() {
        return title;
    }

    public ItemInfo getInfo() {
        return info;
    }

    public boolean isSorted() {
        return sorted;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }
}
