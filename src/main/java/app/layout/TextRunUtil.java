package app.layout;

import java.util.ArrayList;

/**
 * Helpers over text runs (TextRun2) as the column auto-fit measures them.
 */
final class TextRunUtil {

    private TextRunUtil() {
    }

    /**
     * Gives every run without a font the font of the workbook's default cell style (the first cell
     * format, Normal), so each run can be measured in its own font.
     */
    static void resolveFonts(ArrayList<TextRun2> runs, StylePool styles) {
        TextRun fallback = null;
        for (int i = 0; i < runs.size(); i++) {
            TextRun2 run = runs.get(i);
            if (run.style == null) {
                if (fallback == null && styles.getCount() > 0) {
                    fallback = styles.get(0).getTextRun();
                }
                run.style = fallback;
            }
        }
    }
}
