package app.layout2;

import java.util.ArrayList;

/**
 * Builds a field result from a text: the text as one run, formatted with the run properties the
 * provider gives (the field's own properties, or properties merged for it). Used for the list
 * label a REF or LISTNUM field shows and for the text of a text form field. A right-to-left result
 * marks its run right to left (run property 265, w:rtl).
 */
final class ReferenceBuilder {
    private ReferenceBuilder() {
    }

    /**
     * The runs of the result; none for an empty text. Each run has its own copy of the provider's
     * run properties.
     */
    static ArrayList<TextRun2> buildList(String text, Document document, ResourceProvider provider, boolean rightToLeft) {
        ArrayList<TextRun2> runs = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return runs;
        }
        RunSource props = provider.getSource().copy();
        if (rightToLeft) {
            props.setValue2(265, BoolExpr.TRUE);
        }
        runs.add(new TextRun2(document, text, props));
        return runs;
    }

    /** The result as a range over its runs; the empty range for an empty text. */
    static NodeRange buildFormatting(String text, Document document, ResourceProvider provider, boolean rightToLeft) {
        ArrayList<TextRun2> runs = buildList(text, document, provider, rightToLeft);
        if (runs.isEmpty()) {
            return NodeRange.EMPTY;
        }
        return new NodeRange(runs.get(0), runs.get(runs.size() - 1));
    }
}
