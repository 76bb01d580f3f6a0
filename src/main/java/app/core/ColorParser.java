/*
 * Turns a colour string into a Color2. parse trims and lowercases the text, then sends '#' forms
 * to parseHex and rgb( or rgba( forms to parseFunction, which reads each colour channel through
 * channel. A malformed number throws NumberFormatException; parse catches it and returns
 * Color2.TRANSPARENT, the same result as any form it does not recognise.
 */
package app.core;

/**
 * Reads CSS/HTML colour specifications: #rgb, #rrggbb, #aarrggbb and rgb(r, g, b) /
 * rgba(r, g, b, a) with channel values 0..255 or percentages and alpha 0..1. Anything else
 * (colour names included; callers look those up themselves) gives Color2.TRANSPARENT.
 */
public final class ColorParser {

    private ColorParser() {
    }

    public static Color2 parse(String spec) {
        if (spec == null) {
            return Color2.TRANSPARENT;
        }
        // Lowercasing with Locale.ROOT lets "#FFF" and "RGB(" match whatever the default locale
        // is.
        String s = spec.trim().toLowerCase(java.util.Locale.ROOT);
        try {
            if (s.startsWith("#")) {
                return parseHex(s.substring(1));
            }
            if (s.startsWith("rgb(") || s.startsWith("rgba(")) {
                return parseFunction(s);
            }
        } catch (NumberFormatException e) {
            return Color2.TRANSPARENT;
        }
        return Color2.TRANSPARENT;
    }

    /** Same as {@link #parse(String)}. */
    public static Color2 parseColor(String spec) {
        return parse(spec);
    }

    private static Color2 parseHex(String hex) {
        switch (hex.length()) {
            case 3: {
                // #rgb doubles each digit: #f80 is #ff8800.
                int r = Integer.parseInt(hex.substring(0, 1), 16) * 17;
                int g = Integer.parseInt(hex.substring(1, 2), 16) * 17;
                int b = Integer.parseInt(hex.substring(2, 3), 16) * 17;
                return new Color2(r, g, b);
            }
            case 6:
                // Six digits carry no alpha, so the top byte is set to 0xFF to make the colour
                // opaque: "00ff00" becomes 0xFF00FF00.
                return new Color2(0xFF000000 | Integer.parseInt(hex, 16));
            case 8:
                // Parsing as a long accepts values such as "ff000000" that are too large for an
                // int; the cast keeps the low 32 bits as AARRGGBB.
                return new Color2((int) Long.parseLong(hex, 16));
            default:
                return Color2.TRANSPARENT;
        }
    }

    private static Color2 parseFunction(String s) {
        int open = s.indexOf('(');
        int close = s.lastIndexOf(')');
        // With no ')' lastIndexOf gives -1, which is below open, so the text is rejected before
        // substring could throw.
        if (close < open) {
            return Color2.TRANSPARENT;
        }
        String[] parts = s.substring(open + 1, close).split(",");
        // Both rgb( and rgba( accept either three or four parts; the function name does not fix
        // the count.
        if (parts.length != 3 && parts.length != 4) {
            return Color2.TRANSPARENT;
        }
        int r = channel(parts[0]);
        int g = channel(parts[1]);
        int b = channel(parts[2]);
        int a = 255;
        if (parts.length == 4) {
            String alpha = parts[3].trim();
            double value = alpha.endsWith("%")
                    ? Double.parseDouble(alpha.substring(0, alpha.length() - 1)) / 100.0
                    : Double.parseDouble(alpha);
            // Alpha is clamped to 0..1 and then scaled, so 0.5 gives round(127.5) = 128.
            a = (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
        }
        return new Color2(a, r, g, b);
    }

    private static int channel(String part) {
        String p = part.trim();
        double value = p.endsWith("%")
                ? Double.parseDouble(p.substring(0, p.length() - 1)) * 255.0 / 100.0
                : Double.parseDouble(p);
        // A percentage is scaled to 255, so "50%" gives 127.5, which rounds to 128; any value
        // outside 0..255 is clamped.
        return (int) Math.round(Math.max(0.0, Math.min(255.0, value)));
    }
}
