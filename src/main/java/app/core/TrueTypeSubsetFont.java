/*
 * Font resource whose subset output passes every used glyph index, mapped to itself, to
 * TrueTypeSubsetter. The key setter depends on the write path: ResourceArchive for writeTables and
 * KeyedBlobWriter for writeKeyedTables. Glyph ids are not renumbered, and writeTo always throws
 * UnsupportedOperationException.
 */
package app.core;

public final class TrueTypeSubsetFont extends FontResources {

    /**
     * Passed unchanged to subsetOutlines on every subset write.
     */
    private boolean subsetOnly  = false;

    /**
     * Constructs a TrueType subset.
     *
     * @param fontProgram  font program (must be non-null)
     * @param subset       not used
     *
     */
    public TrueTypeSubsetFont(FontProgram fontProgram, boolean subset) {
        super(fontProgram);
        init();
    }

    private void writeSubset(ByteSink2 stream, KeySetter keySetter) {
    	// Identity map from glyph index to itself, for example 17 to 17, matching mapGlyph, which
    	// also leaves ids as they are.
    	SparseArray<Integer> p = new SparseArray<>();
        for (int i = 0; i < getGlyphIndexes().size(); i++) {
            int k = getGlyphIndexes().get(i);
            p.put(k, k);
        }
        TrueTypeSubsetter sb = new TrueTypeSubsetter();
        sb.subsetOutlines(getFontProgram(), p, stream, keySetter, subsetOnly);
    }

    @Override
    protected int mapGlyph(int ofg) {
        // In True Type Compact subsets glyphs used only gids
        return ofg ;
    }

    @Override
    public void writeTo(ByteSink2 stream) {
        throw new UnsupportedOperationException("True Type simple subset is not supported in PostScript use True Type Compact subset instead.");
    }

    @Override
    public void writeTables(ByteSink2 stream) {
        writeSubset(stream, new ResourceArchive());
    }

    @Override
    public void writeKeyedTables(ByteSink2 stream) {
        writeSubset(stream, new KeyedBlobWriter());
    }

    @Override
    public boolean isStandard() {
        return false;
    }

}
