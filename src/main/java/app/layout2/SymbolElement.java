/*
 * Represents one special character by numeric code and maps the code to display text and to a
 * width measured in the document's render layout. getBaseLength picks a width rule for each code,
 * and computeIndent turns it into a width through computeWidth. getCachedWidth stores that width
 * in cachedOffset when it finds Integer.MIN_VALUE there.
 */
package app.layout2;

import app.core.FontLayout;
import app.core.FontMapper;

final class SymbolElement extends Span {
  private int code;

  SymbolElement(int symbol) {
    CharClassifier2.isSurrogateClass(symbol);
    code = symbol;

    // With cachedOffset set to 0, getCachedWidth returns 0 for this code without computing, and
    // computeTotalWidth recomputes instead of reading getWidth.
    if (symbol == 11799) {
      setCachedOffset(0);
    }
  }

  /**
   * Zero when FontMapper treats the render font as preferred; otherwise the layout's rounded
   * advance at 0.
   */
  private int computeFallbackWidth() {
    if (FontMapper.isPreferredFont(getDocument().getLayoutForRender().getFontName())) {
      return 0;
    } else {
      return getDocument().getLayoutForRender().getRoundedAdvance(0);
    }
  }

  /**
   * With spacing enabled and no no-break-space glyph, the base width is halved unless the layout
   * is italic: a base of 10 gives 10 when italic and 5 otherwise. With spacing off, the plain
   * space width is measured.
   */
  private int computeSpaceWidth() {
    if (getContext().isSpaceEnabled()) {
      app.core.FontLookupTable props = getDocument().getLayoutForRender().getFont().getGlyphs();
      // Whether the font has a glyph for the no-break space (U+00A0).
      boolean spacingMode = props != null && props.hasGlyph(160, false);
      FontLayout layout = getDocument().getLayoutForRender();
      boolean italicPair = layout.isItalic();

      if (!spacingMode) {
        int width = getDocument().getBaseWidth();
        return italicPair ? width : width / 2;
      } else {
        String space = ControlChars.charNbsp;
        return getDocument().getLayoutForRender().getRoundedWidth(space);
      }
    } else {
      String space2 = ControlChars.charSpace;
      return getDocument().getLayoutForRender().getRoundedWidth(space2);
    }
  }

  private int computeIndent() {
    computeWidth(0, 1);
    return computeWidth(getBaseLength(), 1);
  }

  private String symbolText() {
    switch (code) {
      case 9238: 
        return "-";
      case 9747: 
        return ControlChars.charSpace;
      case 11284: 
        return "\u2014";
      case 11285: 
        return "\u2013";
      case 9752: 
        return "\u200C";
      case 9753: 
        return "\u200D";
      case 11799: 
        return "-";
      case 10768: 
        return "\u2003";
      case 10769: 
        return "\u2002";
      case 10770: 
        return "\u2005";
      case 10782: 
        return "\u3000";
      case 10783: 
        return "\u200A";
      case 10784: 
        return "\uFEFF";
      case 10785: 
        return ControlChars.charSpace;
    }
    // A code with no case throws, so getText, and getBaseLength's default path, fail for unknown
    // codes.
    throw new IllegalStateException("Invalid symbol type.");
  }

  @Override
  final int getTagCode() {
    return code;
  }

  @Override
  final int getChildCount() {
    return 1;
  }

  @Override
  final String getText() {
    return symbolText();
  }

  @Override
  final Span getParentSpanCopy() {
    SymbolElement copy = new SymbolElement(getTagCode());
    copyLayoutTo(copy);
    return copy;
  }

  final int computeTotalWidth() {

    // Any non-zero cachedOffset, including Integer.MIN_VALUE, returns getWidth; only 0 leads to
    // computing the indent plus the leading and trailing borders.
    if (cachedOffset != 0) {
      return getWidth();
    }

    return computeIndent() + getLeadingBorder() + getTrailingBorder();
  }

  @Override
  final boolean isReplaced() {
    if (getRoot() == null) {
      return false;
    }

    // Attached symbols are replaced unless the context is fixed, and code 10782 is replaced even
    // then.
    return !(getContext().isFixed()) || code == 10782;
  }

  @Override
  final boolean isBreakable() {
    return (getRoot() != null) 
        && (getContext().isFixed()) 
        && hasFlagInSiblings(7);
  }

  @Override
  final int getCachedWidth() {
    if (Integer.MIN_VALUE == cachedOffset) {
      cachedOffset = computeIndent();
    }

    return cachedOffset;
  }

  @Override
  final int getHeight2() {
    return 1;
  }

  @Override
  final boolean isExpanded() {
    return code == 10782;
  }

  @Override
  final boolean isFloatBlock() {
    return code != 10785;
  }

  @Override
  final int getBaseLength() {
    switch (code) { 
      case 10784: 
      case 10783: 
        return 0;
      case 10768: 
        return getDocument().getLayoutForRender().getRoundedWidth("\u2014");
      case 10769: 
        return getDocument().getLayoutForRender().getRoundedWidth("\u2013");
      case 9747: 
        return computeSpaceWidth();
      case 9752: 
      case 9753: 
        return 0;
      case 10770: 
        int width = getDocument().getLayoutForRender().getRoundedWidth("\u2014");
        // Integer division by 4: an em-dash width of 22 gives 5.
        return width / 4;
      case 10785: 
        return computeFallbackWidth();
      default: 
        break;
    } 
    return getDocument().getLayoutForRender().getRoundedWidth(symbolText());
  }

  @Override
  final int computeWidth(int offset, int total) {
    // A zero offset gives 0 without calling the superclass, so codes with base length 0 have no
    // width.
    return offset == 0 ? 0 : super.computeWidth(offset, total);
  }

}
