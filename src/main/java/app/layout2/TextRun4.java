/*
 * A text span that measures, indexes and splits its characters through its container's text
 * layout, and adds a spacing value to its width and box. getCachedSpacing computes that spacing
 * lazily: a join width when a boundary rule holds between this run and the span returned by
 * getPrecedingSpan, minus half an em when punctuation kerning applies. A zero result is remembered
 * as state bit 1024 and other values in layoutData. getText returns upper-cased text when the
 * document uses formatted text. A width class is cached in masked state bits and filled from the
 * first character on first use.
 */
package app.layout2;

import app.core.CharClasses;
import app.core.Casts;
import app.layout2.CodePointProperties;
import app.core.CoordinateCodec;
import app.core.CultureInfo;
import app.core.FontLoader;
import app.core.IntRect;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.CultureInfoLoader;
import app.core.ValueFilters;
import app.core.ArrayAccessor;

class TextRun4 extends Span {
    private String text;

    /**
     * Bit 1024 records that the spacing is known to be zero, so getCachedSpacing and getBoxBounds
     * skip computing it.
     */
    private void setFieldFlag(boolean value) {
        setStateFlag((short) 1024, value);
    }

    /**
     * The text layout strategy of the container this run lies in.
     */
    private TextLayoutBase getFontMetrics() {
        return this.getTableContext().getFontMetrics();
    }

    final int computeRangeWidth(int start, int end) {
        return getFontMetrics().measureRange(this, start, end);
    }

    private boolean hasContext() {
        return this.getRenderer() != null && this.getRenderer().isBlockLevel();
    }

    /**
     * Half an em from the render layout; computeGap subtracts it when punctuation kerning applies.
     */
    private int getPaddingWidth() {
        return getDocument().getLayoutForRender().getRoundedHalfEm();
    }

