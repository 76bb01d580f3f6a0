/*
 * Writes a CMap's character-code mappings from a font resource's code map, as either a CID block
 * or a glyph-target block. The code map is turned into entries whose index is the character code.
 * The block opens with a line giving the entry count. Each entry then becomes one line pairing the
 * bracketed code with a CID number or a target, and a closing marker follows.
 */
package app.core;

final class CMapWriter extends CMapBuilder {
    private FontResources cmapSource;

    public CMapWriter(FontResources source) {
        super(false);
        cmapSource = source;
    }

    private static String formatCode(int code) {
        // Codes 0–255 use the padded two-digit form behind a zero high byte, and larger codes go through encodeCodePoint.
        return code <= 255 ? "00" + IntFormat.formatIntPad2Blank(code) : CMapBuilder.encodeCodePoint(code);
    }

    /**
     * Keys missing from the map give CID 0 instead of an error.
     */
    private static int lookupOrZero(int key, SparseArray<Integer> map) {
        return !map.containsKey(key) ? 0 : map.get(key);
    }

    @Override
    protected final void writeMappings(PdfWriter writer) {
        PriorityEntry[] entries = CidEncoder.toEntries(cmapSource.getCodeMap());
        boolean isCid = cmapSource.getFont().isCidFont();
        String endMarker = null;
        int i;
        // The CID form needs both a CID font and a CID mapping, so a CID font without a mapping
        // still takes the glyph-target branch.
        if (isCid && cmapSource.getFont().hasCidMapping()) {
            writer.writeFormattedLine("{0} begincidchar", IntFormat.intToString(entries.length));

            for (i = 0; i < entries.length; ++i) {
                PriorityEntry entry = entries[i];
                // The entry's priority, not its index, is the key into the font's CID map.
                int cid = lookupOrZero(entry.getPriority(), cmapSource.getFont().getCidMap());
                writer.writeFormattedPair("<{0}>{1}", formatCode(entry.getIndex()), Integer.toString(cid));
            }

            endMarker = "endcidchar";
        } else {
            writer.writeFormattedLine("{0} beginbfchar", IntFormat.intToString(entries.length));

            for (i = 0; i < entries.length; ++i) {
                PriorityEntry entry = entries[i];
                // Codes up to 255 map to a bracketed padded code, and larger codes map to a
                // slash-prefixed glyph name.
                String target = entry.getIndex() <= 255
                        ? StringUtils2.format("<{0}>", IntFormat.formatIntPad2Blank(entry.getIndex()))
                        : StringUtils2.format("/{0}", CidEncoder.glyphName(entry.getIndex()));
                writer.writeFormattedPair("<{0}>{1}", formatCode(entry.getIndex()), target);
            }

            endMarker = "endbfchar";
        }

        writer.writeLine(endMarker);
    }
}
