package app.layout;

import app.font.cff.FontRegistry;
import app.font.cff.Grid;

/**
 * A font family by name. Its metrics are in font design units for the face of the given style
 * bits (1 bold, 2 italic); an unknown family falls back as FontRegistry decides.
 */
public class FontFamily {

    private final String name;

    public FontFamily(String name) {
        this.name = name;
    }

    /** The installed families, found once: one per distinct family name of the system fonts, sorted by name. */
    private static FontFamily[] families;

    /**
     * The font families installed on the system (the distinct family names of the system font
     * sources), sorted by name; the list is made on the first call and kept.
     */
    public static synchronized FontFamily[] getFamilies() {
        if (families == null) {
            java.util.TreeSet<String> names = new java.util.TreeSet<String>();
            app.core.FontProvider provider = new app.core.FontProvider(
                    new app.core.NodeSource[] {new app.core.SystemFontLoader()});
            for (app.core.FontDescriptor2 face : provider.getSources()) {
                if (face.getFamily() != null && face.getFamily().length() > 0) {
                    names.add(face.getFamily());
                }
            }
            FontFamily[] result = new FontFamily[names.size()];
            int i = 0;
            for (String familyName : names) {
                result[i++] = new FontFamily(familyName);
            }
            families = result;
        }
        return families.clone();
    }

    public String getName() {
        return name;
    }

    private Grid face(int style) {
        return FontRegistry.getInstance().loadGrid(name, style, false);
    }

    public int getAscent(int style) {
        return face(style).getAscent();
    }

    public int getDescent(int style) {
        return face(style).getDescent();
    }

    public int getUnitsPerEm(int style) {
        return face(style).getUnitsPerEm();
    }

    public int getCapHeight(int style) {
        return face(style).getCapHeight();
    }

    /**
     * Distance between baselines: ascent, descent and line gap.
     */
    public int getLineSpacing(int style) {
        Grid g = face(style);
        return Math.round(g.getLineHeight(g.getUnitsPerEm()));
    }

    /**
     * The extra space between lines beyond ascent and descent.
     */
    public int getLineGap(int style) {
        Grid g = face(style);
        return getLineSpacing(style) - g.getAscent() - g.getDescent();
    }
}
