package app.layout2;

/**
 * One cell of a pipe table's delimiter row: the text between two pipes, such as ":---:". The
 * opening pipe and the closing pipe both count to its length, so the next cell starts at the
 * closing pipe.
 */
final class PipeItem extends ContentNode2 {
    private String cell = "";
    private int length;

    /**
     * Matches when a pipe stands at index and another one follows it.
     */
    @Override
    final boolean matchesAt(String text, int index) {
        if (text == null || index < 0 || index >= text.length() || text.charAt(index) != '|') {
            return false;
        }
        int end = text.indexOf('|', index + 1);
        if (end < 0) {
            return false;
        }
        this.cell = text.substring(index + 1, end);
        this.length = end - index + 1;
        return parseText(this.cell, 0);
    }

    @Override
    final int textLength() {
        return this.length;
    }

    /**
     * Valid when the cell holds dashes with an optional colon at either end (the alignment),
     * spaces around them allowed.
     */
    final boolean isValid() {
        String value = this.cell.trim();
        int start = value.startsWith(":") ? 1 : 0;
        int end = value.endsWith(":") && value.length() > start ? value.length() - 1 : value.length();
        if (end <= start) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (value.charAt(i) != '-') {
                return false;
            }
        }
        return true;
    }

    @Override
    final String getText() {
        return this.cell;
    }

    @Override
    final int getKind() {
        return 0;
    }

    @Override
    final byte getType() {
        return 18;
    }

    @Override
    final boolean canContain(ContentNode2 node) {
        return false;
    }
}
