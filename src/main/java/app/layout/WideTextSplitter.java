package app.layout;

import java.util.ArrayList;

/**
 * Splits a header/footer text run that PageWriter cannot wrap by words into the cells it appends
 * one by one: wide (East Asian) text into one cell per character, so a line can end between any
 * two of them; other (complex script) text into one cell, so it is shaped as a whole. Each cell
 * gets its own copy of the run's font, so the caller may change a cell's font alone.
 */
final class WideTextSplitter {

    ArrayList splitText(TextRun2 run, boolean wide) {
        ArrayList cells = new ArrayList();
        String text = run.text == null ? "" : run.text;
        if (!wide) {
            cells.add(copy(run, text));
            return cells;
        }
        for (int i = 0; i < text.length(); i++) {
            int end = i + 1;
            // A surrogate pair stays together.
            if (Character.isHighSurrogate(text.charAt(i)) && end < text.length()
                    && Character.isLowSurrogate(text.charAt(end))) {
                end++;
            }
            cells.add(copy(run, text.substring(i, end)));
            i = end - 1;
        }
        return cells;
    }

    private static TextRun2 copy(TextRun2 run, String text) {
        TextRun2 cell = new TextRun2();
        cell.text = text;
        cell.index = run.index;
        cell.fontSize = run.fontSize;
        if (run.style != null) {
            cell.style = new TextRun(run.style.owner, run.style.parent, run.style.styleFont);
            cell.style.copyFrom(run.style, null);
        }
        return cell;
    }
}
