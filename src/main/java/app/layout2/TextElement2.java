/*
 * Lays out one run of text inside a layout tree. layoutChildren first rewrites comma spacing and
 * maps characters for Cambria Math. It then groups characters into chunks that share one font.
 * Each chunk is measured by rendering it in a scratch shape added to the document, and the
 * resulting boxes are placed left to right while the running xPosition advances. Afterwards, glyph
 * outlines give the vertical extents, and the element is shifted when the chain of enclosing
 * element kinds ends in certain patterns. xPosition, lineHeight, topExtent and bottomExtent build
 * up over a pass, and the sibling lookups are cached in fields.
 */
package app.layout2;

import app.core.CodePointIterator;
import app.core.CodePoints;
import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Color2;
import app.core.FloatMatrix;
import app.core.FontProgram;
import app.core.FontLayout;
import app.core.GlyphOutlineBuilder;
import app.core.IntList;
import app.core.MathUtil;
import app.core.Options;
import app.core.PathElement;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.Rectangle;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TypedHolder;

class TextElement2 extends LayoutNode2 {
  /**
   * Suffix patterns of type codes, tested with endsWithPattern against the outermost-first chain
   * from collectTypeCodes; PATTERN_21_10 is instead used with contains on a single sibling kind.
   */
  private static int[] PATTERN_21 = { 21 };
  private static int[] PATTERN_21_10 = { 21, 10 };
  private static int[] PATTERN_21_8 = { 21, 8 };
  private static int[] PATTERN_13_14 = { 13, 14 };
  private static int[] PATTERN_13_8 = { 13, 8 };
  private static int[] PATTERN_10_12 = { 10, 12 };
  private static int[] PATTERN_10_11 = { 10, 11 };
  private static int[] PATTERN_21_25 = { 21, 25 };
  private static int[] PATTERN_21_24 = { 21, 24 };
  private static int[] PATTERN_6_8 = { 6, 8 };
  /**
   * Replacement used with doubleSpacePattern, collapsing ",  " into a bare comma.
   */
  static String COMMA = Character.toString(',');
  /**
   * Set by createMeasuredNode when rendering the previous text together with this one shows a gap
   * wider than half a space; placeGlyph then adds one space width before each glyph it places.
   */
  private boolean needsGapBefore;
  /**
   * Running pen position; spacing and glyph advances add to it, and layoutGlyphs uses it as the
   * bounds width.
   */
  private float xPosition;
  /**
   * Only grows through Math.max in adjustDrawBox, or is recomputed by computeLineHeight; becomes
   * the bounds height.
   */
  private float lineHeight;
  /**
   * Advance of the space character (code 32), set at the start of layoutCharacters; every gap is a
   * whole or half multiple of it.
   */
  private float spaceWidth;
  /**
   * Font of the chunk being built; it can differ from getFontName() when resolveFontFor falls back
   * to MS Mincho.
   */
  private String fontName;
  /**
   * Largest distances above and below the baseline seen in glyph outlines; both only grow through
   * Math.max.
   */
  private float topExtent;
  private float bottomExtent;
  /**
   * Sibling caches filled on first successful lookup; nothing in this class clears them, so they
   * assume the parent's child list keeps its order once layout starts.
   */
  private LayoutNode2 cachedPrevSibling;
  private TextElement2 cachedPrevText;
  private TextElement2 cachedNextText;
  /**
   * A comma, two whitespace characters, then a non-whitespace character: the case that gets
   * widened.
   */
  private Pattern2 doubleSpaceBeforeWord = new Pattern2(",\\s{2}\\S");
  /**
   * A comma and two whitespace characters ending the text before one of '.', '|' or ','.
   */
  private Pattern2 doubleSpaceBeforePunct = new Pattern2(",\\s{2}[.|,]$");
  private Pattern2 doubleSpacePattern = new Pattern2(",  ");
  private String text;
  /**
   * optionA and optionB are passed to GlyphTables.toText; flagC or flagD turns that conversion
   * off, and flagC also stops computeFontName from forcing Cambria Math.
   */
  private int optionA;
  private int optionB;
  private boolean flagC;
  private boolean flagD;

  TextElement2(ContextHolder context, String text, RunSource style) {
    super(context, style);
    this.text = text;
    // The unboxing casts throw NullPointerException if a property is null and ClassCastException
    // if it holds another type.
    this.optionA = (Integer)style.getProperty(730);
    this.optionB = (Integer)style.getProperty(720);
    this.flagC = (Boolean)style.getProperty(710);
    this.flagD = (Boolean)style.getProperty(700);
  }

  private String applyCommaSpacing(String value) {
    // With the strike flag set, commas are left exactly as written.
    if (this.getContext().isStrikeFlag()) {
      return value;
    } else {
      boolean hasSpacing = this.hasNodeOfType(10);
      boolean inlineParent = this.getParent() != null && this.getParent().isInlineMode();
      // Collapsing happens when spacing before or after is set, or when both type 10 and an inline
      // parent apply; if only one of those two holds, the text is returned unchanged.
      if (!this.isSpacingBefore() && !this.isSpacingAfter() && (!hasSpacing || !inlineParent)) {
        if (!hasSpacing && !inlineParent) {
          if (this.isSpacingBefore() || this.isSpacingAfter()) {
            value = this.doubleSpacePattern.replaceAll(value, COMMA);
          }

          // Runs only when neither type 10 nor an inline parent applies; normalizeCommaRun may
          // also rewrite the text of following elements.
          value = normalizeCommaRun(value);

          // widen ", " followed by a word to a fixed-width separator
          for (RegexMatcher match : this.doubleSpaceBeforeWord.findAll(value)) {
            String widened = match.getGroup().replace(",  ", ",         ");
            // String.replace swaps every occurrence of the matched text, not only the one at the
            // match position.
            value = value.replace(match.getGroup(), widened);
          }
        }

        return value;
      } else {
        return this.doubleSpacePattern.replaceAll(value, COMMA);
      }
    }
  }

