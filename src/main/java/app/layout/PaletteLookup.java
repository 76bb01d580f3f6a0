package app.layout;

import app.core.Color2;
import app.core.HslColor;

/**
 * The colour scheme of the document's theme, as a colour of type 4 (a theme colour) indexes it:
 * 0 light 1 (background 1), 1 dark 1 (text 1), 2 light 2, 3 dark 2, 4 to 9 accent 1 to 6,
 * 10 hyperlink and 11 followed hyperlink. It starts as the default Office theme; a theme part read
 * with the document replaces the entries.
 */
class PaletteLookup {

    /** The scheme colours as 0xRRGGBB, in theme index order. */
    private final int[] colors = {
            0xFFFFFF, 0x000000, 0xE7E6E6, 0x44546A,
            0x4472C4, 0xED7D31, 0xA5A5A5, 0xFFC000, 0x5B9BD5, 0x70AD47,
            0x0563C1, 0x954F72 };

    /** The number of scheme colours. */
    int getCount() {
        return this.colors.length;
    }

    /**
     * The opaque scheme colour at index; black for an index outside the scheme (such as 12, the
     * placeholder colour a shape style fills in).
     */
    Color2 colorAt(int index) {
        if (index >= 0 && index < this.colors.length) {
            return new Color2(0xFF000000 | this.colors[index]);
        }
        return new Color2(0xFF000000);
    }

    /**
     * The scheme colour of a theme colour name: lt1/bg1, dk1/tx1, lt2/bg2, dk2/tx2, accent1 to
     * accent6, hlink and folHlink (the scheme's index order); black for an unknown name.
     */
    Color2 getColor(String name) {
        return this.colorAt(indexOf(name));
    }

    private static int indexOf(String name) {
        switch (name) {
            case "lt1":
            case "bg1":
                return 0;
            case "dk1":
            case "tx1":
                return 1;
            case "lt2":
            case "bg2":
                return 2;
            case "dk2":
            case "tx2":
                return 3;
            case "hlink":
                return 10;
            case "folHlink":
                return 11;
            default:
                if (name.startsWith("accent") && name.length() == 7) {
                    int n = name.charAt(6) - '0';
                    if (n >= 1 && n <= 6) {
                        return 3 + n;
                    }
                }
                return -1;
        }
    }

    /** The colour darkened: its lightness multiplied by factor (0.75 keeps three quarters). */
    Color2 shade(Color2 color, double factor) {
        HslColor hsl = new HslColor(color);
        hsl.setLightness(hsl.getLightness() * factor);
        return hsl.toRgb();
    }

    /** The colour lightened: its lightness moved toward white, keeping factor of it (0.25 is mostly white). */
    Color2 tint(Color2 color, double factor) {
        HslColor hsl = new HslColor(color);
        hsl.setLightness(hsl.getLightness() * factor + (1.0 - factor));
        return hsl.toRgb();
    }

    /** Replaces the scheme colour at index (its alpha is dropped); indexes outside the scheme are ignored. */
    void setColor(int index, Color2 color) {
        if (index >= 0 && index < this.colors.length) {
            this.colors[index] = color.getArgb() & 0xFFFFFF;
        }
    }
}
