/*
 * Decides whether a paragraph's list label prints and builds the label's text. resolveMode gives
 * mode 1 when the label prints and 2 or 3 when it does not. applyRun then finds the list, updates
 * the cached numbering state and, for mode 1, stores two run arrays on the paragraph's label. Text
 * comes from a level's template, where each character that is a valid list level stands for that
 * level's formatted number and other characters are copied.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.FlagMerger;
import app.core.Lists;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

final class TextRunBuilder3 {

    /**
     * Tells text made only of form feeds from other text; an empty string gives false.
     */
    private static boolean hasNonFormFeed(String s) {

        for (int i = 0; i < s.length(); ++i) {

            if (s.charAt(i) != '\f')

                return true;
        }

        return false;
    }

    /**
     * Checks run in order and the first match wins. Mode 3 comes from an inserted mark with
     * listFlag 1, a deleted mark with listFlag 0, property 1120 (the list id applyRun looks up)
     * being 0, or a hidden root cell. Next comes countPending's nonzero result. Last, a
     * single-line paragraph that is not the first block and whose parent is not a wrapper gets 3,
     * and any other paragraph gets 1.
     */
    private static int resolveMode(StyledBox run, int listFlag) {

        if (listFlag == 1 && run.isMarkInserted())

            return 3;

        if (listFlag == 0 && run.isMarkDeleted())

            return 3;

        if (((Integer) run.getPropertyOrDefault(1120, listFlag)).intValue() == 0)

            return 3;

        if (run.hasRootParent()) {

            // The properties of the outermost cell the paragraph stands in; a hidden cell mark
            // (w:hideMark) leaves it unprinted.
            ShapeProps props = run.getParentCell().getRootNode().getProperties();

            if (props.isHidden())

                return 3;
        }

        int status = countPending(run);

        if (status != 0)

            return status;

        boolean skip = run.isSingleLine()

                && !run.isFirstChildBlock()

                && !NodeUtils2.isWrapper(run.getParentNode());

        return skip ? 3 : 1;
    }

    /**
     * Only mode 1 prints. A paragraph whose only text is form feeds, outside a cell and with no
     * range-set flag, gets 2 from countPending and is not printable.
     */
    static boolean isPrintable(StyledBox run, int listFlag) {

        int c = resolveMode(run, listFlag);

        return c != 2 && c != 3;
    }

    private static ListSink newListSink() {
        return new ListSink();
    }

    private static BuilderSink newBuilderSink() {
        return new BuilderSink();
    }

    /**
     * Returns the lowest level any placeholder names, starting from the paragraph's own numbering
     * level; a level-2 template that names level 0 returns 0.
     */
    private static int appendChars(Sink sink, ListNumberState state, ParagraphFormat node,
                                   CharScanner filter, boolean finalPass) {

        if (filter == null)

            filter = PassThroughFilter.INSTANCE;

        int lvl = node.getNumberingLevel();

        for (int i = 0; i < node.getName().length(); ++i) {

            char ch = node.getName().charAt(i);

            if (Character.getType(ch) == 16 && ch != '\u00AD')

                // skip format characters other than the soft hyphen

                continue;

            // The character's value is the level index it stands for; a level whose kind
            // isValidType rejects adds nothing.
            if (ParagraphFormat.isValidListLevel(ch)) {

                if (!isValidType(state.itemAt(ch).getKind()))

                    continue;

                String t = charText(state, node, ch, finalPass, filter);

                if (t.length() > 0) {

                    sink.appendString(t);
                    filter.advance(sink.length());
                }

                if (lvl > ch)

                    lvl = ch;

            } else if (!finalPass && filter.accepts(ch)) {

                // Literal characters are left out in the final pass, so that array holds numbers
                // only.
                sink.appendChar(ch);
            }
        }

        sink.setLength(filter.lookAhead(sink.length()));

        return lvl;
    }

    /**
     * Builds the label from the current level down to minLevel, prepending each part so outer
     * levels come first. After each included template, prevLvl drops to the lowest level that
     * template named, so levels it already shows are skipped. At level 2, a template naming levels
     * 0 to 2 ends the walk, while one naming only level 2 lets level 1 be tried next.
     */
    static String buildText(ListNumberState state, int minLevel, CharScanner filter, String prefix) {

        StringBuilder out = new StringBuilder();

        int prevLvl = state.getCurrentLevel() + 1;

        for (int i = state.getCurrentLevel(); i >= minLevel; --i) {

            if (i < prevLvl && hasBit(state, i)) {

                ParagraphFormat node = state.itemAt(i);

                Cursor2 lvl = new Cursor2(0);

                String val = encodeRun(state, node, filter, lvl);

                int next = lvl.getValue();

                // When a part ends with a dot and the text built so far starts with '(', the dot
                // is cut from the part.
                if (StringUtils2.endsWithMode(val, ".", SequenceConstants.FIVE) && out.length() > 0 && out.charAt(0) == '(')

                    val = StringUtils2.prefix(val, val.length() - 1);

                // The prefix goes only between parts, never in front of the first part built.
                if (!StringUtils2.isEmpty(prefix) && out.length() != 0)

                    out.insert(0, prefix);

                out.insert(0, val);

                if (next < prevLvl)

                    prevLvl = next;
            }
        }

        return out.toString();
    }

    private static final class PassThroughFilter implements CharScanner {

        static CharScanner INSTANCE = new PassThroughFilter();

        @Override

        public boolean accepts(char ch) {

            return true;
        }

        @Override

        public int nextIndex(int index) {

            return index;
        }

        @Override

        public int lookAhead(int limit) {

            return limit;
        }

        @Override

        public void advance(int next) {
            // no-op
        }
    }

    private interface Sink {

        int length();

        void setLength(int n);

        void appendString(String s);

        void appendChar(char ch);
    }

    /**
     * Each string or character becomes its own element, which keeps number runs and literal runs
     * apart.
     */
    private static final class ListSink implements Sink {

        private ArrayList<String> items = new ArrayList<>();

        @Override

        public final int length() {

            return items.size();
        }

        @Override

        public final void setLength(int n) {
        }

        @Override

        public final void appendString(String s) {
            Lists.addAndGetIndex(items, s);
        }

        @Override

        public final void appendChar(char ch) {
            Lists.addAndGetIndex(items, Character.toString(ch));
        }

        final String[] toArray() {

            return items.toArray(new String[0]);
        }
    }

    private static final class BuilderSink implements Sink {

        private StringBuilder buffer = new StringBuilder();

        @Override

        public final int length() {

            return buffer.length();
        }

        @Override

        public final void setLength(int n) {
            buffer.setLength(n);
        }

        @Override

        public final void appendString(String s) {
            StringBuilders.appendIfNotNull(buffer, s);
        }

        @Override

        public final void appendChar(char ch) {
            buffer.append(ch);
        }

        @Override

        public final String toString() {

            return buffer.toString();
        }
    }

    /**
     * Joins the runs of one level's template and writes its lowest named level into result for
     * buildText.
     */
    private static String encodeRun(ListNumberState state, ParagraphFormat node, CharScanner filter, Cursor2 result) {

        return ArrayOps.join(collectRuns(state, node, filter, false, result));
    }

    static String renderToString(ListNumberState state, CharScanner filter) {

        BuilderSink sink = newBuilderSink();

        ParagraphFormat node = state.currentItem();

        appendChars(sink, state, node, filter, false);

        return sink.toString();
    }

    /**
     * For mode 1, returns true after storing the label, without invalidating it. Mode 2 still
     * updates the cached numbering state and returns true when the list exists, but its label is
     * invalidated as for mode 3.
     */
    static boolean applyRun(StyledBox run, StateCache cache, int listFlag) {

        int mode = resolveMode(run, listFlag);

        final int paramIndex = listFlag;

        final int paramKey = 1120;

        boolean layoutNeeded = mode != 3;

        int rootId = ((Integer) run.getPropertyOrDefault(paramKey, paramIndex)).intValue();

        Element rootNode = run.getDocument().getNodeMap().findListById(rootId);

        // A list id with no matching list is treated as mode 3, so the label is invalidated and
        // false is returned.
        if (rootNode == null) {

            layoutNeeded = false;

            mode = 3;
        }

        if (layoutNeeded) {

            ListNumberState state = cache.updateState(rootNode, (Integer)

                    run.getPropertyOrDefault(1110, listFlag));

            // letter numbering follows the language of the paragraph mark (key 380, the Latin language)
            state.setCounterBase((Integer) run.createRenderer().getPropertyValue(380));

            if (mode == 1) {

                // The first array keeps literal characters and each level's own style; the second
                // holds the numbers alone, formatted with style 0.
                String[] runs1 = collectRunArray(state, false);

                String[] runs2 = collectRunArray(state, true);

                run.getListLabel().apply(runs1, runs2, state.copy(), listFlag);

                // With listFlag 0 the same label is also stored for flag 1, just as the
                // invalidation below covers both flags.
                if (listFlag == 0)

                    run.getListLabel().apply(runs1, runs2, state.copy(), 1);

                return true;
            }
        }

        run.invalidateLayout(listFlag);

        if (listFlag == 0)

            run.invalidateLayout(1);

        return layoutNeeded;
    }

    static boolean isValidType(int level) {

        return level != 255 && level != 23;
    }

    /**
     * True when the level's own flag bit is set, or when no bit below it is set. The mask is 0x1FF
     * shifted right by 9 minus level: level 3 gives 0x7 (bits 0 to 2), and level 0 gives 0, so
     * level 0 always passes.
     */
    private static boolean hasBit(ListNumberState state, int level) {

        final int flags = state.getFlags();

        int bitMask = '\u01FF' >> 9 - level;

        if (FlagMerger.hasFlag(flags, 1 << level))

            return true;

        return (flags & bitMask) == 0;
    }

    private static String[] collectRuns(ListNumberState state, ParagraphFormat node, CharScanner filter,

                                        boolean finalPass, Cursor2 result) {

        ListSink sink = newListSink();

        int level = appendChars(sink, state, node, filter, finalPass);

        result.setValue(level);

        return sink.toArray();
    }

    /**
     * A level whose item has a list item yields no text. The filter may remap the kind, and 23
     * returns the item's name unformatted.
     */
    private static String charText(ListNumberState state, ParagraphFormat node, int level, boolean finalPass,

                                   CharScanner filter) {

        int v = state.valueAt(level);

        ParagraphFormat item = state.itemAt(level);

        if (item.hasListItem())

            return "";

        int fmt = filter.nextIndex(item.getKind());

        if (fmt == 23)

            return item.getName();

        // Style 0 replaces the level's style in the final pass, or when the paragraph keeps
        // together and the kind is valid and not 22.
        boolean override = finalPass || (node.isKeepTogether() && isValidType(fmt) && fmt != 22);

        return NumberFormatter2.formatWithStyle(v, override ? 0 : fmt, item.getListLabelValue(), true, state.getCounterBase());
    }

    /**
     * Uses the pass-through filter and the current level's template, and discards the lowest level
     * found.
     */
    private static String[] collectRunArray(ListNumberState state, boolean finalPass) {

        ParagraphFormat node = state.currentItem();

        Cursor2 result = new Cursor2(0);

        String[] runs = collectRuns(state, node, /* filter */ null, finalPass, result);

        result.getValue();

        return runs;
    }

    /**
     * Nodes of types 9 and 10 and empty text runs are ignored. Any other node, or text with a
     * non-form-feed character or a pending flag, returns 1 at once. Text of form feeds alone gives
     * 2, and 0 lets resolveMode go on.
     */
    private static int countPending(StyledBox run) {

        int total = 0;

        for (Node2 node : run) {

            int nodeType = node.getNodeType();

            if (nodeType == 9)

                continue;

            if (nodeType == 10)

                continue;

            if (nodeType == 21) {

                String text = ((TextRun2) node).getText();

                if (StringUtils3.isNotEmpty(text))

                    if (hasPendingFlag(run) || hasNonFormFeed(text))

                        return 1;
                    else

                        total = 2;

                continue;
            }

            return 1;
        }

        return total;
    }

    /**
     * A paragraph in a cell, or a set range-set flag, makes even form-feed-only text count as
     * content.
     */
    private static boolean hasPendingFlag(StyledBox run) {

        if (run.hasRootParent())

            return true;

        if (run.getDocument().getRangeSet().flagHolder.isSet())

            return true;

        return false;
    }
}