  /**
   * Walks the text once, collecting characters into pending until the resolved font changes. A
   * math operator on an unspaced run is emitted alone with its own spacing. A prime on a spaced
   * run is replaced by a U+2032 glyph. Any other character may get a space before it first. Every
   * emit advances xPosition.
   */
  private void layoutCharacters(String value) {
    FontProgram mathFont = this.getOwner().getFontFactory().findFont("Cambria Math", 0);
    this.spaceWidth = this.getFontMetrics().getRawAdvance(32);
    boolean spaced = this.isSpacingBefore() || this.isSpacingAfter();
    StringBuilder pending = new StringBuilder();
    this.fontName = this.getFontName();

    for(int index = 0; index < value.length(); ++index) {
      char ch = value.charAt(index);
      String charFont = this.resolveFontFor(value, index, mathFont);
      // Seeding fontName from the first character keeps it from counting as a font change, which
      // would skip the operator and spacing checks for it.
      if (index == 0) {
        this.fontName = charFont;
      }

      if (!StringUtils2.equalsNullSafe(this.fontName, charFont)) {
        // The returned builder must replace pending; the character that changed the font starts
        // the new chunk without operator or spacing handling.
        pending = flushBuilder(pending);
        pending.append(ch);
        this.fontName = charFont;
      } else if (GlyphTables.isMathOperator(ch) && !spaced) {
        pending = this.appendSymbolChar(ch, pending, index);
      } else if (GlyphTables.isPrime(ch) && spaced) {
        pending = flushBuilder(pending);
        this.appendPrime();
      } else {
        if (!spaced) {
          this.addSpacingBefore(index);
        }

        pending.append(ch);
      }
    }

    // A trailing space in the last chunk becomes a no-break space (U+00A0) before it is emitted.
    replaceTrailingSpace(pending);
    this.emitText(pending.toString());
  }

  /**
   * Applies only to Cambria Math or MS Mincho chunks. For Cambria Math, no-break or space-only
   * text, it clears 70 and 60. Otherwise the value at 400 maps as follows: 1 sets 60, 2 sets 70, 3
   * sets both, and 0 or any other value sets nothing. Case 1 falls into the break of case 0.
   */
  private void applyFontSettings(RunSource style) {
    if ("Cambria Math".equals(this.fontName) || "MS Mincho".equals(this.fontName)) {
      if ("Cambria Math".equals(this.fontName) || this.isNoBreak() || this.isSpaceOnly()) {
        style.setValue(70, BoolExpr.FALSE);
        style.setValue(60, BoolExpr.FALSE);
      } else {
        switch(style.getValueAt400()) {
          case 1:
            style.setValue(60, BoolExpr.TRUE);
          case 0:
          default:
            break;
          case 2:
            style.setValue(70, BoolExpr.TRUE);
            break;
          case 3:
            style.setValue(70, BoolExpr.TRUE);
            style.setValue(60, BoolExpr.TRUE);
        }
      }

      style.normalize();
    }
  }

  /**
   * Tells shouldWrapAt to stop walking back: either the run counted before index did not reach the
   * text start, or it reached the start and the first character is not plus or minus, so the run
   * cannot continue into the previous element.
   */
  private static boolean isSpaceBreak(char first, int index, int count) {
    return count < index || count == index && !GlyphTables.isPlusMinus(first);
  }

  /**
   * Compares the last elements of both arrays from the end; for example {35, 21, 8} ends with {21,
   * 8}, while {8} does not, because it is shorter.
   */
  private static boolean endsWithPattern(int[] values, int[] suffix) {
    int lastValue = values.length - 1;
    int lastSuffix = suffix.length - 1;
    if (values.length < suffix.length) {
      return false;
    } else {
      for(int offset = 0; offset < suffix.length; ++offset) {
        if (values[lastValue - offset] != suffix[lastSuffix - offset]) {
          return false;
        }
      }

      return true;
    }
  }

  private boolean isAtParagraphStart() {
    // True only when an enclosing node of type 0 exists and its first child is a TableNode whose
    // run properties have length 0.
    ContentNode4 content = this.findNodeOfType(0);
    return content != null && content.getFirstChild() instanceof TableNode && ((TableNode)content.getFirstChild()).getRunPr().getLength() == 0;
  }

  private boolean canSplitAfterNext() {
    // Requires a ColumnBox grandparent, a parent that is not the grandparent's last child, and a
    // node of type 9.
    return this.isInsideContainer() && this.getParent().getIndex() < this.getParent().getParent().getChildren().size() - 1 && this.hasNodeOfType(9);
  }

  private boolean isInsideContainer() {
    return this.getParent() != null && this.getParent().getParent() != null && this.getParent().getParent() instanceof ColumnBox;
  }

  private boolean hasSpacingFlag() {
    return this.hasNodeOfType(10);
  }

  /**
   * Type codes 24 and 25 mark spacing before and after; the same codes also count as special in
   * hasSpecialTypeCode.
   */
  private boolean isSpacingBefore() {
    return this.hasNodeOfType(24);
  }

  private boolean isSpacingAfter() {
    return this.hasNodeOfType(25);
  }

  private TextElement2 nextText() {
    if (this.cachedNextText != null) {
      return this.cachedNextText;
    } else {
      // Returns null when this is the last child; the parent must be non-null, or the call chain
      // throws NullPointerException.
      return this.getIndex() + 1 > this.getParent().getChildren().size() - 1 ? null : (this.cachedNextText = Casts.safeCast(this.getParent().getChildren().get(this.getIndex() + 1), TextElement2.class));
    }
  }

