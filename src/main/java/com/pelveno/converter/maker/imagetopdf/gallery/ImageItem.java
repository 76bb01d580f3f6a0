package com.pelveno.converter.maker.imagetopdf.gallery;

/**
 * One scanned image. Its path is both the Glide source and the selection key. The export editor
 * keeps the same items, with selected marking the one shown in its pager.
 */
public class ImageItem {
    public String path;
    public boolean selected;

    public ImageItem(String path) {
        this.path = path;
    }

    public ImageItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }
}
