package app.layout;

import app.core.TokenReader;

/**
 * Reads a workbook theme part (DrawingML a:theme, ECMA-376 Part 1, 20.1.6: theme1.xml of an XLSX
 * package, or the one in the theme package of a binary workbook's THEME record) into the workbook's
 * theme: the font scheme's major and minor fonts for latin, east asian and complex script text
 * (a:fontScheme / a:majorFont, a:minorFont / a:latin, a:ea, a:cs typeface). BiffRecordReader and
 * WorkbookLoader apply it.
 */
class ThemeApplier {

    private final DocumentTheme theme;

    ThemeApplier(DocumentTheme theme) {
        this.theme = theme;
    }

    /**
     * Applies the theme in data: the theme part XML when xml is true (as both readers pass it),
     * otherwise a theme package whose theme/theme/theme1.xml is read first. Returns whether a
     * theme element was found; fonts the scheme leaves empty keep their defaults.
     */
    boolean apply(byte[] data, boolean xml) {
        if (data == null || data.length == 0) {
            return false;
        }
        byte[] part = data;
        if (!xml) {
            part = TableSource.open(new ByteBuffer2(data)).readBytes("theme/theme/theme1.xml", false);
            if (part == null) {
                return false;
            }
        }
        String text = new String(part, java.nio.charset.StandardCharsets.UTF_8);
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        TokenReader reader = new TokenReader(text, null);
        boolean found = false;
        // 1 inside a:majorFont, 2 inside a:minorFont, 0 elsewhere
        int scheme = 0;
        int schemeDepth = -1;
        try {
            while (reader.next()) {
                int type = reader.getNodeType();
                if (type == 15) {
                    if (scheme != 0 && reader.getDepth() == schemeDepth) {
                        scheme = 0;
                        schemeDepth = -1;
                    }
                    continue;
                }
                if (type != 1) {
                    continue;
                }
                String name = reader.getLocalName();
                if ("theme".equals(name)) {
                    found = true;
                } else if ("majorFont".equals(name) || "minorFont".equals(name)) {
                    if (!reader.isEmptyElement()) {
                        scheme = "majorFont".equals(name) ? 1 : 2;
                        schemeDepth = reader.getDepth();
                    }
                } else if (scheme != 0 && reader.getDepth() == schemeDepth + 1) {
                    int script = "latin".equals(name) ? 0 : "ea".equals(name) ? 1 : "cs".equals(name) ? 2 : -1;
                    String typeface = reader.getAttribute("typeface", null);
                    if (script >= 0 && typeface != null && typeface.length() > 0) {
                        this.theme.fonts.setFont(scheme == 1, script, typeface);
                    }
                }
            }
        } finally {
            reader.close();
        }
        return found;
    }
}
