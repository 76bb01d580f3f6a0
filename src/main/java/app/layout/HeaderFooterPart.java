/*
 * Parses a header/footer format string into an ordered list of parts: literal text runs (kind 0)
 * and single-letter insert codes, each tagged with the TextRun in force. parse handles the empty
 * case and hands the characters to parseRuns, which walks them once, keeping the start of pending
 * text and the current run. Each '&' code first flushes pending text, then either adds a code part
 * or edits the run, and applyFontSpec handles quoted font specs. Font runs start as copies of the
 * workbook's default font.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

public class HeaderFooterPart {
    /**
     * 0 for literal text; code parts use P 1, N 2, D 3, T 4, A 5, F 6, Z 7 and G 8, as assigned in
     * parseRuns.
     */
    private int kind;
    /**
     * The run that was current when the part was made; null for parts made before the first font
     * code.
     */
    TextRun font;
    private String text;

    HeaderFooterPart(int kind, TextRun font, String text) {
        this.kind = kind;
        this.font = font;
        this.text = text;
    }

    /**
     * Returns null, not an empty list, when StringUtil.isEmpty reports the target empty; otherwise
     * parses from index 0.
     */
    static ArrayList parse(Context2 lc, String target) {
        if (StringUtil.isEmpty(target)) {
            return null;
        }
        return parseRuns(lc, target.toCharArray(), 0);
    }

    /**
     * Parses content from start to the end, so parts come out in source order; throws
     * FormatException when a K code has fewer than six characters after it.
     */
    static ArrayList parseRuns(Context2 lc, char[] content, int start) {
        ArrayList parts = new ArrayList();
        int i = start;
        // Start of the pending literal text, which is flushed as a kind-0 part at the next code or
        // at the end.
        int myStart = start;
        TextRun run = null;
        boolean isDetectFont = false;
        while (i < content.length) {
            int end;
            // Any ordinary character ends the font streak.
            if (content[i] != '&') {
                isDetectFont = false;
            } else if (i + 1 < content.length) {
                int c = i + 1;
                boolean isInsertCode = false;
                boolean isChangeFont = false;
                // This first switch only classifies the code: isInsertCode marks a known code and
                // isChangeFont marks those that edit the run instead of adding a part.
                switch (content[c]) {
                    case '&':
                        isInsertCode = true;
                        break;
                    case 'A':
                        isInsertCode = true;
                        break;
                    case 'B':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'D':
                        isInsertCode = true;
                        break;
                    case 'F':
                        isInsertCode = true;
                        break;
                    case 'G':
                        isInsertCode = true;
                        break;
                    case 'I':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'K':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'N':
                        isInsertCode = true;
                        break;
                    case 'P':
                        isInsertCode = true;
                        break;
                    case 'S':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'T':
                        isInsertCode = true;
                        break;
                    case 'U':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'X':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'Y':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'Z':
                        isInsertCode = true;
                        break;
                    case '"':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '1':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '2':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '3':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '4':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '5':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '6':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '7':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '8':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case '9':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                    case 'E':
                        isInsertCode = true;
                        isChangeFont = true;
                        break;
                }
                // Any code that does not change the font ends the current font run
                if (!isChangeFont) {
                    isDetectFont = false;
                }
                // Unknown code: with pending text, that text is flushed and both the '&' and the
                // code letter are dropped; with none, both stay in the pending text.
                if (!isInsertCode) {
                    int nEnd = c - 1;
                    if (nEnd > myStart) {
                        ListUtil.add(parts, new HeaderFooterPart(0, run, new String(content, myStart, nEnd - myStart)));
                        myStart = c + 1;
                        i = c;
                    } else {
                        i = c;
                    }
                } else {
                    // Text before the code is flushed with the run in force before the code, so a
                    // font change applies only to later text.
                    end = c - 1;
                    if (end > myStart) {
                        ListUtil.add(parts, new HeaderFooterPart(0, run, new String(content, myStart, end - myStart)));
                    }
                    // A run is created on the first font code and again at the start of each new
                    // font streak, each time from a copy of the default font, so settings do not
                    // carry across text.
                    if (isChangeFont) {
                        if (run == null) {
                            run = new TextRun(lc.getWorkbook(), null, false);
                            run.copyFrom(lc.getWorkbook().getDefaultFont(), null);
                        } else if (!isDetectFont) {
                            run = new TextRun(lc.getWorkbook(), null, false);
                            run.copyFrom(lc.getWorkbook().getDefaultFont(), null);
                        }
                        isDetectFont = true;
                    }
                    switch (content[c]) {
                        // The quoted spec runs to the next quote or to the end of content; i lands
                        // on the closing quote so the loop's i++ passes it, and length is never
                        // negative since end starts at c.
                        case '\"':
                            c++;
                            end = c;
                            while (end < content.length && content[end] != '\"') {
                                end++;
                            }
                            int length = end - c;
                            if (length >= 0) {
                                applyFontSpec(run, new String(content, c, length));
                                i = end;
                                break;
                            }
                            i = end;
                            break;
                        // A doubled '&' adds no part; myStart is set to the second '&' below, so
                        // it survives as literal text: "a&&b" yields the parts "a" and "&b".
                        case '&':
                            i = c;
                            break;
                        case 'A':
                            ListUtil.add(parts, new HeaderFooterPart(5, run, null));
                            i = c;
                            break;
                        case 'B':
                            run.setBold(true);
                            i = c;
                            break;
                        case 'D':
                            ListUtil.add(parts, new HeaderFooterPart(3, run, null));
                            i = c;
                            break;
                        case 'E':
                            run.setUnderline(2);
                            i = c;
                            break;
                        case 'F':
                            ListUtil.add(parts, new HeaderFooterPart(6, run, null));
                            i = c;
                            break;
                        case 'G':
                            ListUtil.add(parts, new HeaderFooterPart(8, run, null));
                            i = c;
                            break;
                        case 'I':
                            run.setItalic(true);
                            i = c;
                            break;
                        case 'K':
                            // Needs six characters after K, read as three two-character fields for
                            // Color2.rgb; any exception is swallowed and the six characters are
                            // still skipped.
                            if (c + 6 < content.length) {
                                try {
                                    run.setColor(Color2.rgb(IntParser.parse(new String(content, c + 1, 2), 515), IntParser.parse(new String(content, c + 3, 2), 515), IntParser.parse(new String(content, c + 5, 2), 515)));
                                    i = c + 6;
                                    break;
                                } catch (Exception e) {
                                    i = c + 6;
                                    break;
                                }
                            }
                            throw new FormatException(6, "Invalid font color of the page header/footer");
                        case 'N':
                            ListUtil.add(parts, new HeaderFooterPart(2, run, null));
                            i = c;
                            break;
                        case 'P':
                            ListUtil.add(parts, new HeaderFooterPart(1, run, null));
                            i = c;
                            break;
                        case 'S':
                            run.setStrikeout(true);
                            i = c;
                            break;
                        case 'T':
                            ListUtil.add(parts, new HeaderFooterPart(4, run, null));
                            i = c;
                            break;
                        case 'U':
                            run.setUnderline(1);
                            i = c;
                            break;
                        case 'X':
                            run.setSuperscript(true);
                            i = c;
                            break;
                        case 'Y':
                            run.setSubscript(true);
                            i = c;
                            break;
                        case 'Z':
                            ListUtil.add(parts, new HeaderFooterPart(7, run, null));
                            i = c;
                            break;
                        // Only the digit codes 1 to 9 reach here; all following digits form the
                        // font size and i steps back to the last digit, so "&12x" sets size 12 and
                        // leaves x as text.
                        default:
                            for (i = c + 1; i < content.length && Character.isDigit(content[i]); i++) {
                            }
                            run.setFontSize(IntParser.parse(new String(content, c, i - c)));
                            i--;
                            break;
                    }
                    // Pending text restarts after the code's last character, except when that
                    // character is '&', as with a doubled '&'.
                    if (i >= content.length || content[i] != '&') {
                        myStart = i + 1;
                    } else {
                        myStart = i;
                    }
                }
            }
            i++;
        }
        // Flushes trailing text; a myStart past the end, as after an unclosed quote, adds nothing.
        if (i > myStart && myStart < content.length) {
            ListUtil.add(parts, new HeaderFooterPart(0, run, new String(content, myStart, i - myStart)));
        }
        return parts;
    }

    /**
     * Text before the first comma (char 44) is the font name, or the whole spec if there is none;
     * the rest is split on spaces for FontCodeParser.apply, so "Name,Bold Italic" sets the name,
     * then applies "Bold" and "Italic".
     */
    private static void applyFontSpec(TextRun run, String meta) {
        int idx = meta.indexOf(44);
        if (idx == -1) {
            run.setFont(meta, false, 0);
            return;
        }
        run.setFont(meta.substring(0, idx + 0), false, 0);
        String[] attrs = StringUtil.split(meta.substring(idx + 1), ' ');
        for (String fontCode : attrs) {
            FontCodeParser.apply(run, fontCode);
        }
    }

    public TextRun getFont() {
        return this.font;
    }

    public String getText() {
        return this.text;
    }

    public int getKind() {
        return this.kind;
    }
}
