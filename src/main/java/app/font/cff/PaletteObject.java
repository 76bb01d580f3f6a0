package app.font.cff;

import app.core.Color2;

/**
 * A logical palette of an enhanced metafile: its colour entries.
 */
public class PaletteObject extends EmfObject {
    private Color2[] colors = new Color2[0];

    /**
     * Reads EMR_CREATEPALETTE: the index, then a LOGPALETTE (version, entry count, then red, green,
     * blue and flags of each entry).
     */
    public void read(MapDataReader reader) {
        this.readIndex(reader);
        reader.readShort();
        int count = reader.readShort() & 0xFFFF;
        this.colors = new Color2[count];
        for (int i = 0; i < count; i++) {
            int r = reader.readByte() & 0xFF;
            int g = reader.readByte() & 0xFF;
            int b = reader.readByte() & 0xFF;
            reader.readByte();
            this.colors[i] = Color2.argb(255, r, g, b);
        }
    }

    public Color2[] getColors() {
        return this.colors;
    }
}
