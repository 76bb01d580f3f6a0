package app.layout2;

/**
 * Combiner for the entry text of an index entry (XE) field written as an RTF <code>\xe</code>
 * group: a colon of the entry text is escaped as <code>\:</code>, so that it stays part of the
 * entry. The runs are copied; the document keeps its own text. Nodes outside the entry range and
 * nodes that are not text runs are passed through as they are.
 */
final class ColonEscapingFilter implements Combiner
{
    private NodeRange range;
    
    ColonEscapingFilter(final NodeRange range) {
        this.range = range;
    }
    
    @Override
    public final Node2 combine(final Node2 prev, final Node2 next, final boolean deep, final PairVisitor visitor) {
        if (next == null || next.getNodeType() != 21 || this.range.isEmpty()) {
            return next;
        }
        final TextRun2 run = (TextRun2)next;
        final String text = run.getText();
        if (text == null || text.indexOf(':') < 0) {
            return next;
        }
        final TextRun2 copy = (TextRun2)run.copyNode(deep, visitor);
        copy.setText(text.replace(":", "\\:"));
        return copy;
    }
}
