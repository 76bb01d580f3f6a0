package com.pelveno.converter.maker.imagetopdf.model;

/**
 * An image taken out of the export list, kept so undo can put it back at the same index.
 */
public class RemovedImage {
    public final int position;
    public final String path;

    public RemovedImage(int position, String path) {
        this.position = position;
        this.path = path;
    }
}
