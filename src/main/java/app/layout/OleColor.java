package app.layout;

import app.core.Color2;

/**
 * OLE colours (OLE_COLOR) of ActiveX controls: 0x00BBGGRR for a fixed colour, 0x800000nn for the
 * system colour nn (the Windows GetSysColor index; the default Windows colours are used).
 */
final class OleColor {

    /** The default system colours by index (COLOR_SCROLLBAR .. COLOR_MENUBAR), as 0xRRGGBB. */
    private static final int[] SYSTEM = {
        0xC8C8C8, 0x000000, 0x99B4D1, 0xBFCDDB, 0xF0F0F0, 0xFFFFFF, 0x646464, 0x000000,
        0x000000, 0x000000, 0xB4B4B4, 0xF4F7FC, 0xABABAB, 0x0078D7, 0xFFFFFF, 0xF0F0F0,
        0xA0A0A0, 0x6D6D6D, 0x000000, 0x000000, 0xFFFFFF, 0x696969, 0xE3E3E3, 0x000000,
        0xFFFFE1, 0x000000, 0x0066CC, 0xB9D1EA, 0xD7E4F2, 0x0078D7, 0xF0F0F0
    };

    private OleColor() {
    }

    /** The colour of an OLE colour value, opaque; an unknown system colour index gives transparent. */
    static Color2 toColor(int oleColor) {
        if ((oleColor & 0xFF000000) == 0x80000000) {
            int index = oleColor & 0xFF;
            if (index >= SYSTEM.length) {
                return Color2.TRANSPARENT;
            }
            return Color2.fromArgb(0xFF000000 | SYSTEM[index]);
        }
        if ((oleColor & 0xFF000000) != 0) {
            return Color2.TRANSPARENT;
        }
        int r = oleColor & 0xFF;
        int g = (oleColor >> 8) & 0xFF;
        int b = (oleColor >> 16) & 0xFF;
        return Color2.argb(255, r, g, b);
    }
}
