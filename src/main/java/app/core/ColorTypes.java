package app.core;

import android.graphics.Bitmap;

/** The pixel layouts a {@link BitmapImage} can be made with, by number. */
public final class ColorTypes {
    /** 8-bit alpha only. */
    public static final int ALPHA_8 = 1;
    /** 16-bit colour, no alpha. */
    public static final int RGB_565 = 2;
    /** 16-bit colour with 4-bit alpha. */
    public static final int ARGB_4444 = 3;
    /** 32-bit colour with 8-bit alpha; also what any other number gives. */
    public static final int ARGB_8888 = 4;

    private ColorTypes() {
    }

    public static Bitmap.Config toBitmapConfig(int colorType) {
        switch (colorType) {
            case ALPHA_8:
                return Bitmap.Config.ALPHA_8;
            case RGB_565:
                return Bitmap.Config.RGB_565;
            case ARGB_4444:
                return Bitmap.Config.ARGB_4444;
            default:
                return Bitmap.Config.ARGB_8888;
        }
    }
}
