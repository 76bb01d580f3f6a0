package app.core;

/**
 * The glyph bookkeeping of a CFF font embedded as bare CID-keyed CFF (/CIDFontType0C): its CIDs
 * are the glyph ids of the font, so a glyph is cached under its own id.
 */
final class CffSubset extends IndexCache {

    CffSubset(FontResources resources) {
        super(resources);
    }

    @Override
    public final int keyFor(int glyph) {
        return glyph;
    }

    /** CID to glyph id: each used glyph under its own id. */
    @Override
    public final SparseArray<Integer> getKeys() {
        return this.getStore().getGlyphs();
    }

    @Override
    public final SparseArray<Integer> getValues() {
        return this.getStore().getCodeMap();
    }
}
