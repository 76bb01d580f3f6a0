package app.layout2;

/**
 * A pipe table (block type 20). Its children are the rows (PipeTable, type 19) whose cells are
 * PipeItems; the row whose cells are all alignment cells (such as ":---:") is the delimiter row
 * and gives each column its alignment.
 */
final class MarkdownTable extends ContainerNode2 {

    @Override
    final int getKind() {
        return 3;
    }

    /** The line the table was matched at, from its first pipe (see canMerge). */
    private String firstLine = "";

    /**
     * A table starts at a line whose first non-blank character is a pipe.
     */
    @Override
    final boolean matchesAt(String text, int index) {
        if (text == null || index < 0) {
            return false;
        }
        int i = index;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        if (i < text.length() && text.charAt(i) == '|') {
            this.firstLine = text.substring(i).trim();
            return true;
        }
        return false;
    }

    /**
     * Whether the open paragraph can give its last line to this table as the header row: the
     * paragraph is a plain one (not a lazy continuation inside a block quote, see
     * RuleMarker.isPlainNode), the line the table was matched at is a delimiter row (every cell an
     * alignment cell such as ":---:"), and the paragraph's last line is a pipe row with as many
     * cells. "| a | b |" over "|---|:-:|" merges; "| a |" over "|---|---|" does not.
     */
    final boolean canMerge(ContentNode paragraph) {
        if (!RuleMarker.isPlainNode(paragraph) || paragraph.getTextParts().size() == 0) {
            return false;
        }
        java.util.ArrayList<PipeItem> delimiters = PipeTable.parseItems(this.firstLine);
        if (delimiters.size() == 0) {
            return false;
        }
        for (PipeItem cell : delimiters) {
            if (!cell.isValid()) {
                return false;
            }
        }
        String header = paragraph.getTextParts().get(paragraph.getTextParts().size() - 1);
        if (header == null) {
            return false;
        }
        return PipeTable.parseItems(header.trim()).size() == delimiters.size();
    }

    @Override
    final byte getType() {
        return 20;
    }

    /**
     * Only rows join the table.
     */
    @Override
    final boolean canContain(ContentNode2 node) {
        if (node.getType() != 19) {
            return false;
        }
        this.addChild(node);
        return true;
    }

    /**
     * The delimiter row: the first row whose cells are all alignment cells. Without one, the
     * first row; without rows, an empty row.
     */
    final PipeTable getAlignments() {
        PipeTable first = null;
        for (ContentNode2 child : this) {
            if (!(child instanceof PipeTable)) {
                continue;
            }
            PipeTable row = (PipeTable) child;
            if (first == null) {
                first = row;
            }
            boolean delimiter = row.getCount() > 0;
            for (ContentNode2 cell : row) {
                if (!(cell instanceof PipeItem) || !((PipeItem) cell).isValid()) {
                    delimiter = false;
                    break;
                }
            }
            if (delimiter) {
                return row;
            }
        }
        return first != null ? first : new PipeTable();
    }
}
