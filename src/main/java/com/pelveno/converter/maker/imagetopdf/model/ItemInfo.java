/*
 * Type returned by BaseSettings.getInfo, declaring name and size accessors.
 */
package com.pelveno.converter.maker.imagetopdf.model;

public class ItemInfo {

    public String getName() {
        throw null;
    }

    public int getSize() {
        throw null;
    }
}
