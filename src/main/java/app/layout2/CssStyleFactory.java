/*
 * Builds a CSS style sheet for a StyledBox from its ParagraphProperties3 and font size, then tops
 * it up from a shared table of default declarations. buildStyleWithDefaults is the entry point.
 * buildStyle writes the margins first: applyMargins gets its top and bottom spacing from
 * neighbouring paragraphs through applyParagraphSpacing. It then writes padding, indent,
 * alignment, pagination, line-height, borders, background, writing mode and vertical alignment.
 * fillMissingDefaults then adds each default property the result lacks. The defaults sheet is
 * built once in the static initializer and only read afterwards, while hasMatchingPrevious and
 * hasMatchingNext separately compare style names with adjacent blocks.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecimalMath;
import app.core.MathUtil;
import app.core.StringUtils2;
import java.util.Iterator;

final class CssStyleFactory {
  /**
   * Fallback declarations from the static initializer; fillMissingDefaults copies from here any
   * property a built sheet has no rule for.
   */
  private static CssStyleSheet2 defaults;

  /**
   * Maps the alignment of a sole math child onto the scale used by adjustAlignment and
   * paragraphAlignName: 3 gives 0, 4 gives 2, and every other value gives 1.
   */
  private static int toStyleValue(int value) {
    switch (value) {
      case 3:
        return 0;
      case 4:
        return 2;
    } 
    return 1;
  }

  // returns the only child if it is of type 35, otherwise null
  private static MathElement findSoleChild(StyledBox node) {
    // index counts every non-marker child whatever its type, so a type-35 child next to any other
    // node fails the single-child test below.
    int index = 0;
    MathElement mathChild = null;
    Node2 n = node.getFirstChild();
    while (true)
    {
      if (n != null)
      {
        index++;
        if (n.getNodeType() == 35) {
          mathChild = (MathElement)n;
        } 
      }
      else {
        break;
      } 
      // Marker nodes are skipped, so they neither raise index nor can be the match.
      n = n.getNextSkippingMarkers();
    } 
    // Exactly one child visited: mathChild is that child if its type was 35, otherwise still null.
    // With zero or several children the result is null even when one of them was type 35.
    if (index == 1)
      return mathChild;
    return null;
  }

  /**
   * True only when this node's metrics enable contextual spacing, the previous block is a
   * StyledBox, and both have equal names for their style 0; false when there is no previous block.
   */
  static boolean hasMatchingPrevious(StyledBox node) {
    if (!node.getMetrics().isContextualSpacing())
      return false;
    StyledBox prev = Casts.<StyledBox>castOrNull(node.getPreviousBlock(), StyledBox.class);
    if (prev != null)
      return StringUtils2.equalsNullSafe(node.getOrCreateStyle(0).getName(), prev.getOrCreateStyle(0).getName());
    return false;
  }

  /**
   * Same test against the following block; a missing block or one that is not a StyledBox gives
   * false.
   */
  static boolean hasMatchingNext(StyledBox node) {
    if (!node.getMetrics().isContextualSpacing())
      return false;
    StyledBox next = Casts.<StyledBox>castOrNull(node.getNextBlock(), StyledBox.class);
    if (next != null)
      return StringUtils2.equalsNullSafe(node.getOrCreateStyle(0).getName(), next.getOrCreateStyle(0).getName());
    return false;
  }

  /**
   * Adds each property of defaults for which out has no rule; properties out already set are left
   * as they are, so built values always win over defaults.
   */
  private static void fillMissingDefaults(CssStyleSheet2 out) {
    Iterator<Declaration> iterator = defaults.iterator();
    while (true)
    {
      if (iterator.hasNext()) {
        Declaration declaration = iterator.next();
        String prop = declaration.getName();
        if (out.getRule(prop) == null) {
          ValueList defaultValue = defaults.getRule(prop);
          out.setValue(prop, defaultValue);
        } 
      } else {
        break;
      } 
    } 
  }

  private static CssStyleSheet2 buildStyle(StyledBox node, ParagraphProperties3 override, double fontSize, int paddingMode, boolean basic, boolean paddingRight, int applyBottomSpace, boolean withRightBorder) {
    CssStyleSheet2 out = new CssStyleSheet2();
    // paddingMode 0 reaches applyMargins as isParent false, any other mode as true; the remaining
    // flags are passed on positionally.
    applyMargins(node, override, (paddingMode != 0), basic, paddingRight, applyBottomSpace, out);
    applyPadding(override, paddingMode, basic, paddingRight, applyBottomSpace, out);

    // text-indent is written only for a set first-line indent; an unset one leaves it to the
    // default of 0.
    double firstLineTextIndent = SpacingMetrics.of(node).getFirstLineIndent();
    if (!MathUtil.isUnset(firstLineTextIndent))
      out.setNumeric("text-indent", firstLineTextIndent, 4);
    int actualAlignment;
    MathElement matched = findSoleChild(node);
    // A sole math child overrides the paragraph alignment unless its own is the neutral value for
    // this direction (4 under widow control, 3 otherwise); e.g. without widow control a child
    // alignment of 4 gives toStyleValue(4) = 2.
    if (matched != null && matched.getAlignment() != (override.isWidowControl() ? 4 : 3)) {
      actualAlignment = toStyleValue(matched.getAlignment());
    } else {
      // Otherwise the paragraph's own alignment is used, with 0 and 2 swapped when isWidowControl
      // is true.
      actualAlignment = adjustAlignment(override.getAlignment(), override.isWidowControl());
    } 
    // text-align is left out when it equals the start value for the direction (2 under widow
    // control, 0 otherwise), so the default fills it in.
    if (actualAlignment != (override.isWidowControl() ? 2 : 0))
      out.addTextProperty("text-align", OoxmlValues.paragraphAlignName(actualAlignment));
    if (override.isKeepTogether())
      out.addTextProperty("page-break-inside", "avoid");
    if(override.isPageBreakBefore())
      out.addTextProperty("page-break-after", "avoid");
    if(override.isAutoHyphenate())
      out.addTextProperty("page-break-before", "always");      
    // widows and orphans are forced to 0 when auto spacing is off; otherwise the defaults of 2
    // fill them in.
    if (!override.isAutoSpacing()) {
      out.setScalar("widows", 0.0D);
      out.setScalar("orphans", 0.0D);
    } 
    double lineHeight;   
    // The first-line indent mode picks how line-height is written: mode 0 takes at least the font
    // size, mode 1 the exact value, mode 2 a percentage of 12 points.
    switch (override.getFirstLineIndentMode()) {
      case 0:
        lineHeight = Math.max(override.getFirstLineIndent(), fontSize);
        out.setNumeric("line-height", lineHeight, 4);
        break;
      case 1:
        lineHeight = override.getFirstLineIndent();
        out.setNumeric("line-height", lineHeight, 4);
        break; 
      case 2:
        // Example: a value of 18 gives rint(18 / 12 * 100) = 150. A value of 12 gives 100, which
        // writes no line-height, so the default "normal" is filled in later, while font-size is
        // still written.
        lineHeight = DecimalMath.rint(override.getFirstLineIndent() / 12.0D * 100.0D);
        if (lineHeight != 100.0D)
          out.setProperty("line-height", lineHeight); 
        out.setNumeric("font-size", fontSize, 4);
        break;
      default:
        // Any other mode throws rather than leaving line-height undecided.
        throw new IllegalStateException("Unknown line spacing rule.");
    } 
    // Mode 0 writes all cell borders. Other modes write only the right side, and only when it is
    // styled and the mode is not 3.
    if (paddingMode == 0) {
      BorderStyles.writeCellBorders(out, override.getFrame(), withRightBorder);
    } else if (override.getFrame().getRight().isStyled() && paddingMode != 3) {
      BorderStyles.writeSide(out, override.getFrame().getRight(), 0, false, false, withRightBorder, false);
    } 
    BackgroundColorReader.applyBackground(override.getTabs(), out);
    // writing-mode is considered only for nodes with special formatting, and the value lr-tb is
    // never written.
    if (PropertyChecks.hasSpecialFormatting(node.getProps())) {
      String writingMode = CssConverter.writingModeName(override.getIndentLevel());
      if (!"lr-tb".equals(writingMode))
        out.addTextProperty("writing-mode", writingMode); 
    } 
    // vertical-align is skipped for text alignments 4 and 2; every other value is converted and
    // added as a rule.
    if (override.getTextAlignment() != 4 && override.getTextAlignment() != 2)
      out.addRule(new NamedItem("vertical-align", CssConverter.toDirectionValue(override.getTextAlignment()), (byte)0)); 
    return out;
  }

  /**
   * The result holds a value for every property in defaults, plus whatever buildStyle wrote beyond
   * them.
   */
  static CssStyleSheet2 buildStyleWithDefaults(StyledBox node, ParagraphProperties3 override, double fontSize, int paddingMode, boolean basic, boolean paddingRight, int applyBottomSpace, boolean withRightBorder) {
    CssStyleSheet2 out = buildStyle(node, override, fontSize, paddingMode, basic, paddingRight, applyBottomSpace, withRightBorder);
    fillMissingDefaults(out);
    return out;
  }

  /**
   * Sets the top and bottom spacing of out from this paragraph's properties and those of its
   * adjacent non-marker siblings. A neighbour counts only when its node type is 8; otherwise its
   * properties stay null and it is ignored.
   */
  private static void applyParagraphSpacing(StyledBox source, ParagraphProperties3 properties, IndentState out) {
    DocumentProperties nextLayout;
    ParagraphProperties3 nextParagraphProperties;
    Node2 nextNode = source.getNextSkippingMarkers();
    if (nextNode != null && nextNode.getNodeType() == 8) {
      StyledBox next = (StyledBox)nextNode;
      nextLayout = OoxmlValues.getParagraphProperties(next);

      nextParagraphProperties = new ParagraphProperties3(nextLayout, next.getDocument().getStyleCollection());
    } else {
      nextParagraphProperties = null;
    } 
    DocumentProperties prevLayout;
    ParagraphProperties3 prevParagraphProperties;
    Node2 prevNode = source.getPreviousSkippingMarkers();
    if (prevNode != null && prevNode.getNodeType() == 8) {
      StyledBox prev = (StyledBox)prevNode;  
      prevLayout = OoxmlValues.getParagraphProperties(prev);

      prevParagraphProperties = new ParagraphProperties3(prevLayout, prev.getDocument().getStyleCollection());
    } else {
      prevParagraphProperties = null;
    }
    Document doc = (Document)source.getDocument();
    // Without doNotUseHTMLParagraphAutoSpacing (compat option 34) spacing becomes fixed 14-point
    // gaps or zero, as Word spaces HTML paragraphs. With it, the branch
    // instead adds the neighbours' spacing.
    boolean mimicMs = !doc.getViewSettings().getOption34();
    if (mimicMs) {
      StyledBox firstBlock = doc.getFirstSection().getBody().getFirstParagraph();
      // paddingRight gates the top gap here: it is false for the document's first paragraph, for
      // the first styled box of a type-7 ancestor, and when both this and the next paragraph are
      // numbered.
      boolean paddingRight = (source != firstBlock);
      // applyBottomSpace gates the bottom gap: it is cleared for the last styled box of that
      // ancestor, and when this and the previous paragraph are both numbered.
      boolean applyBottomSpace = true;
      PropertyElement lastBlock = (PropertyElement)source.getAncestorOfType(7);
      if (lastBlock != null) {
        if (source == lastBlock.getFirstStyledBox())
          paddingRight = false; 
        if (source == lastBlock.getLastStyledBox()) {
          applyBottomSpace = false;
        } 
      } 
      if (nextParagraphProperties != null && nextParagraphProperties.hasNumbering() && properties.hasNumbering())
        paddingRight = false; 
      if (prevParagraphProperties != null && prevParagraphProperties.hasNumbering() && properties.hasNumbering())
        applyBottomSpace = false; 
      // With isKeepNext the top is a fixed 14 when the gate allows it and 0 when it does not;
      // without it, the paragraph's own space before is used.
      if (properties.isKeepNext() && paddingRight) {
        out.setTop(14.0D);
      } else if (!properties.isKeepNext()) {
        out.setTop(properties.getSpaceBefore());
      } else {
        out.setTop(0.0D);
      } 
      // The bottom follows the same pattern keyed on contextual spacing: 14 or 0 when it is on,
      // the paragraph's space after when it is off.
      if (properties.isContextualSpacing() && applyBottomSpace) {
        out.setBottom(14.0D);
      } else if (!properties.isContextualSpacing()) {
        out.setBottom(properties.getSpaceAfter());
      } else {
        out.setBottom(0.0D);
      } 
    } else {
      // Otherwise the spacing is summed. For example, 6 before on this paragraph and 12 after on
      // the next gives a top of 18, and the bottom adds the previous paragraph's space before to
      // this one's space after.
      out.setTop(properties.getSpaceBefore());
      if (nextParagraphProperties != null)
        out.setTop(out.getTop() + nextParagraphProperties.getSpaceAfter()); 
      out.setBottom(properties.getSpaceAfter());
      if (prevParagraphProperties != null)
        out.setBottom(out.getBottom() + prevParagraphProperties.getSpaceBefore()); 
    } 
  }

  /**
   * For a parent, left is only the hanging part of a negative first-line indent (-18 gives 18) and
   * right is 0. Otherwise the left and right indents are reduced by a frame side's distance plus
   * its border width.
   */
  private static void applyMargins(StyledBox source, ParagraphProperties3 properties, boolean isParent, boolean disableSpacingInsteadOfPadding, boolean rtl, int alignment, CssStyleSheet2 out) {
    IndentState margins = new IndentState();
    SpacingMetrics indentSpec = SpacingMetrics.of(source);
    if (isParent) {
      margins.setLeft(0.0D);
      if (indentSpec.getFirstLineIndent() < 0.0D)
        margins.setLeft(-indentSpec.getFirstLineIndent()); 
      margins.setRight(0.0D);
    } else {
      LineFormat side;      
      margins.setLeft(indentSpec.getLeftIndent());
      margins.setRight(indentSpec.getRightIndent());
      if (properties.isWidowControl()) {
        side = properties.getFrame().getLeft();
      } else {
        side = properties.getFrame().getTop();
      } 
      // Left subtracts the frame's left side under widow control and its top side otherwise; right
      // below uses the opposite side of that pair.
      margins.setLeft(margins.getLeft() - (side.getDistance() + BorderStyles.borderWidth(side)));
      if (properties.isWidowControl()) {
        side = properties.getFrame().getTop();
      } else {
        side = properties.getFrame().getLeft();
      } 
      margins.setRight(margins.getRight() - (side.getDistance() + BorderStyles.borderWidth(side)));
    } 
    // Spacing is computed before the zeroing below so those flags can override the computed top or
    // bottom.
    applyParagraphSpacing(source, properties, margins);
    // Parents always end with zero top and bottom margins, whatever the neighbours' spacing.
    if (disableSpacingInsteadOfPadding || isParent)
      margins.setTop(0.0D); 
    if (rtl || isParent)
      margins.setBottom(0.0D); 
    // The final insets come from withValue, using the int argument and the widow-control flag.
    EdgeInsets insets = margins.withValue(alignment, properties.isWidowControl());
    out.setNumeric("margin-top", insets.getTop(), 4);
    out.setNumeric("margin-right", insets.getRight(), 4);
    out.setNumeric("margin-bottom", insets.getBottom(), 4);
    out.setNumeric("margin-left", insets.getLeft(), 4);
  }

  private static void applyPadding(ParagraphProperties3 properties, int paddingMode, boolean basic, boolean paddingRight, int applyBottomSpace, CssStyleSheet2 out) {
    // Starts from PaddingProperty2 insets for the int argument, then widens left by the frame's
    // top distance and right by its left distance.
    EdgeInsets insets = (new PaddingProperty2()).withPadding(applyBottomSpace, properties.isWidowControl());
    insets.setLeft(insets.getLeft() + properties.getFrame().getTop().getDistance());
    insets.setRight(insets.getRight() + properties.getFrame().getLeft().getDistance());
    // Each mode adds vertical frame distances or space after. For example, mode 1 without
    // paddingRight adds the bottom distance to the top, adds the same to the bottom if the right
    // side is styled, and adds the space after to the bottom. A mode outside 0 to 3 adds nothing
    // vertical.
    switch (paddingMode) {
      case 0:
        if (!basic)
          insets.setTop(insets.getTop() + properties.getFrame().getBottom().getDistance()); 
        if (!paddingRight)
          insets.setBottom(insets.getBottom() + properties.getFrame().getStart().getDistance()); 
        break;
      case 1:
        insets.setTop(insets.getTop() + properties.getFrame().getBottom().getDistance());
        if (properties.getFrame().getRight().isStyled())
          insets.setBottom(insets.getBottom() + properties.getFrame().getBottom().getDistance()); 
        if (!paddingRight)
          insets.setBottom(insets.getBottom() + properties.getSpaceAfter()); 
        break;
      case 2:
        if (!paddingRight)
          insets.setBottom(insets.getBottom() + properties.getSpaceAfter()); 
        if (properties.getFrame().getRight().isStyled()) {
          insets.setTop(insets.getTop() + properties.getFrame().getBottom().getDistance());
          insets.setBottom(insets.getBottom() + properties.getFrame().getBottom().getDistance());
        } 
        break;
      case 3:
        if (properties.getFrame().getRight().isStyled())
          insets.setTop(insets.getTop() + properties.getFrame().getBottom().getDistance()); 
        insets.setBottom(insets.getBottom() + properties.getFrame().getStart().getDistance());
        break;
    } 
    // All four sides are marked specified before applyTo writes the insets to out.
    insets.setTopSpecified(true);
    insets.setBottomSpecified(true);
    insets.setLeftSpecified(true);
    insets.setRightSpecified(true);
    insets.applyTo(out);
  }

  // swaps left and right alignment for right-to-left layout
  private static int adjustAlignment(int alignment, boolean rtlLayout) {
    // Values other than 0 and 2 come back unchanged in either direction.
    if (rtlLayout) {
      if (alignment == 0)
        return 2; 
      if (alignment == 2)
        return 0; 
    } 
    return alignment;
  }

  static {
    // The defaults cover text-indent, pagination, line-height, alignment, margins, padding,
    // background and borders. They have no font-size, writing-mode or vertical-align, which stay
    // absent when buildStyle leaves them out.
    defaults = new CssStyleSheet2();
    defaults.setNumeric("text-indent", 0.0D, 4);
    defaults.addTextProperty("background-color", "transparent");
    defaults.setScalar("widows", 2.0D);
    defaults.setScalar("orphans", 2.0D);
    defaults.addTextProperty("line-height", "normal");
    defaults.addTextProperty("page-break-inside", "auto");
    defaults.addTextProperty("page-break-after", "auto");
    defaults.addTextProperty("page-break-before", "auto");
    defaults.addTextProperty("text-align", "initial");
    defaults.setNumeric("margin-top", 0.0D, 4);
    defaults.setNumeric("margin-right", 0.0D, 4);
    defaults.setNumeric("margin-bottom", 0.0D, 4);
    defaults.setNumeric("margin-left", 0.0D, 4);
    defaults.setNumeric("padding-top", 0.0D, 4);
    defaults.setNumeric("padding-right", 0.0D, 4);
    defaults.setNumeric("padding-bottom", 0.0D, 4);
    defaults.setNumeric("padding-left", 0.0D, 4);
    defaults.setBorder(CssValue.NONE, CssValue.MEDIUM, CssValue.TRANSPARENT);
  }
}