  private LayoutNode2 nextSibling() {
    // Not cached, unlike nextText; returns null without a parent or for the last child.
    return this.getParent() != null && this.getIndex() != this.getParent().getChildren().size() - 1 ? (LayoutNode2)this.getParent().getChildren().get(this.getIndex() + 1) : null;
  }

  private TextElement2 previousText() {
    return this.cachedPrevText != null ? this.cachedPrevText : (this.cachedPrevText = Casts.safeCast(this.previousSibling(), TextElement2.class));
  }

  private LayoutNode2 previousSibling() {
    if (this.getParent() == null) {
      return null;
    } else if (this.cachedPrevSibling != null) {
      return this.cachedPrevSibling;
    } else {
      // Index 0 returns null without caching, so that lookup is repeated on each call.
      return this.getIndex() > 0 ? (this.cachedPrevSibling = (LayoutNode2)this.getParent().getChildren().get(this.getIndex() - 1)) : null;
    }
  }

  /**
   * For an ordinary font, this takes half the descent, or the full descent when type 10 applies,
   * adds it to unitsPerEm and converts the sum to points at the current size. For example, with
   * 2048 units and a descent of 400 the sum is 2248 units. Math or CJK fonts, small caps, no-break
   * or space-only text, and a previous sibling of kind 29 use the measured width instead. The
   * result is always halved.
   */
  private float computeVerticalOffset() {
    FontProgram font = this.getFontMetrics().getFont();
    boolean afterType29 = this.previousSibling() != null && this.previousSibling().getNodeOrParent().getKind() == 29;
    boolean mathOrCjkFont = "MS Mincho".equals(font.getPsName()) || "Cambria Math".equals(font.getPsName());
    float offset;
    if (!mathOrCjkFont && !font.isSmallCaps() && !this.isNoBreak() && !this.isSpaceOnly() && !afterType29) {
      offset = font.getMetricsDescent() / 2.0F;
      if (this.hasSpacingFlag()) {
        offset = font.getMetricsDescent();
      }

      offset = font.unscaleToUnits(font.getUnitsPerEm() + offset, this.getFontMetrics().getSize());
    } else {
      offset = this.measureCurrentWidth();
    }

    return offset / 2.0F;
  }

  private float measureCurrentWidth() {
    return this.measureTextWidth(this.getFontName());
  }

  private float computeLeadingOffset() {
    // Only small-caps fonts get a leading offset: the measured width less the ascent.
    return this.getFontMetrics().getFont().isSmallCaps() ? this.measureCurrentWidth() - this.getFontMetrics().getAscent() : 0.0F;
  }

  private RunSource createTextContext() {
    // Builds the style for the scratch measurement from a copy of the resolved context: current
    // size and chunk font, transparent color (20) and shading, so the render carries only glyph
    // shapes.
    RunSource style = (RunSource)this.getContext().copyResolved();
    style.setSize(CoordinateCodec.encode(this.getFontMetrics().getSize()));
    style.setFontName(this.fontName);
    style.setValue(20, Color2.TRANSPARENT);
    style.getShading().setBackgroundColor(Color2.TRANSPARENT);
    if (this.isSpacingBefore() || this.isSpacingAfter() || this.isAtParagraphStart()) {
      style.setPosition(0);
    }

    if (!this.isNoBreak() && !this.isSpaceOnly()) {
      style.setSpacing(0);
    }

    this.applyFontSettings(style);
    return style;
  }

  private void appendPrime() {
    String prime = Character.toString('\u2032');
    Options node = this.createMeasuredNode(prime);
    this.placeGlyph(prime, node, this.adjustDrawBox(this.getOperatorLayout().measureBounds(node)));
  }

  // type codes from the outermost enclosing element down to this node
  private int[] collectTypeCodes() {
    // Collects this node's kind, then each parent's kind while the parent has node type 35, and
    // reverses the list. For example, kind 8 under a type-35 parent of kind 21 gives [21, 8],
    // which matches PATTERN_21_8.
    IntList typeCodes = new TypedHolder<>();
    MathElement element = this.getNode() != null ? this.getNode() : this.getParent().getNode();
    if (element != null) {
      typeCodes.add(element.getKind());
    }

    while(element != null && element.getParentNode() != null && element.getParentNode().getNodeType() == 35) {
      element = (MathElement)element.getParentNode();
      typeCodes.add(element.getKind());
    }

    typeCodes.reverse();
    return typeCodes.toArray();
  }

