/*
 * Turns CSS color text and token streams into ColorValue objects. parseColor lower-cases a color
 * string, tries the core color parser first and falls back to the system color names in
 * systemColors, while parseHexColor decodes bare hex digits. parseRgb and parseHsl read three
 * components from a CursorBase token stream, require a token of kind 19 after them, and return
 * null on any mismatch. The hsl path converts through hslToRgb, which uses toChannel and
 * hueComponent to build each RGB channel.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.SystemColorPalette;

/**
 * Parses CSS color values.
 */
final class ColorParser {
    /**
     * The position of each name in this list is the index that namedColor's switch cases test, so
     * inserting or reordering names shifts every case after that point.
     */
    private static final StringIndexMap2 systemColors = new StringIndexMap2(
        "activeborder",
        "activecaption",
        "captiontext",
        "appworkspace",
        "background",
        "buttonface",
        "threedface",
        "buttonhighlight",
        "buttonshadow",
        "threeddarkshadow",
        "threedhighlight",
        "threedlightshadow",
        "threedshadow",
        "buttontext",
        "graytext",
        "highlight",
        "highlighttext",
        "inactiveborder",
        "inactivecaption",
        "inactivecaptiontext",
        "infobackground",
        "infotext",
        "menu",
        "menutext",
        "scrollbar",
        "window",
        "windowframe",
        "windowtext"
    );
    
    /**
     * Converts hue (degrees), saturation and lightness (percent) to RGB.
     */
    private static Color2 hslToRgb(double hue, double sat, double light) {
        // After normalizeAngle, dividing by 60 measures the hue in sixths of a turn, so the +2 and
        // -2 channel offsets below are 120 degrees apart.
        hue = MathUtil.normalizeAngle(hue) / 60;
        // Saturation and lightness are clamped to 0..100 percent and scaled to 0..1 before the
        // formulas below.
        sat = MathUtil.clamp(sat, 0, 100) / 100;
        light = MathUtil.clamp(light, 0, 100) / 100;
        
        double t2;

        // t2 is the upper channel value; both branches give the same result at light 0.5 (for sat
        // 1: 0.5 * 2 = 1 and 0.5 + 1 - 0.5 = 1), so the curve is continuous.
        if (light <= 0.5) { 
            t2 = light * (1 + sat); 
        } 
        else { 
            t2 = light + sat - (light * sat); 
        }
        
        // t1 is the lower channel value; for hsl(0, 100, 50) t2 = 1 and t1 = 0, red reads offset 2
        // (gives 1, so 255), green offset 0 (gives 0) and blue offset -2, which wraps to 4 (gives
        // 0), yielding (255, 0, 0).
        double t1 = light * 2 - t2;
        int r = toChannel(t1, t2, hue + 2);
        int g = toChannel(t1, t2, hue);
        int b = toChannel(t1, t2, hue - 2);
        
        return new Color2(r, g, b);
    }
    
    private static double hueComponent(double n, double h, double cc) {
        // A single add or subtract of 6 wraps an offset that is within one turn outside 0..6 back
        // into range.
        if (cc < 0) cc += 6;
        if (cc > 6) cc -= 6;

        double ret;
        
        // The value rises linearly from n to h over [0,1), stays at h over [1,3), falls back to n
        // over [3,4) and is n for the rest of the turn.
        if (cc < 1) {
            ret = n + (h - n) * cc;
        }
        else if (cc < 3) {
            ret = h;
        }
        else if (cc < 4) {
            ret = n + (h - n) * (4 - cc);
        }
        else {
            ret = n;
        }
        
        return ret;
    }
    
    private static int toChannel(double cca1, double cca2, double cca3) {
        // Scales the 0..1 component to 0..255; the clamp guards against overshoot before rounding
        // to the nearest integer.
        double c = (255 * hueComponent(cca1, cca2, cca3));

        c = MathUtil.clamp(c, 0.0, 255.0);
        
        return (int)Math.round(c);
    }
    
