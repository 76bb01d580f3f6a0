package app.core;

/**
 * A logical palette a Windows metafile creates with META_CREATEPALETTE: the colours of its
 * entries, in order.
 */
final class MetafilePalette extends GdiObject {
    private final Color2[] colors;

    MetafilePalette(Color2[] colors) {
        this.colors = colors;
    }

    /** Reads the start word, the entry count and the entries (red, green, blue, flags). */
    static MetafilePalette read(StreamReader reader) {
        reader.readShort(); // start
        int count = reader.readShort() & 0xFFFF;
        Color2[] colors = new Color2[count];
        for (int i = 0; i < count; i++) {
            colors[i] = reader.readColor();
        }
        return new MetafilePalette(colors);
    }

    @Override
    final int getType() {
        return 4;
    }

    public final Color2[] getColors() {
        return colors;
    }
}