  private void layoutGlyphs() {
    // Bounds keep the existing origin but take xPosition as width and lineHeight as height, so
    // this must run after all glyphs are placed.
    this.setBounds(new Rectangle(this.getBoundsRect().getX(), this.getBoundsRect().getY(), this.xPosition, this.lineHeight));
    this.setBaseline(this.computeVerticalOffset());
    if (!this.isSpaceOnly()) {
      int[] typeCodes = this.collectTypeCodes();
      boolean has21 = LayoutNode2.contains(21, typeCodes);
      boolean has2 = LayoutNode2.contains(2, typeCodes);
      boolean has13 = LayoutNode2.contains(13, typeCodes);
      boolean special = hasSpecialTypeCode(typeCodes);
      boolean endsWith6And8 = endsWithPattern(typeCodes, PATTERN_6_8);
      boolean endsWith6 = endsWith6And8 || endsWithPattern(typeCodes, new int[]{6});
      // Glyph outlines are measured only for these type codes; for other text, topExtent and
      // bottomExtent keep what adjustDrawBox set.
      if (has21 || has2 || has13 || this.hasSpacingFlag() || special || endsWith6) {
        this.updateExtents(this.text);
      }

      if (has21 || has13 || this.hasSpacingFlag() || special || endsWith6) {
        boolean endsWith21And25 = endsWithPattern(typeCodes, PATTERN_21_25);
        boolean endsWith21And24 = endsWithPattern(typeCodes, PATTERN_21_24);
        boolean endsWith13 = endsWithPattern(typeCodes, PATTERN_13_14) || endsWithPattern(typeCodes, PATTERN_13_8);
        if (endsWithPattern(typeCodes, PATTERN_21) || endsWithPattern(typeCodes, PATTERN_21_8) || special || endsWith21And25 || endsWith21And24 || endsWith13 && !this.hasSpacingFlag() || endsWithPattern(typeCodes, PATTERN_10_11) || endsWithPattern(typeCodes, PATTERN_10_12) || endsWith6) {
          // First translates back by topExtent minus the bounds height plus the font height, then
          // shifts by bottomExtent minus the font height; the baseline then drops by the gap
          // between ascent and topExtent.
          TreeLayout.translateBack(this, 0.0F, this.topExtent - this.getBoundsRect().getHeight() + this.getFontMetrics().getHeight());
          TreeLayout.shiftBy(this, 0.0F, this.bottomExtent - this.getFontMetrics().getHeight());
          this.setBaseline(this.computeVerticalOffset() - (this.getFontMetrics().getAscent() - this.topExtent));
        }

      }
    }
  }

  /**
   * The result is used by placeGlyph as the vertical translation. It starts from minus the box top
   * plus the small-caps offset. It adds half the width difference when the chunk font differs from
   * the element font, and 1.5 times the negated underline position in the underline case. Vertical
   * alignment 2 adds twice (raw max descent minus leading), except for Cambria Math.
   */
  private float computeXOffset(float top) {
    float offset = -top + this.computeLeadingOffset();
    if (!StringUtils2.equalsNullSafe(this.fontName, this.getFontName())) {
      float fontWidth = this.measureTextWidth(this.fontName);
      offset += (this.measureCurrentWidth() - fontWidth) / 2.0F;
    }

    // Precedence: (no-break, or space-only and underlined without type 10) and a non-zero
    // underline thickness and the same font name as the parent.
    if ((this.isNoBreak() || this.isSpaceOnly() && this.getContext().isUnderlined() && !this.hasSpacingFlag()) && this.getFontMetrics().getFont().getUnderlineThickness() != 0 && StringUtils2.equalsNullSafe(this.getParent().getFontMetrics().getFontName(), this.getFontMetrics().getFontName())) {
      offset += -this.underlinePosition() * 1.5F;
    }

    if (!"Cambria Math".equals(this.fontName) && this.getContext().getVerticalAlignment() == 2) {
      offset += (this.getFontMetrics().getRawMaxDescent() - this.getFontMetrics().getLeading()) * 2.0F;
    }

    return offset;
  }

  private static Options restoreSpacing(Options node, Document document, boolean value) {
    // Writes the saved option15 value back and returns the node unchanged; createMeasuredNode
    // calls it on each return path to undo its own change.
    document.getViewSettings().setOption15(value);
    return node;
  }

  private String resolveFontFor(String value, int index, FontProgram mathFont) {
    FontRef asciiFont = this.getContext().getFontAscii();
    char ch = value.charAt(index);
    // CJK brackets always use MS Mincho, and a low surrogate keeps the current fontName so a
    // surrogate pair is never split across chunks.
    if (GlyphTables.isCjkBracket(ch)) {
      return "MS Mincho";
    } else if (CodePoints.isLowSurrogate(ch)) {
      return this.fontName;
    } else {
      // codePointAt joins a surrogate pair, so the math font's cmap is checked for the full code
      // point. A character it lacks falls back to MS Mincho only under one of the four font
      // conditions; otherwise it uses the element font.
      int codePoint = CodePoints.codePointAt(value, index);
      return mathFont.getCmapTable().hasCodePoint(codePoint) ? this.getFontName() : (asciiFont.isThemeFont() && asciiFont.getThemeIndex() == 131075 && "Cambria Math".equals(this.getFontName()) || !asciiFont.isThemeFont() && "Cambria Math".equals(asciiFont.getFontName()) || this.getContext().getFontHint() == 1 && !this.getContext().getFontAscii().isThemeFont() && "MS Mincho".equals(this.getContext().getFontAscii().getFontName()) || !this.getContext().getFontEastAsia().isThemeFont() && "MS Mincho".equals(this.getContext().getFontEastAsia().getFontName()) ? "MS Mincho" : this.getFontName());
    }
  }

  private StringBuilder appendSymbolChar(char ch, StringBuilder pending, int index) {
    pending = flushBuilder(pending);
    // Struck Cambria Math text emits the operator without any added spacing.
    if (this.getContext().isStrikeFlag() && "Cambria Math".equals(this.getFontName())) {
      this.emitText(Character.toString(ch));
    } else {
      // An operator that starts the text right after a sibling of kind 21 or 10 gets half a space
      // before it instead of the full spacing rules.
      if (index != 0 || this.previousSibling() == null || !LayoutNode2.contains(this.previousSibling().getNodeOrParent().getKind(), PATTERN_21_10)) {
        this.addSpacingBefore(index);
      } else {
        this.xPosition += this.spaceWidth / 2.0F;
      }

      this.emitText(Character.toString(ch));
      // The last operator of the run, with no following TextElement2, gets trailing space: half a
      // space before a sibling of kind 21 or 10, otherwise a full space.
      if (index == this.text.length() - 1 && this.nextText() == null) {
        boolean halfGap = this.nextSibling() != null && LayoutNode2.contains(this.nextSibling().getNodeOrParent().getKind(), PATTERN_21_10);
        this.xPosition += halfGap ? this.spaceWidth / 2.0F : this.spaceWidth;
      }
    }

    return pending;
  }

