package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * Strips leading whitespace from text runs.
 */
final class WhitespaceFilter implements Combiner {
    private boolean allowVt;
    private int tabStop;
    private boolean keepSpaces;
    private ArrayList<TextRun2> pendingRuns = new ArrayList<TextRun2>();
    private int firstIndex = -1;
    private boolean collecting;
    private TextRun2 pending;
    private boolean skipTabs;

    WhitespaceFilter(boolean skipTabs, boolean allowVt, int tabStop, boolean keepSpaces) {
        this.skipTabs = skipTabs;
        this.allowVt = allowVt;
        this.tabStop = tabStop;
        this.keepSpaces = keepSpaces;
    }

    private boolean isTabToken(char token, TextRun2 run) {
        if (token != '\t') {
            return false;
        }
        if (this.skipTabs) {
            return false;
        }
        if (this.pending != null) {
            return true;
        }
        this.pending = run;
        return false;
    }

    private boolean isVerticalTabSpace(char token) {
        if (token == '\u000b' && !allowVt) {
            return true;
        }
        return false;
    }

    private void reset() {
        collecting = true;
        pendingRuns.clear();
        firstIndex = -1;
    }

    private void collectTrailingWords(TextRun2 run) {
        if (!this.collecting) {
            return;
        }
        boolean keep = false;
        int i = 0;
        while (i < run.getText().length()) {
            if (!StringUtils3.isWhitespace(run.getText().charAt(i))) {
                reset();
                keep = false;
            } else {
                if (firstIndex == -1) {
                    firstIndex = i;
                }
                keep = true;
            }
            i+=1;
        }
        if (keep) {
            Lists.addAndGetIndex(this.pendingRuns, run);
        }
    }

    private TextRun2 trimAndCollect(TextRun2 run) {
        TextRun2 result = trimLeading(run);
        collectTrailingWords(result);
        return result;
    }

    private TextRun2 trimLeading(TextRun2 run) {
        if (this.collecting) {
            return run;
        }

        int count = 0;

        int i1 = 0;
        while (i1 < run.getText().length()) {
            if (!StringUtils3.isWhitespace(run.getText().charAt(i1))) {
                reset();
                break;
            }
            count++;
            i1++;
        }

        if (count == run.getText().length()) {
            return null;
        }
        if (count > 0) {
            run.setText(StringUtils2.remove(run.getText(), 0, count));
        }
        return run;
    }

    @Override
    public final Node2 combine(Node2 prev, Node2 next, boolean afterPipeline, PairVisitor sync) {
        TextRunBase2 plexed = (TextRunBase2) Casts.castOrNull(prev, TextRunBase2.class);
        if (plexed != null && plexed.hasAnyStyle()) {
            return null;
        }

        switch (next.getNodeType()) {
            case 17:
            case 18: {
                if (!((ShapeBase) next).isTopLevel()) {
                    return null;
                }
                reset();
                return next;
            }
            case 19:
            case 20: {
                return null;
            }
            case 21: {
                TextRun2 text = (TextRun2) next;
                text = trimAndCollect(text);
                normalizeControlChars(text);
                return text;
            }
            case 33:
            case 34: {
                return null;
            }
        }

        reset();
        return next;
    }

    private void normalizeControlChars(TextRun2 run) {
        if (run == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        int x = 0;
        while (x < run.getText().length()) {
            char code = run.getText().charAt(x);
            if (code != '\u000e') {
                if ((code == '\f')) {
                    x++;
                    continue;
                }
                boolean tab = isTabToken(code, run);
                boolean vt = isVerticalTabSpace(code);
                if ((tab || vt)) {
                    code = ' ';
                }
                builder.append(code);
            }
            x++;
        }

        run.setText(builder.toString());
    }

    final void flushPending() {
        applyRunSpacing();
        updateFieldResult();
    }

    private void applyRunSpacing() {
        for (int i = 0; i < pendingRuns.size(); i++) {
            TextRun2 run = pendingRuns.get(i);
            if (i == 0 && firstIndex != 0) {
                run.setText(run.getText().substring(0, firstIndex));
            } else {
                run.remove();
            }
        }
    }

    private void updateFieldResult() {
        Node2 node = pending;
        if (node != null && node.getParentNode() != null) {
            int pos1 = StringUtils2.indexOfMode(pending.getText(), ControlChars.charTab, SequenceConstants.FIVE);
            pending.setEndIndex(pos1 + 1);
            pending.setStartIndex(pos1);
            if (pending.getStyle().getStyleIndex() == 85) {
                pending.getRunProps().delete(50);
            }
            ShapeTextHelper.formatLine(pending, tabStop, keepSpaces);
        }
    }
}