    /**
     * Maps a CSS system color name to a fixed color; unknown names
     * give a transparent color.
     */
    private static Color2 namedColor(String spec) {
        int c;
        
        // The name is lower-cased before the lookup, so the match ignores case; a name not in the
        // list matches no case and reaches the default branch.
        switch (systemColors.indexOf(StringUtils3.toLowerCase(spec))) {
        case 0: // activeborder
            c = SystemColorPalette.SILVER_1;
            
            break;
            
        case 1: // activecaption
        case 2: // captiontext
            c = SystemColorPalette.NAVY_1;

            break;
        
        case 3: // appworkspace
        case 25: // window
            c = SystemColorPalette.WHITE_1;

             break;

        case 4: // background
        case 5: // buttonface
        case 6: // threedface
            c = SystemColorPalette.SILVER_5;
            
            break;
            
        case 7: // buttonhighlight
            c = SystemColorPalette.LIGHT_GRAY_1;
            
            break;
            
        // Five shadow and highlight names share one color; the labels are out of numeric order,
        // but each index appears only once in the switch.
        case 9: // threeddarkshadow
        case 8: // buttonshadow
        case 11: // threedlightshadow
        case 12: // threedshadow
        case 10: // threedhighlight
            c = SystemColorPalette.GRAY_3;
            
            break;
            
        case 14: // graytext
            c = SystemColorPalette.GRAY_2;
            
            break;
            
        case 15: // highlight
            c = SystemColorPalette.NAVY_2;
            
            break;
            
        case 16: // highlighttext
            c = SystemColorPalette.WHITE_2;
            
            break;
            
        case 17: // inactiveborder
            c = SystemColorPalette.SILVER_3;
            
            break;
            
        case 18: // inactivecaption
            c = SystemColorPalette.GRAY_1;
            
            break;
            
        case 19: // inactivecaptiontext
            c = SystemColorPalette.SILVER_2;
            
            break;
            
        case 20: // infobackground
            c = SystemColorPalette.WHITE_3;
            
            break;
            
        case 21: // infotext
            c = SystemColorPalette.BLACK_4;
            
            break;
            
        case 22: // menu
            c = SystemColorPalette.SILVER_4;
            
            break;
            
        case 23: // menutext
            c = SystemColorPalette.BLACK_3;
            
            break;
            
        case 24: // scrollbar
            c = SystemColorPalette.LIGHT_GRAY_2;
            
            break;
            
        case 26: // windowframe
            c = SystemColorPalette.BLACK_1;
            
            break;
            
        case 13: // buttontext
        case 27: // windowtext
            c = SystemColorPalette.BLACK_2;
            
            break;
                
        default:
            return Color2.TRANSPARENT;
        }
        
        // c holds a packed ARGB value from the palette, unpacked here into a color.
        return Color2.fromArgb(c);
    }    
    
    static ColorValue parseHexColor(String h) {
        // Only the 3-digit and 6-digit forms are accepted; any other length, or any non-hex
        // character met in the loop, returns null.
        if (h.length() != 3 && h.length() != 6) {
            return null;
        }
        
        int n = 0;
        int m = 1;
        int shift = 4;
        
        // In the 3-digit form each digit is multiplied by 0x11 to double it and shifted by 8 bits
        // instead of 4, so "f80" becomes 0xff, 0x88, 0x00, giving 0xff8800.
        if (h.length() == 3) {
            m = 0x11;
            shift <<= 1;
        }
        
        for (int i = 0; i < h.length(); i++) {
            int c = h.charAt(i);
            
            if ((c >= '0') && (c <= '9')) {
                c -= '0';
            }
            else if ((c >= 'A') && (c <= 'F')) {
                c -= 'A';
                c += 10;
            }
            else if ((c >= 'a') && (c <= 'f')) {
                c -= 'a';
                c += 10;
            }
            else {
                return null;
            }
            
            // In the 6-digit form each digit adds 4 bits, so the first digit ends up in the
            // highest nibble of the 24-bit result.
            n <<= shift;
            n |= c * m;
        }
        
        /* Set opaque alpha. */
        n -= 0x1000000;
        // For 0xff8800, subtracting 0x1000000 gives -0x7800, which as an int is 0xffff8800, so the
        // top byte is 0xff.
        Color2 clr = new Color2(n);

        return new ColorValue(clr);
    }
    
