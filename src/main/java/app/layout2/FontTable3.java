/*
 * Maps small integer font ids to font names through a static FontNameRegistry that is filled once
 * at class load, and answers lookups in both directions with fixed fallbacks. hasUnresolvedFont
 * scans a table style's conditional overrides for font properties and returns true as soon as one
 * names a font the registry does not know.
 */
package app.layout2;

import app.core.FontNameRegistry;

final class FontTable3 {
    private static FontNameRegistry fontNames;
    
    static {
        // The ids run from 0 to 35 with no gaps; id 0 holds the same name that getFontName returns
        // for an unknown id.
        FontTable3.fontNames = new FontNameRegistry();
        FontTable3.fontNames.put(0, "Times New Roman");
        FontTable3.fontNames.put(1, "Arial");
        FontTable3.fontNames.put(2, "Courier New");
        FontTable3.fontNames.put(3, "Symbol");
        FontTable3.fontNames.put(4, "Helvetica");
        FontTable3.fontNames.put(5, "Courier");
        FontTable3.fontNames.put(6, "Tms Rmn");
        FontTable3.fontNames.put(7, "Helv");
        FontTable3.fontNames.put(8, "New York");
        FontTable3.fontNames.put(9, "System");
        FontTable3.fontNames.put(10, "Wingdings");
        FontTable3.fontNames.put(11, "MS Mincho");
        FontTable3.fontNames.put(12, "Batang");
        FontTable3.fontNames.put(13, "SimSun");
        FontTable3.fontNames.put(14, "PMingLiU");
        FontTable3.fontNames.put(15, "MS Gothic");
        FontTable3.fontNames.put(16, "Dotum");
        FontTable3.fontNames.put(17, "SimHei");
        FontTable3.fontNames.put(18, "MingLiU");
        FontTable3.fontNames.put(19, "Mincho");
        FontTable3.fontNames.put(20, "Gulim");
        FontTable3.fontNames.put(21, "Century");
        FontTable3.fontNames.put(22, "Angsana New");
        FontTable3.fontNames.put(23, "Cordia New");
        FontTable3.fontNames.put(24, "Mangal");
        FontTable3.fontNames.put(25, "Latha");
        FontTable3.fontNames.put(26, "Sylfaen");
        FontTable3.fontNames.put(27, "Vrinda");
        FontTable3.fontNames.put(28, "Raavi");
        FontTable3.fontNames.put(29, "Shruti");
        FontTable3.fontNames.put(30, "Sendnya");
        FontTable3.fontNames.put(31, "Gautami");
        FontTable3.fontNames.put(32, "Tunga");
        FontTable3.fontNames.put(33, "Estrangelo Edessa");
        FontTable3.fontNames.put(34, "Arial Unicode MS");
        FontTable3.fontNames.put(35, "Tahoma");
    }
    
    static String getFontName(final int id) {
        // An id missing from the table yields the id-0 name rather than null, so getFontName(99)
        // returns the same string as getFontName(0).
        return FontTable3.fontNames.nameOrDefault(id, "Times New Roman");
    }
    
    static int getFontIndex(final String name) {
        // An unknown name maps to 0, so the result alone cannot tell it apart from the id-0 font.
        return FontTable3.fontNames.idOf(name, 0);
    }
    
    static boolean hasUnresolvedFont(final TableStyleNode style) {
        for (final StyleSet2 override : style.getStyleOverrides().values()) {
            if (override.hasStyleProps()) {
                final PropertySet4 paraSet = override.getStyleProps();
                // Each font property id listed in RunSource.fontIds is checked only when the
                // override sets it locally.
                final int[] fontIds = RunSource.fontIds;
                for (int i = 0, length = fontIds.length; i < length; ++i) {
                    final int propId = fontIds[i];
                    if (paraSet.containsKey(propId)) {
                        final FontRef fontRef = (FontRef)paraSet.getLocal(propId);
                        final int lookupId = FontTable3.fontNames.lookupId(fontRef.getFontName());
                        // Integer.MIN_VALUE is the registry's not-found answer here, unlike
                        // getFontIndex, which falls back to 0.
                        if (lookupId == Integer.MIN_VALUE) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