  /**
   * Moves the box so its left edge lands on xPosition, then advances by the box width. For
   * example, with a character scale of 150 and a measured width of 10, it advances by 15 instead.
   * It also records lineHeight and stores the box.
   */
  private void placeGlyph(String value, Options node, Rectangle bounds) {
    if (node.getTransform() == null) {
      node.setCurrent(new FloatMatrix());
    }

    this.xPosition += this.needsGapBefore ? this.spaceWidth : 0.0F;
    float offsetX = -bounds.getLeft() + this.xPosition;
    float offsetY = this.computeXOffset(bounds.getTop());
    node.getTransform().translate(offsetX, offsetY, 0);
    float advance = bounds.getWidth();
    if (this.getContext().getCharacterScale() != 100) {
      advance = this.getFontMetrics().measureWidth(value) * this.getContext().getCharacterScale() / 100.0F;
    }

    this.xPosition += advance;
    this.lineHeight = this.computeLineHeight(bounds);
    this.getBoxes().add(node);
  }

  /**
   * Counts the unbroken plus or minus characters just before index, plus one more if the first
   * other character is a math operator. For example, two plus or minus characters after an
   * operator give 3, and a plain letter just before index gives 0.
   */
  private static int countPrecedingSpaces(String value, int index) {
    if (index == 0) {
      return 0;
    } else {
      int count = 0;

      for(int position = index - 1; position >= 0; --position) {
        if (GlyphTables.isPlusMinus(value.charAt(position))) {
          ++count;
        } else {
          if (GlyphTables.isMathOperator(value.charAt(position))) {
            ++count;
          }
          break;
        }
      }

      return count;
    }
  }

  /**
   * Whether the language id (LCID) is written in a complex script: Arabic, Hebrew, Thai, Urdu,
   * Persian, Hindi, Syriac or Divehi, by the primary language in the low ten bits.
   */
  private static boolean isComplexScriptLanguage(int lcid) {
    switch (lcid & 0x3FF) {
      case 0x01: case 0x0D: case 0x1E: case 0x20: case 0x29: case 0x39: case 0x5A: case 0x65:
        return true;
      default:
        return false;
    }
  }

  private Rectangle adjustDrawBox(Rectangle bounds) {
    // Mode 1 at key 400 builds a box one font size wide. For east-Asian or complex-script default
    // languages, it moves the top up by 15% and the left by 20% of the box height and enlarges the
    // height by 1.2. Otherwise it moves the left by 0.2 of the size and uses 0.9 of the height.
    // For example, at size 12 with height 10, the left moves by 2.4 and the height becomes 9.
    Rectangle adjusted;
    if (this.getContext().containsKey(400)) {
      int mode = (Integer)this.getContext().get(400);
      if (mode == 1) {
        Node2 node = this.getNode() == null ? this.getParent().getNode() : this.getNode();
        boolean eastAsian = false;
        if (node != null) {
          int language = (Integer)node.getDocument().getStyleCollection().getRunProps().getEntry2(390);
          eastAsian = LanguageIds.isChineseOrJapanese(language) || LanguageIds.isKorean(language) || isComplexScriptLanguage(language);
        }

        float size = this.getFontMetrics().getSize();
        float top = bounds.getY();
        if (eastAsian) {
          top -= bounds.getHeight() * 0.15F;
        }

        float left = bounds.getX();
        if (eastAsian) {
          left -= bounds.getHeight() * 0.2F;
        } else {
          left -= 0.2F * size;
        }

        float height = bounds.getHeight();
        if (eastAsian) {
          height *= 1.2F;
        } else {
          height *= 0.9F;
        }

        adjusted = new Rectangle(left, top, size, height);
        this.topExtent = Math.max(this.topExtent, eastAsian ? this.getFontMetrics().getDescent() * 0.95F : this.getFontMetrics().getAscent() * 1.1F);
        this.lineHeight = Math.max(this.lineHeight, adjusted.getHeight());
        return adjusted;
      }
    }

    // Any other case negates Y and keeps a quarter of the height; for example, (2, -8, 5, 10)
    // becomes (2, 8, 5, 2.5).
    adjusted = new Rectangle(bounds.getX(), -bounds.getY(), bounds.getWidth(), bounds.getHeight() * 0.25F);
    this.lineHeight = Math.max(this.lineHeight, adjusted.getHeight());
    return adjusted;
  }

  private float computeLineHeight(Rectangle bounds) {
    // Never less than the font size or the height so far. Under a parent of node kind 0 or 1, a
    // box taller than twice the size sets the height, and zero leading overrides both with size
    // plus twice the underline thickness.
    float height = Math.max(this.lineHeight, this.getFontMetrics().getSize());
    if (this.getParent().getNodeOrParent().getKind() == 0 || this.getParent().getNodeOrParent().getKind() == 1) {
      if (bounds.getHeight() > this.getFontMetrics().getSize() * 2.0F) {
        height = bounds.getHeight();
      }

      if (this.getFontMetrics().getLeading() == 0.0F) {
        height = this.getFontMetrics().getSize() + 2.0F * this.underlineThickness();
      }
    }

    return height;
  }