    private boolean hasBoundaryBefore() {
        // A gap requires a non-collapsible run, a block-level renderer, a layout run and a
        // preceding span, and both runs must not be margin-collapsible. Both texts must be
        // non-empty, because the last and first characters are read.
        if (!isCollapsible() && hasContext()) {
            LayoutRun owner = getLayoutRun();
            if (owner != null) {
                Span previous = getPrecedingSpan();
                if (previous != null && (!isMarginCollapsible() || !previous.isMarginCollapsible())) {
                    return isBoundaryBetween(getText().charAt(getText().length() - 1), previous.getText().charAt(0), ((TextStyle2) getTableContext().getStyle()).isItalic(), ((TextStyle2) getTableContext().getStyle()).isStruck());
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * The width is (quantized size × scale + n × unit width) / 4, truncated. scale is the base
     * scale unless the run is collapsible or inline, and n is 2 when inline and 1 otherwise. For
     * example, size 40, base scale 0.5, neither flag set and unit width 8 give (20 + 8) / 4 = 7.
     */
    private int computeJoinWidth() {
        boolean inline = false;
        if (getRenderer() != null && getRenderer().isBlockLevel()) {
            inline = true;
        }
        boolean collapsible = isMarginCollapsible() || inline;
        float units = 4.0F;
        return (int) ((float) ((float) (CoordinateCodec.quantize(getDocument().getLayoutForRender().getSize())) * ((!collapsible ? getDocument().getLayoutForRender().getBaseScale() : 1.0F)) + (float) ((inline ? 2 : 1) * getDocument().getUnitWidth())) / units);
    }

    /**
     * Both adjustments can apply together, giving the join width minus half an em, which can be
     * negative.
     */
    private int computeGap() {
        int gap = 0;
        if (this.hasBoundaryBefore()) {
            gap += this.computeJoinWidth();
        }
        if (this.needsKerningWithNext()) {
            gap -= this.getPaddingWidth();
        }
        return gap;
    }

    /**
     * The renderer is dereferenced without a check, so this relies on isReplaced's null check
     * before it.
     */
    private boolean startsWithHalfWidthKana() {
        if (this.getRenderer().isBlockLevel()) {
            return PageRef.isHalfWidthKatakana(this.getText().charAt(0));
        } else {
            return false;
        }
    }

    private boolean hasLargeBaseScale() {
        return this.getDocument().getLayoutForRender().getBaseScale() >= 0.9F;
    }

    /**
     * Reads the raw text field rather than getText, because getText calls back into this method
     * when formatted text is on. When the root's document target reports self(), the locale tag is
     * replaced by a fixed tag.
     */
    private String computeText() {
        String localeTag = CultureInfoLoader.getCultureName(this.getDocument().getLocaleTag());
        boolean resolved = getRoot() != null && getRoot().getDocumentTarget().self();
        if (resolved) {
            localeTag = "XOXO";
        }

        ArrayAccessor holder = new ArrayAccessor<>(null);
        boolean isLocaleValid = StringUtils3.isNotEmpty(localeTag) && FontLoader.tryLocale(localeTag, holder);
        CultureInfo resolved2 = (CultureInfo) holder.get();
        // Upper-cases with the resolved culture. With no usable tag, it falls back to ASCII upper
        // case.
        if (isLocaleValid) {
            return StringUtils2.toUpperCaseLocale(text, resolved2);
        } else {
            return StringUtils2.toUpperAscii(text);
        }
    }

    /**
     * A boundary needs italic or struck, and exactly one of the two characters must be kana or
     * ideograph. After the swap, chosen holds that character and before holds the other one. A
     * full-width ASCII partner or a katakana mark gives no boundary. Otherwise italic needs a
     * strong bidi partner, and struck needs a digit.
     */
    private static boolean isBoundaryBetween(char before, char after, boolean italic, boolean struck) {
        char chosen;
        if (!italic && !struck) {
            return false;
        }
        boolean firstIsCjk = PageRef.isKanaOrIdeograph(before);
        boolean secondIsCjk = PageRef.isKanaOrIdeograph(after);
        if (firstIsCjk == secondIsCjk) {
            return false;
        }
        if (firstIsCjk) {
            chosen = before;
        } else {
            chosen = after;
        }
        if (before == chosen) {
            before = after;
        }

        if (PageRef.isFullWidthAscii(before)) {
            return false;
        }

        if (PageRef.isKatakanaMark(chosen)) {
            return false;
        }

        if (italic && CharClasses.isStrongBidi(before)) {
            return true;
        } else {
            return struck && Character.isDigit(before);
        }
    }

    TextRun4(String text) {
        StringUtils3.isNotEmpty(text);
        this.text = text;
    }

    /**
     * Mask 6144 covers the two bits from bit 11, so the cached class holds 0 to 3, with 0 meaning
     * not yet computed.
     */
    TextRun4(String text, int width) {
        this(text);
        this.setWidthCache(width);
    }

    private TextRun4() {
    }

    private void setWidthCache(int width) {
        this.setStateBitsMasked(6144, 11, width);
    }

    @Override
    final int getTagCode() {
        return 9217;
    }

    @Override
    final boolean supportsSplit() {
        return true;
    }

    @Override
    final boolean isCollapsible() {
        return this.getFontAlign() == 5121;
    }

    @Override
    final int getDisplayType() {
        // If classifyChar itself returns 0, nothing is cached and the first character is
        // classified again on every call.
        int bits = getMaskedBits(6144, 11);
        if (bits == 0) {
            bits = CharWidthClassifier.classifyChar(this.getText().charAt(0));
            this.setWidthCache(bits);
        }
        return bits;
    }

    @Override
    final int getWidth() {
        // Reading the width can compute and cache the spacing as a side effect.
        return super.getWidth() + this.getCachedSpacing();
    }

    @Override
    final char charAtIndex(int index) {
        return getFontMetrics().charAt2(this, index);
    }

    @Override
    final int getStartWithOffset(int index) {
        // Negative indexes count from the end, so -1 is the last character.
        if (index < 0) {
            index += this.getChildCount();
        }

        int offset = computeWidth(getFontMetrics().nextBreak(this, index), 1);
        return offset + this.getBorderAt(index);
    }

    @Override
    final Span getChildAt(int index) {
        getHeight2();
        if (index > 0) {
            getHeight2();
        }

        // The new run is filled by the layout's insertRow at index and inherits the span index,
        // display type and layout data.
        TextRun4 child = new TextRun4();
        getFontMetrics().insertRow(this, child, index);
        child.setSpanIndex(getSpanIndex());
        child.setWidthCache(getDisplayType());
        copyLayoutTo(child);
        return child;
    }

    @Override
    final int getChildCount() {
        return getFontMetrics().countChars(this);
    }

    final void setText(String text) {
        this.text = text;
    }

    final int substringWidth(int start, int end) {
        // end is inclusive, so start 2 and end 4 cover three characters. A whole-run range returns
        // getWidth, which includes the spacing. Partial ranges instead add the borders at both
        // ends to the measured width.
        int length = end - start + 1;
        if (length < 0) {
            return 0;
        } else {
            if (start == 0 && length == this.getChildCount()) {
                return getWidth();
            } else {
                int kernWidth = this.computeWidth(this.computeRangeWidth(start, end), length);
                kernWidth += this.getBorderAt(start) + this.getBorderAt(end);
                return kernWidth;
            }
        }
    }

    @Override
    final String getText() {
        // With no document, or without formatted text, the stored text is returned unchanged.
        return getDocument() == null || !getDocument().usesFormattedText() ? this.text : this.computeText();
    }

    @Override
    final Span getParentSpanCopy() {
        // The copy takes the current display text, which is upper-cased when formatted text is on,
        // along with the cached display type.
        Span copy = new TextRun4(this.getText(), this.getDisplayType());
        copy.setSpanIndex(this.getSpanIndex());
        this.copyLayoutTo(copy);
        return copy;
    }

    @Override
    final boolean isReplaced() {
        // Without a renderer the run is not replaced. Otherwise it is replaced when the renderer
        // is not block-level, or when it is margin-collapsible, does not start with half-width
        // kana and has a base scale of at least 0.9, or whenever the document wraps.
        if (this.getRenderer() == null) {
            return false;
        } else {
            return !this.getRenderer().isBlockLevel() || isMarginCollapsible() && !this.startsWithHalfWidthKana() && this.hasLargeBaseScale() || getDocument().isWrapping();
        }
    }

    final boolean needsKerningWithNext() {
        // Kerning needs auto-spacing, a block-level renderer and the root range set's protectDoc
        // flag. A last character that is half-width katakana or has punctuation weight 0 gives
        // none.
        if (getDocument().isAutoSpacing() && this.hasContext() && getRoot().getDocumentNode().getRangeSet().protectDoc) {
            StringUtils3.isNotEmpty(getText());
            char lastChar = getText().charAt(getText().length() - 1);
            if (PageRef.isHalfWidthKatakana(lastChar)) {
                return false;
            }
            int weight = PageRef.getPunctWeight(lastChar, this.getSpanIndex());
            if (weight != 0) {

                Span next = this.getPrecedingSpan();
                if (next == null) {
                    return false;
                }
                // A non-special neighbour next to a bordered style stops kerning.
                if (!SpanUtils.isSpecialType(next.getSpanIndex()) && ((TextStyle2) this.getTableContext().getStyle()).isBordered()) {
                    return false;
                }
                // Both runs must be replaced (compressible punctuation) and neither bold.
                boolean nextReadOnly = this.isReplaced() && next.isReplaced();
                boolean nextBold = this.getDocument().getLayoutForRender().isBold() || next.getDocument().getLayoutForRender().isBold();
                if (nextReadOnly && !nextBold) {
                    char nextLastChar = next.getText().charAt(0);
                    if (PageRef.isHalfWidthKatakana(nextLastChar)) {
                        return false;
                    }
                    int nextWeight = PageRef.getPunctWeight(nextLastChar, next.getSpanIndex());
                    // Weight 2 pairs with any nonzero neighbour weight, while weights 1 and 3 pair
                    // only with neighbour weight 1. So 2 then 3 kerns, but 3 then 2 does not.
                    return weight == 2 && nextWeight != 0 || (weight == 1 || weight == 3) && nextWeight == 1;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    final boolean isBreakable() {
        return getRenderer() != null && getRenderer().isBlockLevel() && isMarginCollapsible();
    }

    @Override
    final int getHeight2() {
        return getFontMetrics().countChars(this);
    }

    @Override
    final boolean isExpanded() {
        return true;
    }

    final void localizePeriod() {
        if (".".equals(text)) {
            text = ValueFilters.hasRealValue('\u066b', getDocument().getLayoutForRender().getFont()) ? "," : "\u066b";
        }
    }

    final void localizeComma() {
        // Only a run whose entire text is a single comma changes.
        if (",".equals(text)) {
            text = "\u060c";
        }
    }

    final int getCachedSpacing() {
        // The zero bit is checked before layoutData, so a recorded zero wins over any value still
        // stored there.
        if (this.hasStateBit((short) 1024)) {
            return 0;
        } else if (this.hasLayoutData() && layoutData.hasValue()) {
            return layoutData.getValue();
        } else {
            int gap = computeGap();
            if (gap == 0) {
                this.setFieldFlag(true);
                return 0;
            } else {
                this.ensureLayoutData();
                layoutData.setValue(gap);
                return gap;
            }
        }
    }

    @Override
    final boolean isFloatBlock() {
        return true;
    }

    final boolean hasSameDirection(int index) {
        return CoordinateCodec.quantize(getDocument().getLayoutForRender().getAdvance(index)) == CoordinateCodec.quantize(getDocument().getLayoutForRender().getSize());
    }

    final void setCachedSpacing(int value) {
        // Integer.MIN_VALUE clears the zero bit without creating layoutData; it is written only if
        // layoutData already exists.
        if (value == 0) {
            setFieldFlag(true);
        } else {
            setFieldFlag(false);
            if (value != Integer.MIN_VALUE) {
                this.ensureLayoutData();
            }
            if (this.hasLayoutData()) {
                this.layoutData.setValue(value);
            }
        }
    }

    @Override
    final int getBaseLength() {
        return getFontMetrics().getWidth(this);
    }

    @Override
    final boolean canCollapseWith(boolean allowed) {
        // When isBreakAllowed with bit 1024 refuses, both runs are left untouched.
        if (!isBreakAllowed(1024, allowed)) {
            return false;
        } else {
            // The run before this one in the text (isBreakAllowed compared them) is merged into
            // this one by replaceWithNext: its text goes in front of this run's text, and this
            // run, the later one, keeps its own trailing spacing.
            TextRun4 previous = Casts.castTo(this.getPreviousNode(), TextRun4.class);

            if (previous != null) {
                getFontMetrics().appendRow(previous, this);
                this.setText(previous.getText());
            }

            replaceWithNext();
            return true;
        }
    }

    @Override
    final int getHashSeed() {
        // Uses the current display text, so the upper-cased form counts when formatted text is on.
        return CodePointProperties.firstStrongClassOf(this.getText());
    }

    @Override
    final IntRect getBoxBounds() {
        // The width grows by the spacing unless the spacing is known to be zero.
        if (!this.hasStateBit((short) 1024)) {
            IntRect bounds = super.getBoxBounds();
            return new IntRect(bounds.getLeft(), bounds.getTop(), bounds.getWidth() + this.getCachedSpacing(), bounds.getHeight());
        } else {
            return super.getBoxBounds();
        }
    }
}
