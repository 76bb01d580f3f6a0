/*
 * Holds a fixed table of colors parsed once when the class loads and exposes selected entries as
 * named int constants. Each constant reads one PALETTE index, and several entries have no constant
 * at all.
 */
package app.core;

import android.graphics.Color;

public final class SystemColorPalette {
    private static int[] PALETTE;

    static {
        // Each string has the form #AARRGGBB with alpha FF, so every entry is fully opaque; the
        // comments mark the starting index of each row of six.
        PALETTE = new int[]{
                // 0
                Color.parseColor("#FF005C5C"), Color.parseColor("#FF000080"),
                Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFC0C0C0"),
                Color.parseColor("#FF808080"), Color.parseColor("#FFC0C0C0"),

                // 6
                Color.parseColor("#FFC0C0C0"), Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FF000000"), Color.parseColor("#FF000000"),
                Color.parseColor("#FFC0C0C0"), Color.parseColor("#FF000000"),

                // 12
                Color.parseColor("#FFC0C0C0"), Color.parseColor("#FF000000"),
                Color.parseColor("#FF000080"), Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FF808080"), Color.parseColor("#FFC0C0C0"),

                // 18
                Color.parseColor("#FF000000"), Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFE0E0E0"), Color.parseColor("#FF808080"),
                Color.parseColor("#FF000000"), Color.parseColor("#FFE0E0E0"),

                // 24
                Color.parseColor("#FFE0E000"), Color.parseColor("#FF000000"),
        };
    }

    /**
     * These initializers run after the static block because Java initializes static members in
     * textual order; placing them above the block would index a null PALETTE.
     */
    public static final int NAVY_1 = PALETTE[0x1];
    public static final int SILVER_1 = PALETTE[0x3];
    public static final int GRAY_1 = PALETTE[0x4];
    public static final int SILVER_2 = PALETTE[0x5];
    public static final int SILVER_3 = PALETTE[0x6];
    public static final int WHITE_1 = PALETTE[0x7];

    public static final int BLACK_1 = PALETTE[0x8];
    public static final int BLACK_2 = PALETTE[0x9];
    public static final int SILVER_4 = PALETTE[0xA];
    public static final int BLACK_3 = PALETTE[0xB];
    public static final int BLACK_4 = PALETTE[0xD];

    public static final int NAVY_2 = PALETTE[0xE];
    public static final int WHITE_2 = PALETTE[0xF];
    public static final int GRAY_2 = PALETTE[0x10];
    public static final int SILVER_5 = PALETTE[0x11];
    public static final int WHITE_3 = PALETTE[0x13];

    public static final int LIGHT_GRAY_1 = PALETTE[0x14];
    public static final int GRAY_3 = PALETTE[0x15];

    public static final int LIGHT_GRAY_2 = PALETTE[0x17];
}
