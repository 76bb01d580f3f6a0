package com.pelveno.converter.maker.imagetopdf.gallery;

/**
 * One scanned image. Its path is both the Glide source and the selection key.
 */
public class ImageItem {
    String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
