package app.layout2;

import app.core.ObjectUtils;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

abstract class TextRun5 implements Comparable {
    private int state;
    private int columnIndex;
    private int lineIndex = -1;
    private LineBuffer document;
    private boolean matched;

    protected TextRun5(LineBuffer document, TableNode source, int index) {
        this.document = document;
        this.matched = source != null && MergeUtil.hasFlag(source, index);
    }

    private boolean isAdjacentTo(TextRun5 r) {
        if (this.lineIndex != r.lineIndex) {
            return false;
        }
        if (this.columnIndex < r.columnIndex) {
            return this.columnIndex + this.getText().length() == r.columnIndex;
        }
        return r.columnIndex + r.getText().length() == this.columnIndex;
    }

    private void refreshPosition() {
        this.lineIndex = this.document.getCursor();
        this.columnIndex = this.document.currentLine().length();
        StringBuilders.appendIfNotNull(this.document.currentLine(), this.getText());
    }

    final void markCodeSpan() {
        if (this.document.currentLine().length() > 0 && StringUtils3.isBlank(this.document.currentLine().toString())) {
            this.document.currentLine().insert(0, '`');
            this.document.currentLine().append('`');
        }
        this.refreshPosition();
    }

    protected final void replaceText(String s) {
        if (!this.isPlaced()) {
            return;
        }
        StringBuilder sb = this.document.lineAt(this.lineIndex);
        sb.delete(this.columnIndex, this.columnIndex + s.length());
        sb.insert(this.columnIndex, s);
    }

    final boolean startsWithSameChar(TextRun5 other) {
        return this.getText().charAt(0) == other.getText().charAt(0);
    }

    final void markUnplaced(boolean mode) {
        this.lineIndex = -1;
        this.state = mode ? 1 : 0;
    }

    final boolean swapWith(TextRun5 other) {
        if (other == null) {
            return false;
        }
        if (!this.isPlaced() || !other.isPlaced()) {
            return false;
        }
        if (!this.isAdjacentTo(other)) {
            return false;
        }
        TextRun5 first = this.comparePosition(other) < 0 ? this : other;
        TextRun5 second = first == this ? other : this;
        StringBuilder sb = this.document.lineAt(second.lineIndex);
        sb.delete(second.columnIndex, second.columnIndex + second.getText().length());
        sb.insert(second.columnIndex, first.getText());
        sb.delete(first.columnIndex, first.columnIndex + first.getText().length());
        sb.insert(first.columnIndex, second.getText());
        int temp = first.columnIndex;
        first.columnIndex = second.columnIndex;
        second.columnIndex = temp;
        return true;
    }

    final void insertIntoDocument() {
        int idx = this.document.getCursor();
        StringBuilder sb = this.document.currentLine();
        int lastIdx;
        while ((lastIdx = StringUtils3.lastNonWhitespaceIndex(sb)) == -1 && idx > 0) {
            sb = this.document.lineAt(--idx);
        }
        sb.insert(lastIdx + 1, this.getText());
        this.lineIndex = -1;
        this.state = 0;
    }

    @Override
    public int compareTo(Object other) {
        return this.comparePosition((TextRun5)other);
    }

    final int getState() {
        return this.state;
    }

    public final int comparePosition(TextRun5 other) {
        if (!ObjectUtils.isSameObject(this, other)) {
            if (this.lineIndex < other.lineIndex) {
                return -1;
            }
            if (this.lineIndex > other.lineIndex) {
                return 1;
            }
            if (this.columnIndex < other.columnIndex) {
                return -1;
            }
            if (this.columnIndex > other.columnIndex) {
                return 1;
            }
        }
        return 0;
    }

    final void updateMatched(TableNode selector) {
        boolean newMatched = selector != null && MergeUtil.hasFlag(selector, this.getLevel());
        this.state = newMatched != this.matched || this.isStale() ? (!newMatched ? 2 : 1) : 0;
        this.matched = newMatched;
    }

    final String describe() {
        return StringUtils2.format("{0}, {1}:{2}", this.getText(), this.document.getCursor(), this.document.currentLine().length());
    }

    protected abstract int getLevel();

    boolean isBreakable() {
        return false;
    }

    protected final int computeBoundaryClass() {
        int beforeIdx = this.columnIndex - 1;
        int afterIdx = this.columnIndex + this.getText().length();
        StringBuilder sb = this.document.lineAt(this.lineIndex);
        char before = beforeIdx < 0 ? '\u000b' : sb.charAt(beforeIdx);
        char after = afterIdx < sb.length() ? sb.charAt(afterIdx) : '\u000b';
        return EscapeUtil.getFlankingKind(before, after);
    }

    final boolean isStale() {
        return this.state == 1 && !this.isPlaced();
    }

    final boolean isPlaced() {
        return this.lineIndex != -1;
    }

    protected abstract String getText();
}