  private static boolean hasSpecialTypeCode(int[] typeCodes) {
    // Type codes 25 and 24 count as special, as do the pairs 27, 28, 26 or 29 followed by 8.
    boolean endsWith25 = endsWithPattern(typeCodes, new int[]{25});
    boolean endsWith24 = endsWithPattern(typeCodes, new int[]{24});
    boolean endsWithPair = endsWithPattern(typeCodes, new int[]{27, 8}) || endsWithPattern(typeCodes, new int[]{29, 8}) || endsWithPattern(typeCodes, new int[]{28, 8}) || endsWithPattern(typeCodes, new int[]{26, 8}) || endsWithPattern(typeCodes, new int[]{27, 8});
    return endsWith25 || endsWith24 || endsWithPair;
  }

  private static ChartPart createTempRun(Document document) {
    // The scratch shape is page-sized, with no stroke, no fill and zero insets, so its rendered
    // box holds only the laid-out text.
    ChartPart shape = new ChartPart(document);
    shape.setStroked(false);
    shape.setFillVisible(false);
    shape.setWidth(document.getFirstSection().getPageSetup().getPageWidth());
    shape.setHeight(document.getFirstSection().getPageSetup().getPageHeight());
    shape.getTextbox().setWrapMode(2);
    shape.getTextbox().setLeftInset(0.0);
    shape.getTextbox().setRightInset(0.0);
    shape.getTextbox().setTopInset(0.0);
    shape.getTextbox().setBottomInset(0.0);
    return shape;
  }

  private boolean shouldWrapAt(int index) {
    // Counts operators backward from index, starting at 1 if the character at index is itself an
    // operator. For each text element, it adds countPrecedingSpaces and stops when isSpaceBreak
    // says the run ended. It also stops at a non-text previous sibling and otherwise moves to the
    // previous text from its end. Walking past the first text element adds one more. An odd total
    // means true; for example, a count of 3 gives true.
    TextElement2 current = this;
    int count = GlyphTables.isMathOperator(this.text.charAt(index)) ? 1 : 0;

    while(true) {
      if (current == null) {
        ++count;
        break;
      }

      if (index > 0) {
        int preceding = countPrecedingSpaces(current.text, index);
        count += preceding;
        if (isSpaceBreak(current.text.charAt(0), index, preceding)) {
          break;
        }
      }

      if (current.previousText() == null && current.previousSibling() != null) {
        break;
      }

      current = current.previousText();
      index = current == null ? 0 : current.text.length();
    }

    return MathUtil.isOdd(count);
  }

  /**
   * Looks at the character before index; at index 0 it looks at the last character of the previous
   * text, and it returns 0 when there is none or that text is empty.
   */
  private char getAdjacentChar(int index) {
    String source;
    if (index > 0) {
      source = this.text;
    } else if (this.previousText() == null) {
      return 0;
    } else {
      index = this.previousText().text.length();
      if (index == 0) {
        return 0;
      }

      source = this.previousText().text;
    }

    return source.charAt(index - 1);
  }

  /**
   * An operator after a non-operator, or a plus or minus, always needs spacing; a non-operator
   * after an operator that is not plus or minus also does. After a plus or minus, the parity from
   * shouldWrapAt decides, and for an operator only when it is not a relation.
   */
  private boolean needsSpacing(int index) {
    char ch = this.text.charAt(index);
    boolean operator = GlyphTables.isMathOperator(ch);
    boolean plusMinus = GlyphTables.isPlusMinus(ch);
    boolean relation = GlyphTables.isRelation(ch);
    char previous = this.getAdjacentChar(index);
    boolean previousOperator = GlyphTables.isMathOperator(previous);
    boolean previousPlusMinus = GlyphTables.isPlusMinus(previous);
    if (operator) {
      if (!previousOperator) {
        return true;
      } else if (plusMinus) {
        return true;
      } else {
        return previousPlusMinus && !relation && this.shouldWrapAt(index);
      }
    } else {
      return previousOperator && !previousPlusMinus ? true : previousPlusMinus && this.shouldWrapAt(index);
    }
  }

  private void addSpacingBefore(int index) {
    // The character before the whole text is checked, whatever the index, so only the previous
    // element's last character decides the strike exception.
    char previous = this.getAdjacentChar(0);
    if (!this.getContext().isStrikeFlag() || this.previousSibling() == null || GlyphTables.isMathOperator(previous) && !this.previousSibling().getContext().isStrikeFlag()) {
      if (this.needsSpacing(index)) {
        this.xPosition += this.spaceWidth;
      }

    }
  }

  private static void replaceTrailingSpace(StringBuilder pending) {
    // An empty builder is left as is.
    if (pending.length() != 0) {
      int last = pending.length() - 1;
      boolean trailingSpace = pending.charAt(last) == ' ';
      if (trailingSpace) {
        pending.delete(last, last + 1);
        pending.append('\u00a0');
      }

    }
  }

  /**
   * Emits only non-empty text, so calling it twice in a row is harmless; callers must keep the
   * returned builder.
   */
  private StringBuilder flushBuilder(StringBuilder pending) {
    if (pending.length() > 0) {
      this.emitText(pending.toString());
      pending = new StringBuilder();
    }

    return pending;
  }

  private void convertCharacters(FontLayout layout) {
    // Only text whose font layout is Cambria Math is converted, and either flag turns conversion
    // off. Replacing this.text here means all later steps, and neighbours reading this.text, see
    // the mapped characters.
    if ("Cambria Math".equals(layout.getFontName())) {
      if (this.flagC || this.flagD) {
        return;
      }

      StringBuilder converted = new StringBuilder();

      for(int index = 0; index < this.text.length(); ++index) {
        StringBuilders.appendIfNotNull(converted, GlyphTables.toText(this.text.charAt(index), this.optionA, this.optionB));
      }

      this.text = converted.toString();
    }
  }

  /** The font's underline position (font units, post table; negative below the baseline) in points. */
  private float underlinePosition() {
    FontProgram face = this.getFontMetrics().getFont();
    return face.unscaleToUnits(face.getUnderlinePosition(), this.getFontMetrics().getSize());
  }

