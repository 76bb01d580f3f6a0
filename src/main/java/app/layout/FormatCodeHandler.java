/*
 * Expands one '&' code at the start of v_strRef[0]: handle reads the character after the '&',
 * appends its expansion to finder.pending, strips the consumed characters and sets
 * finder.currentHandler to choose who processes the rest. The string travels in a one-element
 * array so the caller sees it shortened. Codes give the workbook file name or path, current date
 * or time, row or column index with an optional signed offset, the context name, or a literal '&'.
 * Every path returns 1.
 */
package app.layout;

import app.core.PathUtils;

class FormatCodeHandler
extends TokenHandler {
public FormatCodeHandler(ChartDrawer headerFinder) {
super();
finder = headerFinder;
}

@Override
public int handle(String[] v_strRef) {
        int i1;
        String text, trimmed;
        // expands the '&' code at the start of v_strRef[0]
        if (v_strRef[0].length() < 2) {
            // With no character after the '&' there is no code to read; the text is dropped and
            // currentHandler is left as it was.
            v_strRef[0] = "";
            return 1;
        }
        int i = 0;
        char leadChar = v_strRef[0].charAt(1);
        switch (leadChar) {
            case 'F':
                try {
                    // If reading the path throws, pending stays unchanged but the two characters
                    // are still consumed.
                    finder.pending = finder.pending + PathUtils.getFileName(finder.context.getWorkbook().getPath());
                } catch (Exception ex) {
                    // nothing is appended on failure
                }
                break;
            case 'Z':
                try {
                    text = finder.pending;
                    trimmed = finder.context.getWorkbook().getPath();
                    finder.pending = text + trimmed;
                } catch (Exception ex) {
                    // nothing is appended on failure
                }
                break;
            case 'D':
                text = finder.pending;
                trimmed = finder.context.getWorkbook().getSettings().getPalette().getFormat(finder.context.getWorkbook().getSettings().getPalette().lookup(14), CalendarDate.now(), false).getText();
                finder.pending = text + trimmed;
                break;
            case 'T': {
                PaletteSource formatter = finder.context.getWorkbook().getSettings().getPalette();
                text = formatter.lookup(21);
                // Cuts the pattern from lookup(21) before its last ':'; a pattern such as
                // 'h:mm:ss' would become 'h:mm'.
                trimmed = text.substring(0, text.lastIndexOf(":") + 0);
                if (FormatCodeHandler.isTwelveHour(formatter))
                    trimmed = trimmed + " AM/PM";
                text = formatter.getFormat(trimmed, CalendarDate.now(), true).getText();
                finder.pending = finder.pending + text;
                break;
            }
            case 'P':
            case 'N':
                if (v_strRef[0].charAt(1) == 'P') {
                    i = finder.rowIndex;
                } else {
                    i = finder.colIndex;
                }
                //a doubled sign: append the number followed by the sign
                if ((v_strRef[0].length() > 3) && ((v_strRef[0].charAt(2) == '+') &&
                        (v_strRef[0].charAt(3) == '+') || (v_strRef[0].charAt(2) == '-') &&
                        (v_strRef[0].charAt(3) == '-'))) {
                    // E.g. '&P++' with rowIndex 3 appends '3+' and consumes all four characters.
                    finder.pending = finder.pending + (i + 0);
                    finder.pending = finder.pending + v_strRef[0].charAt(2);
                    finder.currentHandler = finder.lineHandler;
                    v_strRef[0] = v_strRef[0].substring(4);
                    return 1;
                }
                if ((v_strRef[0].length() > 2) && ((v_strRef[0].charAt(2) == '+') || (v_strRef[0].
                        charAt(2) == '-'))) {
                    if ((v_strRef[0].length() > 3)) {
                        // E.g. '&P+12' with rowIndex 3: the scan stops at index 5, '+12' goes to
                        // IntParser.parse and its result is added, so a result of 12 appends 15
                        // and five characters are consumed.
                        for (i1 = 3; (i1 < v_strRef[0].length()) && Character.isDigit(v_strRef[0].
                                charAt(i1)); i1++) {
                        }
                        //now i1 points after last digit
                        if (i1 > 3) {
                            //the offset is parsed together with its sign
                            int iFrom = 2, iLength = i1 - 2;
                            String strNumber = v_strRef[0].substring(iFrom, iFrom + iLength);
                            i = i + IntParser.parse(strNumber, 7);
                        }
                    } else {
                        // A sign as the last character, as in '&P+', is consumed with no offset
                        // applied.
                        i1 = 3;
                    }
                } else {
                    // Without a sign only the two-character code is consumed.
                    i1 = 2;
                }
                finder.pending = finder.pending + i;
                finder.currentHandler = finder.lineHandler;
                v_strRef[0] = v_strRef[0].substring(i1);
                return 1;
            case 'G':
                // Nothing is consumed, so textHandler receives the code itself.
                finder.currentHandler = finder.textHandler;
                return 1;
            case '&':
                finder.pending = finder.pending + "&";
                break;
            case 'A':
                finder.pending = finder.pending + finder.context.getName();
                break;
            default: {
                if (finder.pending != null && finder.pending.length() > 0) {
                    // Pending text is committed before shapeHandler takes over; the code stays
                    // unconsumed for that handler.
                    finder.commitText();
                }
                finder.currentHandler = finder.shapeHandler;
                return 1;
            }
        }
        // Codes that break out of the switch (F, Z, D, T, &, A) consume exactly two characters and
        // resume with lineHandler.
        finder.currentHandler = finder.lineHandler;
        v_strRef[0] = v_strRef[0].substring(2);
        return 1;
    }

    /**
     * Whether the culture of formats writes times on a 12-hour clock (its short time pattern has
     * an AM/PM marker), so the &T code adds AM/PM.
     */
    static boolean isTwelveHour(PaletteSource formats) {
        // Without a palette locale the JVM default locale decides.
        java.util.Locale locale = formats.getLocale() != null ? formats.getLocale().getLocale() : java.util.Locale.getDefault();
        java.text.DateFormat time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale);
        // A short time format that is not a SimpleDateFormat counts as a 24-hour clock.
        return time instanceof java.text.SimpleDateFormat && ((java.text.SimpleDateFormat) time).toPattern().indexOf('a') >= 0;
    }
}