    static ColorValue parseColor(String pv) {
        /* Handle named colors in lower case so colors are not case 
         * sensible, e.g. Red is legal. */
        pv = StringUtils3.toLowerCase(pv);
        // A transparent result from the core parser is taken to mean the text was not recognised,
        // and the system color names are tried next.
        Color2 clr = app.core.ColorParser.parseColor(pv);
        
        if (clr.isTransparent()) {
            clr = namedColor(pv);
        }
        
        // A name still unrecognised after both parsers gives transparent from namedColor's
        // default, and the method then returns null.
        if (! clr.isTransparent()) {
            return new ColorValue(clr);
        }
        
        return null;
    }
    
    /** 
     * hsl(h, s, l)
     */
    static ColorValue parseHsl(CursorBase b) {
        // The hue must be a kind 9 token, while saturation and lightness must be kind 10; any
        // failure stops parsing with null.
        double h = hslComponent(b, true);

        if (MathUtil.isInvalid(h)) {
            return null;
        }

        double s = hslComponent(b, false);

        if (MathUtil.isInvalid(s)) {
            return null;
        }
        
        double l = hslComponent(b, false);
        
        if (MathUtil.isInvalid(l)) {
            return null;
        }
        
        // Only a kind 19 token after the three components completes the value.
        if (b.peekSkippingEmpty().getValue() != 19) { 
            return null;
        }
        
        return new ColorValue(hslToRgb(h, s, l));
    }
        
    private static double hslComponent(CursorBase b, boolean isHue) {
        double h;
        
        // Components after the hue are preceded by a separator token.
        if (isHue || b.peekSkippingEmpty().getValue() == 17) {
            Mode t = b.peekSkippingEmpty();
            
            // Any token of the wrong kind gives -Double.MAX_VALUE, the marker that parseHsl checks
            // with MathUtil.isInvalid.
            if (t.getValue() == (isHue ? 9 : 10)) {
                h = ((ConstantElement)t).getNumber();
            }
            else {
                h = -Double.MAX_VALUE;
            }
        }
        else {
            h = -Double.MAX_VALUE;
        }
        
        return h;
    }
    
    /**
     * rgb(255, 255, 255)
     * rgb(0%, 0%, 0%)
     */
    static ColorValue parseRgb(CursorBase b) {
        Mode t8 = null;
        int intValue = 0;
        
        // Exactly three components are read, and each one after the first must be preceded by a
        // kind 17 separator.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (b.peekSkippingEmpty().getValue() != 17) {
                    return null;
                }
            }
            
            Mode t = b.peekSkippingEmpty();

            // The first component fixes the token kind for the rest, so mixing kind 9 and kind 10
            // components returns null.
            if ((t.getValue() == 9 || t.getValue() == 10) &&
                (t8 == null || t.getValue() == t8.getValue())) {
                
                if (t8 == null) {
                    t8 = t;
                }

                double n = ((ConstantElement)t).getNumber();
                
                if (t.getValue() == 10) {
                    // Kind 10 components are scaled by 2.55, so 100 maps to about 255, and every
                    // value is then clamped to 0..255.
                    n *= 2.55;
                }
                
                // Packs the channels red first into 24 bits, so rgb(255, 128, 0) gives 0xff8000.
                intValue <<= 8;
                intValue |= MathUtil.toInt(MathUtil.clamp(n, 0, 255));
            }
            else {
                return null;
            }
        }

        if (b.peekSkippingEmpty().getValue() != 19) {
            return null;
        }
        
        // Subtracting 0x1000000 sets the alpha byte to 0xff, so 0xff8000 becomes the int
        // 0xffff8000.
        return new ColorValue(new Color2(intValue - 0x1000000));
    }
}
