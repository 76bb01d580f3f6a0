package app.layout;

import app.font.cff.FontEntry;
import app.font.cff.FontRegistry;
import java.util.ArrayList;

/**
 * Picks installed fonts for header/footer text its own font cannot show (ChartDrawer.commitText):
 * one font for a whole run when one exists, else the run is split into pieces that each take a
 * font that has their characters.
 */
final class HeaderFontFallback {

    private HeaderFontFallback() {
    }

    /**
     * The family of an installed font, in the style nearest to style, that has a glyph for every
     * character of text; null when none has. fontName is the font the text asked for (tried by
     * the caller first); strict is kept for the callers that want only exact styles (false here).
     */
    static String findFallbackFont(String fontName, int style, boolean strict, String text) {
        FontEntry entry = FontRegistry.getInstance().findFallback(style, text);
        return entry == null || entry.getFont() == null ? null : entry.getFont().getName();
    }

    /**
     * Splits each run of runs (TextRun2) into pieces of consecutive characters that one font can
     * show: characters the run's font has keep it, the others take the first installed font that
     * has them (characters no font has stay in the run's font). The pieces replace the run, in
     * order, each with its own copy of the font.
     */
    static void applyFallbackFonts(ArrayList runs, Workbook2 workbook, boolean strict) {
        ArrayList result = new ArrayList();
        for (int r = 0; r < runs.size(); r++) {
            TextRun2 run = (TextRun2) runs.get(r);
            String text = run.text == null ? "" : run.text;
            String font = run.style.getFontName();
            int style = run.style.getFontStyle();
            int start = 0;
            String current = null;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                String face = FontRegistry.getInstance().hasFont(font, style, ch) ? font : findFallbackFont(font, style, strict, ch);
                if (face == null) {
                    face = font;
                }
                if (current != null && !current.equals(face)) {
                    result.add(piece(run, text.substring(start, i), current));
                    start = i;
                }
                current = face;
                i += Character.charCount(cp);
            }
            if (current == null) {
                result.add(run);
            } else {
                result.add(piece(run, text.substring(start), current));
            }
        }
        runs.clear();
        runs.addAll(result);
    }

    private static TextRun2 piece(TextRun2 run, String text, String face) {
        TextRun2 piece = new TextRun2();
        piece.text = text;
        piece.index = run.index;
        piece.fontSize = run.fontSize;
        piece.style = new TextRun(run.style.owner, run.style.parent, run.style.styleFont);
        piece.style.copyFrom(run.style, null);
        if (!face.equals(run.style.getFontName())) {
            piece.style.setFont(face, true, 0);
        }
        return piece;
    }
}
