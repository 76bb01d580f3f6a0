package app.layout;

import java.util.HashMap;
import java.util.Locale;

import app.font.cff.FontRegistry;
import app.font.cff.Grid;

/**
 * What the system offers for a font the document names but the catalog lacks: the installed fonts
 * that stand in for the usual Office fonts (metric-compatible families first), the default font
 * name, and the catalog's own nearest font as the last resort.
 */
final class SystemFonts {
    /** Substitutes by lower-case family name, best first. */
    private static final HashMap<String, String[]> SUBSTITUTES = new HashMap<String, String[]>();

    private SystemFonts() {
    }

    private static void put(String[] names, String... substitutes) {
        for (String name : names) {
            SUBSTITUTES.put(name.toLowerCase(Locale.ROOT), substitutes);
        }
    }

    static {
        put(new String[] {"Arial", "Helvetica", "Arial Unicode MS"}, "Liberation Sans", "Arimo", "Roboto", "DejaVu Sans");
        put(new String[] {"Arial Narrow"}, "Liberation Sans Narrow", "Roboto Condensed");
        put(new String[] {"Times New Roman", "Times"}, "Liberation Serif", "Tinos", "Noto Serif", "DejaVu Serif");
        put(new String[] {"Courier New", "Courier"}, "Liberation Mono", "Cousine", "Droid Sans Mono", "DejaVu Sans Mono");
        put(new String[] {"Calibri"}, "Carlito", "Liberation Sans", "Roboto");
        put(new String[] {"Cambria"}, "Caladea", "Liberation Serif", "Noto Serif");
        put(new String[] {"Verdana", "Tahoma", "Segoe UI", "Microsoft Sans Serif"}, "DejaVu Sans", "Roboto");
        put(new String[] {"Georgia"}, "Gelasio", "DejaVu Serif");
        put(new String[] {"MS Gothic", "MS PGothic", "MS UI Gothic", "Meiryo", "Yu Gothic"}, "Noto Sans CJK JP", "IPAGothic",
                "Droid Sans Fallback");
        put(new String[] {"MS Mincho", "MS PMincho", "Yu Mincho"}, "Noto Serif CJK JP", "IPAMincho", "Droid Sans Fallback");
        put(new String[] {"SimHei", "Microsoft YaHei", "DengXian"}, "Noto Sans CJK SC", "WenQuanYi Zen Hei", "Droid Sans Fallback");
        put(new String[] {"SimSun", "NSimSun", "KaiTi", "FangSong"}, "Noto Serif CJK SC", "AR PL UMing CN", "Droid Sans Fallback");
        put(new String[] {"PMingLiU", "MingLiU", "DFKai-SB", "Microsoft JhengHei"}, "Noto Sans CJK TC", "AR PL UMing TW",
                "Droid Sans Fallback");
        put(new String[] {"Malgun Gothic", "Gulim", "Dotum"}, "Noto Sans CJK KR", "NanumGothic", "Droid Sans Fallback");
        put(new String[] {"Batang", "Gungsuh"}, "Noto Serif CJK KR", "NanumMyeongjo", "Droid Sans Fallback");
    }

    /** The installed families that stand in for name, best first; null when none is known. */
    static String[] candidates(String name) {
        return name == null ? null : SUBSTITUTES.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /** The font a document falls back to when nothing else is found. */
    static String defaultFontName() {
        return "Arial";
    }

    /** Whether the catalog can draw any name in its nearest installed font (render). */
    static boolean hasSystemFallback() {
        return true;
    }

    /**
     * The family the catalog would draw name with: the family itself when installed, else its
     * nearest installed font (Arial, then any family). Throws when no font is installed at all.
     */
    static String render(String name) {
        Grid font = FontRegistry.getInstance().loadGrid(name, 0, false);
        if (font.getSourcePath() == null) {
            throw new IllegalStateException("No installed font for " + name);
        }
        return font.getName();
    }
}
