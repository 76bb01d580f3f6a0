/*
 * Parses a CSS content value list into an array of node handlers and later renders them to an
 * RtfWriter. parse walks the list once and turns quote keywords, quoted strings, type-6 values and
 * attr/counter/counters functions into handlers. Any other value makes the whole parse return
 * null. render calls visit on each stored handler in the order parse added them.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringIndexMap2;
import java.util.ArrayList;

final class ContentValue {
    /**
     * Function names recognised in content; the index (0 attr, 1 counter, 2 counters) picks the
     * parser in the type-9 branch.
     */
    private static final StringIndexMap2 keywords = new StringIndexMap2(new String[]{"attr", "counter", "counters"});
    private NodeHandler[] parts;

    private ContentValue(NodeHandler[] nodes) {
        this.parts = nodes;
    }

    static ContentValue parse(ValueList value) {
        boolean fail = false;
        NodeHandler pe;
        ArrayList<Object> list = new ArrayList<>();

        for (int idx = 0; idx < value.getCount(); idx++) {
            CssValue v = value.get(idx);

            switch (v.getType()) {
                // Type 0 values are accepted only when they are one of the four quote keywords,
                // and each one becomes an empty literal.
                case 0:
                    fail = !(v.isEqualTo(CssValue.OPEN_QUOTE) ||
                            v.isEqualTo(CssValue.CLOSE_QUOTE) ||
                            v.isEqualTo(CssValue.NO_OPEN_QUOTE) ||
                            v.isEqualTo(CssValue.NO_CLOSE_QUOTE));
                    if (!fail) {
                        pe = new ContentLiteral("");
                        Lists.addAndGetIndex(list, pe);
                    }
                    break;
                case 1:
                    String text = ((QuotedText) v).getText();
                    pe = new ContentLiteral(text);
                    Lists.addAndGetIndex(list, pe);
                    break;
                // Type 6 values also contribute an empty literal.
                case 6:
                    pe = new ContentLiteral("");
                    Lists.addAndGetIndex(list, pe);
                    break;
                case 9:
                    switch (keywords.indexOf(((NamedFunction) v).getFunctionName())) {
                        case 0:
                            pe = LowerCaseAttrValue.fromAttribute((NamedFunction) v);
                            break;
                        case 1:
                            pe = CounterStyle2.parse((NamedFunction) v);
                            break;
                        case 2:
                            pe = CountersFunction.parse(((NamedFunction) v));
                            break;
                        // An unknown function name fails the whole value, just as a parser that
                        // returns null does.
                        default:
                            pe = null;
                    }

                    if (pe == null) {
                        fail = true;
                    } else {
                        Lists.addAndGetIndex(list, pe);
                    }
                    break;
                default:
                    fail = true;
            }

            // A single unsupported entry discards everything parsed so far, so the result is all
            // or nothing.
            if (fail) {
                list.clear();
                break;
            }

        }

        // Null covers both failure and an empty input list, so callers get a ContentValue only
        // when it has at least one part.
        return fail || list.size() == 0 ? null : new ContentValue(list.toArray(new NodeHandler[0]));
    }

    final void render(RtfWriter writer) {
        NodeHandler[] nodes = this.parts;
        for (NodeHandler n : nodes) {
            n.visit(writer);
        }
    }
}
