package app.layout;

/**
 * The fonts of a workbook's theme (a:fontScheme): the major (headings) and minor (body) fonts for
 * latin, east asian and complex script text. A theme font reference names one of them: "+mj-lt",
 * "+mj-ea", "+mj-cs", "+mn-lt", "+mn-ea", "+mn-cs". The Office theme's fonts are the defaults.
 */
class ThemeFonts {

    private final String[] major = {"Calibri Light", "", ""};
    private final String[] minor = {"Calibri", "", ""};

    /** Sets a font: major or minor, script 0 latin, 1 east asian, 2 complex script. */
    void setFont(boolean isMajor, int script, String name) {
        (isMajor ? this.major : this.minor)[script] = name == null ? "" : name;
    }

    /** The font name of a theme font reference ("+mn-lt" ...); null when text is no theme reference or the font is not set. */
    String resolve(String reference) {
        if (reference == null || reference.length() != 6 || reference.charAt(0) != '+') {
            return null;
        }
        String[] fonts;
        if (reference.startsWith("+mj-")) {
            fonts = this.major;
        } else if (reference.startsWith("+mn-")) {
            fonts = this.minor;
        } else {
            return null;
        }
        String script = reference.substring(4);
        int index = "lt".equals(script) ? 0 : "ea".equals(script) ? 1 : "cs".equals(script) ? 2 : -1;
        if (index < 0 || fonts[index].length() == 0) {
            return null;
        }
        return fonts[index];
    }
}
