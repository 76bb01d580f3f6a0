package app.layout;

import java.util.ArrayList;

/**
 * Hard line breaks in text runs, as the line layouts read them (TextLineLayout, LineBreakLayout,
 * TextFlow): a run whose fontSize is 16 is a break that ends the line; the runs before and after it
 * carry the text.
 */
final class TextRunBreaks {

    /** The fontSize code of a break run. */
    static final int BREAK = 16;

    private TextRunBreaks() {
    }

    /**
     * Splits every run at its newlines ("\n", or "\r\n"): the text before a newline stays in the run,
     * a break run of the same style follows, then a run with the rest (split again in turn). With
     * keepBreakText the break run holds the "\n" itself, else no text.
     */
    static void layoutRuns(ArrayList runs, boolean keepBreakText) {
        for (int i = 0; i < runs.size(); i++) {
            TextRun2 run = (TextRun2) runs.get(i);
            if (run.fontSize == BREAK || run.text == null) {
                continue;
            }
            int newline = run.text.indexOf('\n');
            if (newline < 0) {
                continue;
            }
            String head = run.text.substring(0, newline);
            if (head.endsWith("\r")) {
                head = head.substring(0, head.length() - 1);
            }
            TextRun2 lineBreak = new TextRun2();
            lineBreak.style = run.style;
            lineBreak.fontSize = BREAK;
            lineBreak.text = keepBreakText ? "\n" : "";
            TextRun2 rest = new TextRun2();
            rest.style = run.style;
            rest.fontSize = run.fontSize;
            rest.index = run.index;
            rest.text = run.text.substring(newline + 1);
            run.text = head;
            runs.add(i + 1, lineBreak);
            runs.add(i + 2, rest);
            // the loop goes on with the break run, then the rest
        }
    }
}
