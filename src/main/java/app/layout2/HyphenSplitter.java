/*
 * Decides where a word may be hyphenated at a line break. breakAt and canBreakAt are the entry
 * points: each first checks canHyphenate (auto-hyphenation on in the block, a renderable
 * character, and the consecutive-hyphen limit not reached), then builds a one-off splitter.
 * matchPrefix uses extractSegment to walk back to the word start and collectText to read forward
 * to its end, then loads the dictionary for the word's locale and gets per-character break values,
 * where odd values allow a break. findBreak takes the first allowed break from the current
 * position onward, while tryBreak walks backward for one that also fits the available width.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;
import app.core.ArrayAccessor;

final class HyphenSplitter {

    /**
     * Supplies positions for CharStyle spans in distanceTo.
     */
    private TabStopLayout context;
    /**
     * The line run being broken; it provides the block, hyphenation options, width and root used
     * for the dictionary.
     */
    private LayoutRun node;
    /**
     * Break candidate cursor, set only by canBreakAt and moved by tryBreak.
     */
    private NodeCursor cursor;

    /**
     * Extra width added to node's width in tryBreak.
     */
    private int offset;

    /**
     * True when each of the skips runs before refNode shares its parent and ends, after
     * skipBackward over its last child, with non-empty text ending in "-". With a limit of 2, two
     * previous runs ending in a hyphen block hyphenation here, and a limit of 0 never blocks. A
     * missing run, a different parent or a non-hyphen ending returns false at once.
     */
    private static boolean hasDashChain(
            final LayoutRun refNode,
            final int skips) {

        LayoutRun next;
        Span dd;

        if (skips == 0) {
            return false;
        }

        final CompositeLayoutEntity parent;
        parent = refNode.getParent();
        next = (LayoutRun)refNode.getPreviousNode();

        for (int i = 0; i < skips; i++) {
            if (next == null ||
                    next.getParent() != parent) {
                return false;
            }

            dd = NodeCursor.skipBackward((Span)next.getLastChild());

            if (!app.core.StringUtils3.isNotEmpty(dd.getText()) ||
                    !app.core.StringUtils2.endsWithMode(
                            dd.getText(), "-", app.core.SequenceConstants.ORDINAL)) {
                return false;
            }

            next = (LayoutRun)next.getPreviousNode();
        }

        return true;
    }

    private static boolean canHyphenate(
            final LayoutRun refNode,
            final int ch) {

        final ContainerBox r;
        r = (ContainerBox)refNode.getBlock();

        return r.isAutoHyphenation() &&
                CharClassifier2.isRenderable(ch) &&
                !hasDashChain(refNode,
                        refNode.getHyphenationOptions().getConsecutiveLimit());
    }

    /**
     * Reads the word forward from start and discards the span where the text ended.
     */
    static String textFrom(
            final Span refNode,
            final int start) {

        return collectText(
                refNode, start, new ArrayAccessor<Span>(null));
    }

    /**
     * Measures on a copy, so the caller's cursor doesn't move; gives the span length at the next
     * position, or 0 when there is none.
     */
    private static int measure(
            final NodeCursor nextCursor) {

        NodeCursor endCursor;
        endCursor = new NodeCursor(nextCursor);
        int sum;

        if (endCursor.advance()) {
            sum = endCursor.spanLength();
        } else {
            sum = 0;
        }

        return sum;
    }

    /**
     * Scans forward from the character at chunk, which sits at index prefix + common − 1 in the
     * collected word, advancing a cursor in step, and returns the first position with an odd break
     * value. For span "foo-barbaz" at index 8 in strict mode, the word is "barbaz" and scanning
     * starts at its index 4, then 5.
     */
    private ChunkIndex2 findBreak(
            final ChunkIndex2 chunk) {

        IntArrayHolder breaks;

        final Cursor2 startCur;
        startCur = new Cursor2(0);
        final Cursor2 middleCur;
        middleCur = new Cursor2(0);
        final Cursor2 endCur;
        endCur = new Cursor2(0);

        breaks = matchPrefix(chunk, startCur, middleCur, endCur);
        final int prefix = startCur.get();
        final int common = middleCur.get();
        final int suffix = endCur.get();

        if (breaks == null) {
            return null;
        }

        final NodeCursor prev;
        prev = new NodeCursor(chunk.getNode(), null);
        prev.seekSpan(chunk);

        for (int i = prefix + common - 1; i < suffix; i++) {
            if (MathUtil.isOdd(
                    breaks.getValues()[i])) {
                return prev.getSpanRef();
            }

            prev.advance();
        }

        return null;
    }

    /**
     * Returns null when canHyphenate rejects the node's character or when no allowed break
     * follows.
     */
    static ChunkIndex2 breakAt(
            final LayoutRun node,
            final ChunkIndex2 refNode,
            final TabStopLayout context) {

        final int ch;
        ch = refNode.getNode().getTagCode();

        if (!canHyphenate(node, ch)) {
            return null;
        }

        final HyphenSplitter splitter;
        splitter = new HyphenSplitter();
        splitter.context = context;
        splitter.node = node;

        return splitter.findBreak(refNode);
    }

    /**
     * scanBack receives the characters counted back from the break position, splitLen those
     * counted after the walk reached a field run, and prefixLen the word length once a dictionary
     * result is returned. Returns null when no word is found or no dictionary exists for its
     * language. It also returns null when the word has no field part and fitsLine reports it
     * starts past the hyphenation limit.
     */
    private IntArrayHolder matchPrefix(
            final ChunkIndex2 refNode,
            final Cursor2 scanBack,
            final Cursor2 splitLen,
            final Cursor2 prefixLen) {

        IntArrayHolder points;

        prefixLen.set(0);

        final Cursor2 langCur;
        langCur = new Cursor2(0);

        final ArrayAccessor<Span> spanAcc;
        spanAcc = new ArrayAccessor<>(null);
        final String text;
        text = extractSegment(refNode, scanBack, splitLen,
                langCur, spanAcc);
        final int language = langCur.get();
        final Span last = spanAcc.get();

        if (text == null) {
            return null;
        }

        final WordSplitter engine;
        engine = HyphenationDictionaries.loadDictionary(language,
                this.node.getRoot());

        if (engine == null) {
            return null;
        }

        if (splitLen.get() == 0 &&
                fitsLine(last)) {
            return null;
        }

        prefixLen.set(text.length());
        points = engine.tokenize(text,
                this.node.getHyphenationOptions().isStrictMode(),
                this.node.getHyphenationOptions().isCapsHyphenated());

        return points;
    }

    /**
     * Walks backward from the break position to the word start, adding counts into scanBack, or
     * into the field counter once an earlier span sits in a field run. It stores the locale tag in
     * prefixLen2 and the word's first text span in lastTextSpan, then reads the whole word with
     * collectText. Returns null for a span in a float of kind 7, for any hyphen when not in strict
     * mode, and when the break character on the first span is itself a hyphen.
     */
    private String extractSegment(
            final ChunkIndex2 refNode,
            final Cursor2 scanBack,
            final Cursor2 prefixLen,
            final Cursor2 prefixLen2,
            final ArrayAccessor<Span> lastTextSpan) {

        final FieldNode field;
        LayoutRun expected;
        Span end;
        Span prev2;
        int prefixIdx;
        int scanIdx;
        int dashIdx;
        boolean fieldSee;
        final String text;
        String prefix;

        lastTextSpan.set(null);

        final Span start;
        start = refNode.getNode();

        prefixLen2.set(0);
        scanBack.set(0);
        prefixLen.set(0);

        field = start.getOwnerFloat();

        if (field != null &&
                !isNotBreakType(field.getFieldKind())) {
            return null;
        }

        prefixIdx = refNode.getIndex();
        scanIdx = 0;

        fieldSee = false;
        end = start;

        expected = (LayoutRun)end.getParent();

        // walk backwards from the break position to the start of the word
        do {
            app.core.StringUtils3.isNotEmpty(end.getText());

            // Operator spans add no characters but don't end the walk.
            if (end instanceof Operator == false) {

                prefix = end.getText().substring(
                        0, prefixIdx + 1);

                dashIdx = prefix.lastIndexOf('-');

                // Outside strict mode, a word with a hyphen at or before the position is never
                // hyphenated.
                if (dashIdx >= 0 && !this.node.getHyphenationOptions().isStrictMode()) {
                    return null;
                }

                // A hyphen at the last examined character means the word begins after it, in spans
                // already recorded.
                if (dashIdx == prefixIdx) {
                    break;
                }

                lastTextSpan.set(end);
                // scanIdx is the first word character in this span: one past the last hyphen, or 0
                // when there is none, in which case the walk continues into the previous span.
                scanIdx = dashIdx + 1;

                if (fieldSee) {
                    prefixLen.set(prefixLen.get() + prefixIdx - scanIdx + 1);
                } else {
                    scanBack.set(scanBack.get() + prefixIdx - scanIdx + 1);
                }

                if (scanIdx > 0) {
                    break;
                }
            }

            prev2 = NodeCursor.skipBackward((Span)end.getPrevious());

            if (prev2 == null ||
                    !CharClassifier2.isRenderable(prev2.getTagCode()) ||
                    prev2.getOwnerFloat() != field) {
                break;
            }

            // fieldSee is set at the first earlier span whose run differs from the expected run
            // and is a field run; from then on, counts go to the field counter.
            if (!fieldSee &&
                    expected != (LayoutRun)prev2.getParent()) {
                if (((LayoutRun)prev2.getParent()).isFieldRun()) {
                    fieldSee = true;
                } else {
                    expected = (LayoutRun)prev2.getParent();
                }
            }

            end = prev2;
            prefixIdx = end.getText().length() - 1;
        } while (true);

        if (lastTextSpan.get() == null) {
            return null;
        }

        // The word's first span is checked here in strict mode; the last span read is checked
        // below outside strict mode.
        if (lastTextSpan.get().getDocument().isAutoHyphenationDisabled() &&
                this.node.getHyphenationOptions().isStrictMode()) {
            return null;
        }

        prefixLen2.set(lastTextSpan.get().getDocument().getLocaleTag());

        final ArrayAccessor<Span> lastBreakPoint;
        lastBreakPoint = new ArrayAccessor<>(null);
        prev2 = lastTextSpan.get();

        text = collectText(prev2, scanIdx, lastBreakPoint);

        if (lastBreakPoint.get().getDocument().isAutoHyphenationDisabled() &&
                !this.node.getHyphenationOptions().isStrictMode()) {
            return null;
        }

        return text;
    }

    /**
     * Appends characters from scanIdxParam forward until the next hyphen, which is excluded, or
     * until the next span isn't renderable or has a different owner float. lastBreakPoint ends on
     * the last span read to its end, or on start. Spans "bar" and "baz-x" read from index 0 give
     * "barbaz", with lastBreakPoint on "bar".
     */
    private static String collectText(
            final Span start,
            final int scanIdxParam,
            final ArrayAccessor<Span> lastBreakPoint) {

        FieldNode field;
        int scanIdx;
        int prefixIdx;
        String prefix;
        Span prev2;

        int scanIdx2 = scanIdxParam;
        final StringBuilder b;
        b = new StringBuilder();
        lastBreakPoint.set(start);
        prefixIdx = start.getText().length() - 1;

        field = start.getOwnerFloat();
        if (field != null) {
            field.getFieldKind();
        }

        Span current = start;

        // collect forward up to the next hyphen or the end of the word
        do {
            app.core.StringUtils3.isNotEmpty(current.getText());

            if (current instanceof Operator == false) {

                prefix = current.getText().substring(scanIdx2,
                        prefixIdx - scanIdx2 + 1 + scanIdx2);

                scanIdx = prefix.indexOf('-');

                if (scanIdx >= 0) {
                    // Moves the end to the character before the hyphen; when the hyphen is first,
                    // nothing is appended.
                    prefixIdx = scanIdx + scanIdx2 - 1;
                }

                b.append(current.getText(), scanIdx2,
                        prefixIdx - scanIdx2 + 1 + scanIdx2);

                // Stopping short of the span end means a hyphen was reached, so the word ends
                // here, before lastBreakPoint moves to this span.
                if (prefixIdx < current.getText().length() - 1) {
                    break;
                }
            }

            lastBreakPoint.set(current);

            prev2 = NodeCursor.skipForward((Span)current.getNext());

            if (prev2 == null ||
                    !CharClassifier2.isRenderable(prev2.getTagCode()) ||
                    prev2.getOwnerFloat() != field) {
                break;
            }

            current = prev2;
            // Following spans are read from their first character.
            scanIdx2 = 0;
            prefixIdx = current.getText().length() - 1;
        } while (true);

        return b.toString();
    }

    /**
     * offset and over are passed on to tryBreak; returns false without moving chunk when
     * canHyphenate rejects the character.
     */
    static boolean canBreakAt(
            final LayoutRun node,
            final TabStopLayout context,
            final int offset,
            final NodeCursor chunk,
            final int over) {

        final int ch;
        ch = chunk.current().getTagCode();

        if (!canHyphenate(node, ch)) {
            return false;
        }

        final HyphenSplitter splitter;
        splitter = new HyphenSplitter();
        splitter.cursor = chunk;
        splitter.node = node;
        splitter.context = context;
        splitter.offset = offset;

        return splitter.tryBreak(over);
    }

    /**
     * Sums the widths of node's children before refNode, using context positions for CharStyle
     * spans and plain widths for the others. refNode must be a child of node, because the loop
     * ends only on reaching it.
     */
    private int distanceTo(
            final Span refNode) {

        Span current;
        int sum;

        if ((Span)node.getFirstChild() != refNode) {
            InlineLayout.sameGroup(
                    (Span)node.getFirstChild(), refNode);
        }

        sum = 0;
        current = (Span)node.getFirstChild();

        final TabStopLayout c;
        c = context;

        do {
            if (current == refNode) {
                return sum;
            }

            final CharStyle s;
            s = Casts.safeCast(
                    current, CharStyle.class);

            sum += s != null ?
                    c.getPosition(s) :
                    current.getWidth();

            current = (Span)current.getNext();
        } while (true);
    }

    /**
     * True only outside strict mode, when text starts past the line's hyphenation limit. The
     * usable width is the parent width, minus left and right padding for a type-16 parent, minus
     * the block indentation, and the limit is that width less the hyphenation zone. Width 1000 and
     * zone 200 give 800, so a word starting at 850 returns true and one at 0 never does.
     */
    private boolean fitsLine(
            final Span text) {

        final boolean overflow;
        int lineSpan;

        if (node.getHyphenationOptions().isStrictMode()) {
            return false;
        }

        lineSpan = node.getParent().getWidth();

        if (node.getParent().getNodeType() == 16) {

            final GroupLayer parent;
            parent = (GroupLayer)node.getParent();

            lineSpan -= parent.getLeftPadding();
            lineSpan -= parent.getRightPadding();
        }

        final ContainerBox box;
        box = (ContainerBox)node.getBlock();

        final TextStyle2 style;
        style = (TextStyle2)box.getTextStyle();

        lineSpan -= style.getIndentation();

        final int span;
        int minSpace;
        span = distanceTo(text);

        final boolean isOnly;
        isOnly = span <= 0;

        minSpace = node.getHyphenationOptions().getHyphenationZone();
        minSpace = lineSpan - minSpace;
        overflow = !isOnly && span > minSpace;

        return overflow;
    }

    /**
     * Only kind 7 blocks breaking.
     */
    static boolean isNotBreakType(
            final int ch) {

        switch (ch) {
            case 7:
                return false;

            default:
                return true;
        }
    }

    /**
     * Starts at the current character, index prefix + common − 1, and walks back while i stays
     * past the field part of the word. It accepts the first odd break value where the available
     * width (node width plus offset) exceeds the Operator.evaluate value plus the remaining
     * overflow and, outside strict mode, also covers the overflow plus the next span's length.
     * Each step back lowers the overflow by the span length, so over 30 with spans of 10 leaves 10
     * after two steps. On success the cursor stays at the break.
     */
    private boolean tryBreak(
            final int over) {

        int i;
        int minHeight;

        int available;
        int activeCap;

        int extra;
        boolean result = false;

        final Cursor2 suffixLen;
        suffixLen = new Cursor2(0);

        final Cursor2 splitQuality;
        splitQuality = new Cursor2(0);
        final Cursor2 prefixLen;
        prefixLen = new Cursor2(0);

        IntArrayHolder numbers;
        numbers = matchPrefix(cursor.getSpanRef(), splitQuality,
                suffixLen, prefixLen);
        final int prefix = splitQuality.get();
        final int common = suffixLen.get();
        prefixLen.get();

        if (numbers == null) {
            return false;
        }

        final Span last = cursor.current();
        minHeight = cursor.currentOffset();

        i = prefix + common - 1;
        available = this.node.getWidth() + offset;
        extra = over;

        while (i >= common) {
            if (MathUtil.isOdd(
                    numbers.getValues()[i]) &&
                    available > Operator.evaluate(node,
                        cursor.current().getDocument()) + extra &&
                            (node.getHyphenationOptions().isStrictMode() ||
                                    available >= extra + measure(cursor))) {
                result = true;
                break;
            }

            activeCap = cursor.spanLength();
            i--;

            extra -= activeCap;
            cursor.retreat();

            // Stops once spanEmpty reports true after retreating, even if i could go lower.
            if (cursor.spanEmpty()) {
                break;
            }
        }

        // restore the cursor when no break point was found
        if (!result) {
            cursor.advanceBy(last, minHeight);
        }

        return result;
    }
}