  /** The font's underline thickness in points. */
  private float underlineThickness() {
    FontProgram face = this.getFontMetrics().getFont();
    return face.unscaleToUnits(face.getUnderlineThickness(), this.getFontMetrics().getSize());
  }

  private float measureTextWidth(String name) {
    // The width comes from the vertical metrics for small caps and otherwise from the horizontal
    // metrics, converted at this element's size.
    FontProgram face = this.getFontProvider().getLayout(name, (float)(this.getContext().getIndentLeft() / 2.0), this.computeFontFlags()).getFont();
    return face.unscaleToUnits((face.isSmallCaps() ? face.getVerticalMetrics() : face.getHorizontalMetrics()).getWidth(), this.getFontMetrics().getSize());
  }

  // lays the text out in a scratch document and returns the resulting box
  private Options createMeasuredNode(String value) {
    Document document = this.getOwner().getOwner().getDefaultSection();
    // option15 is switched off for the measurement and written back by restoreSpacing on every
    // return path below.
    boolean savedOption = document.getViewSettings().getOption15();
    document.getViewSettings().setOption15(false);
    ChartPart shape = createTempRun(document);
    RunSource style = this.createTextContext();
    // Snap to grid (330) off, so the document grid does not widen the measured text.
    style.setValue(330, BoolExpr.FALSE);
    // Zero borders and no automatic paragraph spacing keep the measured box tight around the text.
    DocumentProperties properties = new DocumentProperties();
    properties.setBorderA(0);
    properties.resetMarginBottom();
    properties.setBorderB(0);
    StyledBox run = new StyledBox(document, properties, style);
    run.getOrCreateStyle(0).getParagraphFormat().setSpaceBeforeAuto(false);
    run.getOrCreateStyle(0).getParagraphFormat().setSpaceAfterAuto(false);
    TextRun2 textRef = new TextRun2(document, value, style);
    run.appendChild(textRef);
    shape.appendChild(run);
    // The scratch shape is appended to the last paragraph of the first section's body before
    // rendering.
    document.getFirstSection().getBody().getLastParagraph().appendChild(shape);
    Options node = DmlShapeRenderer.render(new ShapeWrapper(shape));
    // Without option65, for the first child, or with no previous text, the plain render is
    // returned and needsGapBefore keeps its value.
    if (!document.getViewSettings().getOption65()) {
      restoreSpacing(node, document, savedOption);
      return node;
    } else if (this.getIndex() == 0) {
      restoreSpacing(node, document, savedOption);
      return node;
    } else if (this.previousText() == null) {
      restoreSpacing(node, document, savedOption);
      return node;
    } else {
      // Renders the previous text in front of this one so the real spacing between them shows.
      run.insertBefore(new TextRun2(document, this.previousText().text, this.previousText().getContext()), textRef);
      document.updateLayout();
      Options combined = DmlShapeRenderer.render(new ShapeWrapper(shape));
      float ownWidth = this.getOperatorLayout().measureBounds(node).getWidth();
      float combinedWidth = this.getOperatorLayout().measureBounds(combined).getWidth();
      // For example, with a combined width of 30, a previous pen of 18 with no gap, an own width
      // of 8 and a space of 6, the gap is 4, which is over 3, so needsGapBefore becomes true.
      float gap = combinedWidth - (this.previousText().needsGapBefore ? this.previousText().xPosition - this.spaceWidth : this.previousText().xPosition) - ownWidth;
      this.needsGapBefore = gap > this.spaceWidth / 2.0F;
      restoreSpacing(node, document, savedOption);
      return node;
    }
  }

  /**
   * Measures each code point's Cambria outline at the current size. topExtent keeps the largest
   * absolute top, and bottomExtent the largest bottom edge clamped at 0. For example, a box at y
   * -7 with height 9 gives a top of 7 and a bottom of 2.
   */
  private void updateExtents(String value) {
    GlyphOutlineBuilder glyphs = new GlyphOutlineBuilder(this.getCambriaFont(), this.getFontMetrics().getSize(), value);
    CodePointIterator codePoints = new CodePointIterator(value);

    try {
      codePoints.iterator();

      while(codePoints.hasNext()) {
        int codePoint = codePoints.next().intValue();
        PathElement path = new PathElement(glyphs.getGlyphPath(codePoint));
        Rectangle bounds = this.getOperatorLayout().measureBounds(path);
        this.topExtent = Math.max(this.topExtent, Math.abs(bounds.getY()));
        this.bottomExtent = Math.max(this.bottomExtent, Math.abs(Math.max(bounds.getHeight() + bounds.getY(), 0.0F)));
      }

    } catch (Throwable error) {
      throw error;
    }
  }

  private void emitText(String value) {
    // Empty strings are skipped, so no measurement shape is created for them.
    if (StringUtils3.isNotEmpty(value)) {
      Options node = this.createMeasuredNode(value);
      this.placeGlyph(value, node, this.getOperatorLayout().measureBounds(node));
    }
  }

