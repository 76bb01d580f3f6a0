package app.layout;

import app.core.Color2;

import java.util.ArrayList;

/**
 * One piece of a header or footer section as the OpenDocument export reads it (ShapeBuilder): a
 * run of text with the font the section's &-codes gave it (MS-XLS header/footer codes: &"name,style"
 * font, &nn size, &B bold, &I italic, &U / &E underline, &S strikethrough, &X / &Y super- and
 * subscript, &Kcolor), or no font of its own (getRun null) while no code changed the font. Field
 * codes (&P, &N, &D, &T, &A, &F, &Z, &G) are kept in the text as written; && is an ampersand.
 */
class RefLookup {

    /** The text of the piece (field codes as written). */
    final String text;

    /** The font of the piece; null when it is the section's default font. */
    private final TextRun run;

    RefLookup(String text, TextRun run) {
        this.text = text;
        this.run = run;
    }

    TextRun getRun() {
        return this.run;
    }

    /**
     * The pieces of a header or footer section (without its &L/&C/&R tag), a new piece at each
     * font change; null for an empty section.
     */
    static ArrayList parse(Workbook2 book, String section) {
        if (section == null || section.length() == 0) {
            return null;
        }
        ArrayList pieces = new ArrayList();
        TextRun font = null;
        StringBuilder text = new StringBuilder();
        int i = 0;
        int n = section.length();
        while (i < n) {
            char c = section.charAt(i);
            if (c != '&' || i + 1 >= n) {
                text.append(c);
                i++;
                continue;
            }
            char code = section.charAt(i + 1);
            if (code == '&') {
                text.append('&');
                i += 2;
                continue;
            }
            if ("PNDTAFZG".indexOf(Character.toUpperCase(code)) >= 0) {
                // a field: kept in the text as written
                text.append('&').append(code);
                i += 2;
                continue;
            }
            // a font code ends the current piece
            if (text.length() > 0) {
                pieces.add(new RefLookup(text.toString(), font));
                text.setLength(0);
            }
            TextRun next = new TextRun(book, null, false);
            next.copyFrom(font != null ? font : book.getDefaultFont(), null);
            i += 2;
            if (code == '"') {
                int end = section.indexOf('"', i);
                String spec = end < 0 ? section.substring(i) : section.substring(i, end);
                i = end < 0 ? n : end + 1;
                int comma = spec.indexOf(',');
                String name = comma < 0 ? spec : spec.substring(0, comma);
                String style = comma < 0 ? "" : spec.substring(comma + 1).toLowerCase(java.util.Locale.ROOT);
                if (name.length() > 0 && !"-".equals(name)) {
                    next.setFontName(name);
                }
                if (style.length() > 0) {
                    next.setBold(style.contains("bold"));
                    next.setItalic(style.contains("italic") || style.contains("oblique"));
                }
            } else if (Character.isDigit(code)) {
                int start = i - 1;
                while (i < n && Character.isDigit(section.charAt(i))) {
                    i++;
                }
                next.setFontSize(Integer.parseInt(section.substring(start, i)));
            } else if (code == 'K' || code == 'k') {
                // &Krrggbb (or a theme colour +/-shade form, kept as automatic)
                if (i + 6 <= n && section.substring(i, i + 6).matches("[0-9A-Fa-f]{6}")) {
                    int rgb = Integer.parseInt(section.substring(i, i + 6), 16);
                    next.setColor(Color2.rgb(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255));
                    i += 6;
                } else if (i + 6 <= n) {
                    i += 6;
                }
            } else {
                switch (Character.toUpperCase(code)) {
                    case 'B':
                        next.setBold(true);
                        break;
                    case 'I':
                        next.setItalic(true);
                        break;
                    case 'U':
                        next.setUnderline(1);
                        break;
                    case 'E':
                        next.setUnderline(2);
                        break;
                    case 'S':
                        next.setStrikeout(true);
                        break;
                    case 'X':
                        next.setSuperscript(true);
                        break;
                    case 'Y':
                        next.setSubscript(true);
                        break;
                    default:
                        // an unknown code: dropped
                        break;
                }
            }
            font = next;
        }
        if (text.length() > 0 || pieces.isEmpty()) {
            pieces.add(new RefLookup(text.toString(), font));
        }
        return pieces;
    }
}
