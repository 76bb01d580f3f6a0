/*
 * Measures how wide a paragraph held in a ContainerBox needs to be. layoutLines moves a NodeCursor
 * over the items and asks processToken for each token's kind and width. processToken sums
 * inline-like spans with sumTokens and splittable ones with measureDeferred, which uses
 * measureTrailing or, once tryHyphenate has split a word, handlePendingText. The helpers share the
 * cursor and the pendingRun, pendingHyphen, lastFlag and needsBreak fields, so each call depends
 * on where the previous one left them. The results are the widest extent (totalWidth) and the
 * widest line measured at line ends (maxWidth).
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;
import app.core.StringUtils3;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class LineBreaker4
{
    private ContainerBox context;

    /**
     * Outer width from the context, clamped to zero when flowing; added to both results and reset
     * to zero in one paragraph-end case of layoutLines.
     */
    private int leadingOffset;

    /**
     * Integer.MIN_VALUE marks getMaxIndent's cached result as not yet computed.
     */
    private int minWidthCache;

    /**
     * Split values for the word at the cursor, set by tryHyphenate and read through pendingIndex
     * by handlePendingText, which nulls the field when all values are used.
     */
    private IntArrayHolder pendingHyphen;

    /**
     * Margin width, read only when flowing: a positive value becomes the start indent and a
     * negative one the trailing offset.
     */
    private int indentOffset;

    private int maxWidth;

    private KinsokuRules hyphenator;

    private int startOffset;

    private int pendingIndex;

    private NodeCursor cursor;

    /**
     * Inline width held back by processToken; the next call returns it at once with kind 10754 and
     * clears it.
     */
    private int pendingRun;

    private int totalWidth;

    /**
     * Written by handlePendingText or measureTrailing and read by processToken after
     * measureDeferred returns.
     */
    private boolean lastFlag;

    private boolean needsBreak;

    /**
     * The spaces (tag 10754) the width pass has already met on its lines; a later line end asks
     * whether one lies between its first span and its end.
     */
    private final Set<Span> breakSpans = Collections.newSetFromMap(new IdentityHashMap<Span, Boolean>());

    LineBreaker4(ContainerBox context)
    {
        this.minWidthCache = Integer.MIN_VALUE;
        this.context = context;
        // When the first child block's boundary node has tag 21577, construction stops early, so
        // the offsets stay zero and hyphenator stays null.
        if ((this.context.getFirstChildBlock().getBoundaryNode(false, false).getTagCode() == 21577))
            return;

        this.startOffset = this.context.computeContentWidth();
        this.leadingOffset = this.context.computeOuterWidth();
        if (this.isFlowing())
        {
            this.leadingOffset = Math.max(0, this.leadingOffset);
            this.indentOffset = this.context.computeMarginWidth();
        }
        this.hyphenator = KinsokuRules.create(context.getStyleData());
    }

    private boolean isFlowing()
    {
        return this.context.getStyleData().isCapitals();
    }

    /**
     * Follows next links from first up to but not including end, or to the list's end, stopping at
     * the first span recorded in breakSpans.
     */
    private boolean containsBreakBetween(Span first, Span end)
    {
        boolean flag = false;
        for (Span span = first; span != end && span != null; span = (Span) span.getNext())
        {
            flag = this.breakSpans.contains(span);
            if (flag)
                break;

        }
        return flag;
    }

    /**
     * Moves startCursor forward until it reaches this.cursor's span and returns the width passed.
     * Text runs add their range width, and other non-Operator spans add their whole width, except
     * on the last span once startCursor is no longer before this.cursor's offset. An Operator's
     * width stays in num2 and counts only if nothing is measured after it. If this.cursor's offset
     * is 0, its own span is not measured.
     */
    private int countTrailing(NodeCursor startCursor)
    {
        int num = 0;
        int num2 = 0;
        boolean flag = false;
        Span span;
        do
        {
            span = startCursor.current();
            flag = (span == this.cursor.current());
            if (!flag || this.cursor.currentOffset() != 0)
            {
                TextRun4 textRun = Casts.asType(span, TextRun4.class);
                if (textRun != null)
                {
                    int fromOffset = startCursor.currentOffset();
                    startCursor.moveTo(span);
                    // On this.cursor's own span the range ends one before its offset; for example,
                    // offset 5 measures up to 4.
                    num2 = textRun.computeRangeWidth(fromOffset, (flag ? (this.cursor.currentOffset() - 1) : startCursor.currentOffset()));
                    num += num2;
                    num2 = 0;
                }
                else
                {
                    num2 = startCursor.current().getWidth();
                    if (!(span instanceof Operator))
                    {
                        if (!flag || startCursor.currentOffset() < this.cursor.currentOffset())
                        {
                            num += num2;
                        }
                        num2 = 0;
                    }
                }
                startCursor.moveToNext();
            }
        }
        while (!flag);
        return num + num2;
    }

    /**
     * Returns a token kind and writes its width into tokenWidth. The loop alternates inline sums
     * and splittable runs, joining them while flag holds. A lone inline group gives kind 10754,
     * and a joined group gives 9217. Otherwise the kind is the first span's tag code.
     */
    private int processToken(int i, Cursor2 tokenWidth)
    {
        NodeCursor cursor = this.cursor;
        if (cursor != null && !cursor.spanEmpty())
        {
            this.cursor.atRangeEnd();
        }
        int pendingRun = this.pendingRun;
        int result = 10754;
        if (pendingRun > 0)
        {
            tokenWidth.setValue(pendingRun);
            this.pendingRun = 0;
            return 10754;
        }
        int tagCode = this.cursor.current().getTagCode();
        tokenWidth.setValue(0);
        int kind = 9217;
        boolean flag2 = false;
        boolean flag = false;
        while (true)
        {
            int num = this.sumTokens();
            // leaving this block makes the last tag code the result
            token:
            {
                if (num > 0)
                {
                    if (!flag && !this.cursor.atRangeEnd())
                    {
                        // The inline width joins the following splittable run when the next span
                        // has tag 9747 in a right-to-left paragraph, or when
                        // hyphenator.checkLeading accepts it.
                        if ((this.cursor.current().getTagCode() == 9747 && this.isRtl()) || (this.hyphenator != null && this.isSplittable() && this.hyphenator.checkLeading(this.cursor)))
                        {
                            flag = true;
                        }
                        else
                        {
                            flag = false;
                        }
                    }
                    if (!(!this.cursor.atRangeEnd() && this.isSplittable()))
                    {
                        flag = false;
                    }
                    if (!flag)
                    {
                        if (flag2)
                        {
                            // If a splittable run was already taken, this inline width goes to
                            // pendingRun for the next call rather than joining now.
                            this.pendingRun = num;
                            break token;
                        }
                        tokenWidth.setValue(num);
                        kind = 10754;
                        break;
                    }
                    tokenWidth.setValue(tokenWidth.getValue() + num);
                    tagCode = 9217;
                }
                else if (flag2)
                    break token;

                // flag2 records that a splittable run was measured; after that, an empty inline
                // sum ends the loop with kind set to tagCode.
                boolean splittable = !this.cursor.atRangeEnd() && this.isSplittable();
                flag2 |= splittable;
                if (splittable)
                {
                    int num2 = this.measureDeferred();
                    tokenWidth.setValue(tokenWidth.getValue() + num2);
                    // Breaking here leaves kind at 9217, the value set before the loop.
                    if (this.needsBreak)
                        break;

                    flag = this.lastFlag;
                    if (this.cursor.atRangeEnd())
                        break;

                    tagCode = 9217;
                    continue;
                }
            }
            kind = tagCode;
            break;
        }
        // If nothing was measured, the current span alone is consumed. Private-use classes give
        // kind 21514 with the span's width. Surrogate classes give 10754 with the span's width.
        // Any other class keeps its kind and takes the AlignmentInfo offset at position i.
        if (tokenWidth.getValue() == 0 && !flag2)
        {
            if (CharClassifier2.isPrivateUseClass(kind))
            {
                result = 21514;
                tokenWidth.setValue(this.cursor.current().getWidth());
            }
            else if (!CharClassifier2.isSurrogateClass(kind))
            {
                tokenWidth.setValue(AlignmentInfo.forBlockAt(this.cursor.current().getLayoutRun(), this.cursor.current(), i, 0).offset);
                result = kind;
            }
            else
            {
                tokenWidth.setValue(this.cursor.current().getWidth());
            }
            this.cursor.advance();
            kind = result;
        }
        return kind;
    }

    /**
     * The sign of indentOffset picks a side. For example, 30 gives a start indent of 30 and a
     * trailing offset of 0, while -30 gives 0 and 30.
     */
    private int getStartIndent()
    {
        return Math.max(0, this.indentOffset);
    }

    private boolean isWrapAllowed()
    {
        return this.context.getStyleData().isWrapped();
    }

    /**
     * The paragraph runs right to left: its style swaps the start and end indents (shadowed), as
     * ContainerBox.computeContentWidth reads it.
     */
    private boolean isRtl()
    {
        return this.context.getTextStyle().isShadowed();
    }

    private int getEndCoordinate()
    {
        return this.startOffset + this.getTrailingOffset();
    }

    private int getStartCoordinate()
    {
        return this.startOffset + this.getStartIndent();
    }

    private int getTrailingOffset()
    {
        return Math.max(0, -this.indentOffset);
    }

    /**
     * Takes one pendingHyphen value per non-Operator span and stops after the first odd value.
     * When all values are used, pendingHyphen becomes null and a following hyphen span is skipped;
     * otherwise, unless the cursor is on an Operator, Operator.evaluate adds a width for the last
     * span taken. Returns that width plus the span widths passed, as measured by countTrailing.
     */
    private int handlePendingText()
    {
        NodeCursor startCursor = new NodeCursor(this.cursor);
        int j = 0;
        boolean flag = false;
        Span span = null;
        boolean flag2 = false;
        while (this.pendingIndex < this.pendingHyphen.getValues().length)
        {
            flag2 = this.cursor.current().getTagCode() == 9747;
            if (!(this.cursor.current() instanceof Operator))
            {
                span = this.cursor.current();
                if (MathUtil.isOdd(this.pendingHyphen.getValues()[pendingIndex++]))
                {
                    this.cursor.moveToNext();
                    break;
                }
            }
            this.cursor.moveToNext();
        }
        if (this.pendingIndex >= this.pendingHyphen.getValues().length)
        {
            this.pendingHyphen = null;
            if (this.isHyphenRun())
            {
                this.cursor.moveToNext();
            }
            else
            {
                flag = flag2;
            }
        }
        else if (!(this.cursor.current() instanceof Operator))
        {
            j = Operator.evaluate(span.getLayoutRun(), span.getDocument());
            this.isHyphenRun();
        }
        else
        {
            this.cursor.moveToNext();
        }
        this.lastFlag = flag;
        return j + this.countTrailing(startCursor);
    }

    /**
     * Any span with tag 25604 is cast to LayoutNode6.
     */
    private boolean isSpacer()
    {
        if (this.cursor.current().getTagCode() == 25604)
        {
            LayoutNode6 layoutNode = (LayoutNode6) this.cursor.current();
            if (this.isWrapAllowed() && layoutNode.isBreakOptional())
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Passes splittable spans, and the span that ends the run is passed and measured too. The run
     * ends at a mask-3072 or hyphen span under no-wrap style (unless a 9747 span follows while
     * flowing), at a spacer not followed by 9747, or, with wrapping off, before an optional-break
     * 25604 span. needsBreak is false only in a right-to-left paragraph when no break was found.
     */
    private int measureTrailing()
    {
        NodeCursor startCursor = new NodeCursor(this.cursor);
        boolean flag;
        boolean flag6 = false;
        while (true)
        {
            if (!this.cursor.atRangeEnd() && this.isSplittable())
            {
                boolean flag4 = CharClassifier2.getMaskBits(this.cursor.current().getTagCode()) == 3072 || this.isHyphenRun();
                boolean flag5 = this.isSpacer();
                flag6 = this.cursor.current().getTagCode() == 9747;
                this.cursor.moveToNext();
                boolean flag3 = !this.cursor.atRangeEnd() && this.cursor.current().getTagCode() == 9747;
                if (flag4 && LineBuilder2.isNoWrap(this.context.getStyleData()) && (!flag3 || !this.isFlowing()))
                {
                    flag = !this.isFlowing();
                    break;
                }
                if (!flag5 || flag3)
                {
                    if (!flag6 && !this.isWrapAllowed() && !this.cursor.atRangeEnd() && this.cursor.current().getTagCode() == 25604 && ((LayoutNode6)this.cursor.current()).isBreakOptional())
                    {
                        flag = true;
                        break;
                    }
                    continue;
                }
            }
            flag = false;
            break;
        }
        this.lastFlag = flag6;
        this.needsBreak = (flag || !this.isRtl());
        return this.countTrailing(startCursor);
    }

    /**
     * Splits the word only if nothing is pending, the box has fixed width, the style is flowing,
     * the mask bits are 1024, the document allows automatic hyphenation, any owning field passes
     * isNotBreakType, the span isn't collapsible, and a dictionary exists for the locale. Empty
     * text leaves pendingHyphen null.
     */
    private void tryHyphenate()
    {
        if (this.pendingHyphen != null)
            return;

        if (!this.context.isFixedWidth())
            return;

        if (!this.isFlowing())
            return;

        if (CharClassifier2.getMaskBits(this.cursor.current().getTagCode()) != 1024)
            return;

        this.isFlowing();

        if (this.cursor.current().getDocument().isAutoHyphenationDisabled())
            return;

        FieldNode ownerFloat = this.cursor.current().getOwnerFloat();
        if (ownerFloat != null && !HyphenSplitter.isNotBreakType(ownerFloat.getFieldKind()))
            return;

        if (this.cursor.current().isCollapsible())
            return;

        WordSplitter hyphenationJetHolder = HyphenationDictionaries.loadDictionary(this.cursor.current().getDocument().getLocaleTag(), this.context.getRoot());
        if (hyphenationJetHolder == null)
            return;

        String text = HyphenSplitter.textFrom(this.cursor.current(), this.cursor.currentOffset());
        if (StringUtils3.isNotEmpty(text))
        {
            this.pendingHyphen = hyphenationJetHolder.tokenize(text, this.isFlowing(), !this.context.getStyleData().isKerned());
            this.pendingIndex = 0;
        }
    }

    /**
     * After a split is used up, it repeats while the cursor is on a splittable span whose owning
     * field differs from the split's first span, or whose tag is 9747.
     */
    private int measureDeferred()
    {
        int num = 0;
        boolean flag2;
        do
        {
            this.tryHyphenate();
            if (this.pendingHyphen == null)
            {
                num += this.measureTrailing();
                flag2 = false;
            }
            else
            {
                Span span = this.cursor.current();
                num += this.handlePendingText();
                if ((this.pendingHyphen == null ? true : false)
                    && !this.cursor.atRangeEnd() && this.isSplittable() && (span.getOwnerFloat() != this.cursor.current().getOwnerFloat() || this.cursor.current().getTagCode() == 9747))
                {
                    flag2 = true;
                }
                else
                {
                    flag2 = false;
                }
            }
        }
        while (flag2);
        return num;
    }

    /**
     * Returns 0 if the current span is not inline-like; otherwise it stops at the first other span
     * or when advance fails.
     */
    private int sumTokens()
    {
        int num = 0;
        do
        {
            if (!(this.cursor.current().isInlineLike()))
                break;

            num += this.cursor.current().getWidth();
        }
        while (this.cursor.advance());
        return num;
    }

    /**
     * Tag 10785, mask classes 1024 and 3072, and a 10754 span that isn't inline-like count as
     * splittable.
     */
    private boolean isSplittable()
    {
        int num = this.cursor.current().getTagCode();
        if (num == 10785)
            return true;

        int num2 = CharClassifier2.getMaskBits(num);
        return num2 == 1024 || num2 == 3072 || (num == 10754 && !this.cursor.current().isInlineLike());
    }

    private boolean isHyphenRun()
    {
        return 9217 == this.cursor.current().getTagCode() && this.cursor.currentChar() == '-';
    }

    /**
     * Computed once over all child blocks; it is 0 when there are none or all indents are
     * negative.
     */
    final int getMaxIndent()
    {
        if (this.minWidthCache == Integer.MIN_VALUE)
        {
            this.minWidthCache = 0;
            LayoutRun run = this.context.getFirstChildBlock();
            while (run != null)
            {
                this.minWidthCache = Math.max(this.minWidthCache, run.getIndent());
                run = (LayoutRun) run.getNext();
            }
        }
        return this.minWidthCache;
    }

    final int getMaxWidth()
    {
        return this.maxWidth;
    }

    final int getTotalWidth()
    {
        return this.totalWidth;
    }

    /**
     * num3 is the current line's running width, and num keeps the largest extent. num4 keeps the
     * widest line found at 21514 line ends, and num2 is the line's start coordinate. j carries a
     * pending 12803 width, and num5 a trailing width that may be dropped. flag marks that the line
     * is still at its start.
     */
    final void layoutLines()
    {
        int num = this.getStartCoordinate();
        int num2 = this.getStartCoordinate();
        this.cursor = new NodeCursor(this.context.getFirstItem(), this.context.getLastItem());
        this.cursor.moveTo(this.context.getFirstItem());
        Span lineStart = this.context.getFirstChildBlock().getBoundaryNode(true, true);
        Span span = null;
        int num4 = 0;
        int num3 = 0;
        boolean flag = true;
        lines:
        while (true)
        {
            int j = 0;
            int num5 = 0;
            while (!this.cursor.spanEmpty())
            {
                boolean flag2 = (span != null && span.isCollapsible());
                span = this.cursor.current();
                // In a flowing paragraph the position given to processToken includes the start
                // coordinate num2.
                int num6 = (!this.context.getStyleData().isCapitals() ? num3 : (num2 + num3));
                Cursor2 tokenWidth = new Cursor2(0);
                int tokenKind = this.processToken(num6, tokenWidth);
                int width = tokenWidth.getValue();
                num3 += width;
                // flag3 holds when this token is the first width on a line that is still at its
                // start.
                boolean flag3 = (width == num3 && flag);
                if (span.isCollapsible())
                {
                    width = num3;
                }
                else if (tokenKind == 9217)
                {
                    boolean flag6 = !flag3 && !flag2 && !(flag && j > 0);
                    if (flag6)
                    {
                        width += j;
                    }
                    else
                    {
                        width = num3;
                    }
                    flag = !flag6;
                    j = 0;
                    num5 = 0;
                }
                else if (tokenKind == 10754)
                {
                    this.breakSpans.add(span);
                    num5 = width;
                    flag = false;
                    j = 0;
                    width = 0;
                }
                else if (tokenKind == 12803)
                {
                    boolean flag5 = !flag3 && !flag2 && !span.isCollapsible();
                    if (flag5)
                    {
                        j = width;
                        num5 = j;
                    }
                    else
                    {
                        j = num3;
                        num5 = 0;
                    }
                    flag = !flag5;
                    width = j;
                }
                else if (tokenKind == 21514)
                {
                    if (!(this.isFlowing() && num2 < 0 && this.context.getTextStyle().getAlignmentMode() == 16))
                        num3 = num3 - width - num5;
                    num4 = Math.max(num4, num3 + num2);
                    boolean breakFound = this.containsBreakBetween(lineStart, span);
                    boolean paragraphEnd = (span.getTagCode() == 21577);
                    if (breakFound || !paragraphEnd || num5 > 0)
                        num = Math.max(num, num2);

                    // A collapsible span before a paragraph end with no break recorded in the line
                    // resets leadingOffset and both maxima.
                    if (flag2 && !breakFound && paragraphEnd)
                    {
                        this.leadingOffset = 0;
                        num = 0;
                        num4 = 0;
                    }
                    num2 = this.getEndCoordinate();
                    lineStart = (Span) span.getNext();
                    num3 = 0;
                    flag = false;
                    // Re-entering the outer loop resets j and num5 for the new line.
                    continue lines;
                }
                // At the line start the extent is counted from the start coordinate without num5;
                // later tokens extend from the end coordinate by their own width.
                if (flag)
                {
                    num = Math.max(num, this.getStartCoordinate() + (num3 - num5));
                }
                else if (width != 0)
                {
                    num = Math.max(num, this.getEndCoordinate() + width);
                }
            }
            int leadingOffset = this.leadingOffset;
            this.totalWidth = num + leadingOffset;
            this.maxWidth = num4 + leadingOffset;
            return;
        }
    }
}