  // widens a comma near the end of the text, borrowing up to five characters from the following text elements
  private String normalizeCommaRun(String value) {
    String result = value;
    // 44 is ','; when no comma exists, start is -1 and the method returns the value unchanged.
    int commaIndex = value.lastIndexOf(44);
    // A text ending in ",  ," starts three characters earlier, at the first comma of that ending.
    int backtrack = StringUtils2.endsWithMode(value, ",  ,", SequenceConstants.DEFAULT_MODE) ? 3 : 0;
    int start = commaIndex - backtrack;
    int tailLength = value.length() - start;
    // topLevel is 1 when the parent's node has kind 0, which allows the punctuation case.
    int topLevel = this.getParent().getNode().getKind() == 0 ? 1 : 0;
    // Tails of five or more characters are left alone; a tail of four is changed only at top level
    // with a double space before closing punctuation.
    if (start < 0 || tailLength >= 5) {
      return result;
    } else if (tailLength == 4 && (!this.doubleSpaceBeforePunct.find(value) || topLevel == 0)) {
      return value;
    } else {
      String tail = value.substring(start, start + tailLength);
      TextElement2[] followers = new TextElement2[4];
      String[] borrowed = new String[4];
      // Borrows up to 5 minus the tail length characters from at most four following text
      // elements. For example, a value of "a," with next texts "  b" and "cd" gives the tail ",
      // bc".
      int remaining = 5 - tailLength;
      TextElement2 next = this.nextText();

      for(int slot = 0; remaining > 0 && slot < borrowed.length && next != null; ++slot) {
        int count = Math.min(next.text.length(), remaining);
        borrowed[slot] = next.text.substring(0, 0 + count);
        followers[slot] = next;
        tail = StringUtils2.concatNullSafe(tail, borrowed[slot]);
        remaining -= count;
        next = next.nextText();
      }

      boolean beforePunct = this.doubleSpaceBeforePunct.find(tail);
      boolean containerEnd = this.isInsideContainer() && StringUtils2.endsWithMode(tail, ",  ", SequenceConstants.DEFAULT_MODE);
      if (!this.doubleSpaceBeforeWord.find(tail) && !containerEnd) {
        return value;
      } else {
        String head = value.substring(0, start + 0);
        String commaPart = value.substring(start, start + tailLength);
        String replacement;
        // Before punctuation at top level, or at a container end that cannot split, the spaces are
        // removed from the comma part; otherwise the comma is widened to a fixed run of spaces.
        if (topLevel != 0 && beforePunct || containerEnd && !this.canSplitAfterNext()) {
          replacement = commaPart.replace(ControlChars.charSpace, "");
        } else {
          replacement = ",         ";
        }

        result = StringUtils2.concatNullSafe(head, replacement);

        // Every follower that lent characters has its leading spaces stripped, so this element
        // rewrites its neighbours' text before their own layout; the other borrowed characters
        // stay with them.
        for(int slot = 0; slot < 4; ++slot) {
          if (!StringUtils2.isEmpty(borrowed[slot])) {
            followers[slot].text = StringUtils2.stripLeadingChar(followers[slot].text, ' ');
          }
        }

        return result;
      }
    }
  }

  /**
   * The default font is used for ordinary text when property 760 is TRUE outside node kinds 0 and
   * 1. It is also used when font 235 is a non-theme MS Mincho and the value at 400 is not 2. Any
   * other case defers to the superclass.
   */
  @Override
  protected final boolean usesDefaultFont() {
    if (!this.isNoBreak() && !this.isSpaceOnly() && Boolean.TRUE.equals(this.getContext().getOrDefault(760)) && this.getNodeOrParent().getKind() != 0 && this.getNodeOrParent().getKind() != 1) {
      return true;
    } else {
      if (this.getContext().containsKey(235) && this.getContext().getValueAt400() != 2) {
        FontRef current = (FontRef)this.getContext().get(235);
        FontRef mathTheme = FontRef.ofThemeIndex(131075);
        if (mathTheme.isThemeFont() && mathTheme.getThemeIndex() == 131075 && !current.isThemeFont() && "MS Mincho".equals(current.getFontName())) {
          return true;
        }
      }

      return super.usesDefaultFont();
    }
  }

  /**
   * Text that starts with a math operator is set in Cambria Math unless flagC, space-only or
   * no-break applies.
   */
  @Override
  protected final String computeFontName() {
    if (this.text.length() > 0 && GlyphTables.isMathOperator(this.text.charAt(0)) && !this.flagC && !this.isSpaceOnly() && !this.isNoBreak()) {
      return "Cambria Math";
    } else {
      String name = super.computeFontName();
      return name;
    }
  }

  /**
   * Meaningful only after layout; it stays at 0 until adjustDrawBox or updateExtents raises it.
   */
  final float getTopExtent() {
    return this.topExtent;
  }

  @Override
  final boolean canGrow() {
    return false;
  }

  /**
   * Type 21 rebuilds the vertical span from the extents. For example, an ascent of 9 with a top of
   * 11 and a bottom of 3 gives y of -2 and a height of 14.
   */
  @Override
  final Rectangle getBounds() {
    return this.hasNodeOfType(21) ? new Rectangle(this.getBoundsRect().getX(), this.getFontMetrics().getAscent() - this.topExtent, this.getBoundsRect().getWidth(), this.topExtent + this.bottomExtent) : this.getBoundsRect();
  }

  /**
   * The order matters. Comma rules must see the original commas. Conversion must come before font
   * resolution, which runs on the converted text. Glyph layout needs the final xPosition and
   * lineHeight. Empty text leaves the bounds untouched.
   */
  @Override
  protected void layoutChildren() {
    if (this.text.length() != 0) {
      this.text = this.applyCommaSpacing(this.text);
      this.convertCharacters(this.getFontMetrics());
      this.layoutCharacters(this.text);
      this.layoutGlyphs();
      this.drawOperators();
      this.laidOut = false;
    }
  }

  @Override
  final void addChild(LayoutNode2 child) {
    // A text element is always a leaf of the layout tree.
    throw new UnsupportedOperationException("Text element cannot have children.");
  }

  final String getText() {
    return this.text;
  }

  /**
   * The height of the laid-out text line (the height of the element's bounds once laid out).
   */
  final float getLineHeight() {
    return this.lineHeight;
  }
}
