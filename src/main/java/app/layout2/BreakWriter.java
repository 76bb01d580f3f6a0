/*
 * Turns shape listener callbacks into HTML output: special characters go out as numeric entities
 * through the span writer, and line breaks go out as br nodes. Column and page breaks become br
 * nodes carrying a break-before style. A skip counter, raised by incrementSkip, suppresses that
 * many later column or page breaks, one per break, and those breaks are also dropped while the
 * table writer reports an open element.
 */
package app.layout2;

final class BreakWriter implements ShapeListener {

    private SpanLayoutWriter writer;
    private HtmlWriter context;
    private TableWriter options;
    /**
     * Count of pending column or page breaks to swallow; only onReset and onFlush consume it.
     */
    private int skippedBreaks;

    BreakWriter(SpanLayoutWriter writer, HtmlWriter context, TableWriter options) {
        super();
        this.writer = writer;
        this.context = context;
        this.options = options;
    }

    @Override
    public final void onOpen(CharacterProperties p) {
        writer.writeTextPreserve(p, "&#x2011;");
    }

    @Override
    public final void onToggle(CharacterProperties p, boolean bool) {
        // True writes the right-to-left mark entity, false the left-to-right mark.
        writer.writeTextPreserve(p, bool ? "&#x200f;" : "&#x200e;");
    }

    @Override
    public final void onFocus(CharacterProperties p) {
        writer.writeTextPreserve(p, "&#xa0;");
    }

    final void incrementSkip() {
        ++skippedBreaks;
    }

    @Override
    public final void onDone() {
        // A plain line break: the br node is opened, its text appended and a new line begun;
        // onInsert does exactly the same.
        context.getHtmlBuilder().openNode("br", 1);
        context.getHtmlBuilder().appendText("br");
        writer.beginLine();
    }

    @Override
    public final void onSelect(CharacterProperties p) {
        writer.writeTab(p);
    }

    @Override
    public final void onInsert(CharacterProperties p) {
        onDone();
    }

    @Override
    public final void onAttribute(CharacterProperties p, String text, int diff) {
        writer.writeString(p, text, diff);
    }

    @Override
    public final void onVisit(CharacterProperties p) {
        writer.writeTextPreserve(p, "&#xad;");
    }

    @Override
    public final void onReset() {
        // When hasOpen is true the skip counter is left untouched, so pending skips carry over to
        // the breaks that come after.
        if (!options.hasOpen()) {
            // skip if inside a table

            if (skippedBreaks > 0) {
                --skippedBreaks;
                return;
            }

            // The style is emitted after the node opens and before appendText: the same steps as
            // onDone, with a column-break style added.
            context.getHtmlBuilder().openNode("br", 1);

            // add style
            CssStyleSheet2 style = new CssStyleSheet2();
            style.addTextProperty("mso-column-break-before", "always");
            style.addTextProperty("clear", "both");
            context.getElementRenderer().emitStyle(style);

            // write element
            context.getHtmlBuilder().appendText("br");
            writer.beginLine();
        }
    }

    @Override
    public final void onFlush() {
        // Same as onReset but with a page-break style; both share the one skip counter.
        if (!options.hasOpen()) {
            // skip if inside a table

            if (skippedBreaks > 0) {
                --skippedBreaks;
                return;
            }

            context.getHtmlBuilder().openNode("br", 1);

            // add style
            CssStyleSheet2 style = new CssStyleSheet2();
            style.addTextProperty("page-break-before", "always");
            style.addTextProperty("clear", "both");
            context.getElementRenderer().emitStyle(style);

            // write element
            context.getHtmlBuilder().appendText("br");
            writer.beginLine();
        }
    }

}
