/*
 * Lays out an n-ary operator element from five boxes: a column for the limits, lower and upper
 * limit boxes, a body for the operator glyph, and the operand. The constructor picks one
 * arrangement: inline limits put body, column and operand directly under this node with only the
 * limits in the column; otherwise the column stacks lower, body and upper, followed by the
 * operand. addChild routes incoming children by math kind. updateChildren lays out the operand,
 * then the limits, then the glyph, then positions the column; glyph size depends on operand height
 * and limit offsets depend on the body's size.
 */
package app.layout2;

import app.core.Casts;
import app.core.FloatMatrix;
import app.core.IntIntHashMap;
import app.core.MathUtil;
import app.core.PathElement;
import app.core.Rectangle;

/**
 * Wrapper class for Operbox element.
 */
final class OperatorBox extends LayoutNode2 {

   /**
    * List of punctuation characters.
    */
   private static char[] PUNCTUATION = {'(', ')', ',', '.', ':',
      ';', '?', '[', '\\', ']', '{', '}'};

   /**
    * Underlying operbox node properties.
    */
   private IntegralStyle style;

   /**
    * Container of upperlimit and lowerlimit boxes.
    */
   private ColumnContainer column;

   /**
    * Upper limit box.
    */
   private LayoutNode2 upper;

   /**
    * Lower limit box.
    */
   private LayoutNode2 lower;

   /**
    * Body of the node.
    */
   private LayoutNode2 body;

   /**
    * Operbox content.
    */
   private LayoutNode2 operand;

   /**
    * Offsets applied to the children of the limit boxes.
    */
   private float offsetA;
   private float offsetB;

   /**
    * Constructs a new <code>OperatorBox</code>.
    */
   OperatorBox(ContextHolder builder,
      MathElement node) {
      super(builder, node);
      // The node's math properties must be an IntegralStyle, or this cast throws
      // ClassCastException.
      this.style = (IntegralStyle) node.getMathProperties();

      column = new ColumnContainer(builder, node);
      lower = new LayoutNode2(builder, node);
      upper = new LayoutNode2(builder, node);
      body = new LayoutNode2(builder, node);
      operand = new LayoutNode2(builder, node);

      // Both offsets are computed once from the font metrics here and reused by every scale call
      // in resetChildren, where offsetB is first rounded to the font.
      this.offsetB = TreeLayout.arcOffsetB(this.getFontMetrics());
      this.offsetA = TreeLayout.arcOffsetA(this.getFontMetrics());

      // The arrangement is fixed at construction. updateChildren calls hasInlineLimits again, and
      // its result must agree with the choice made here.
      if (hasInlineLimits()) {
         arrangeSeparate();
      } else {
         arrangeCombined();
      }
   }

   private boolean hasLeadingPunctuation() {
      // Returns true for an empty operand or an empty first child, and false when the first
      // grandchild is a nested n-ary operator (OperatorBox). Otherwise it returns true only when the first text does
      // not start with punctuation. The size checks must come first, because startsWithPunctuation
      // reads the first grandchild unchecked.
      if (operand.getChildren().size() == 0) {
         return true;
      } else if (operand.getChildren().get(0).getChildren().size() == 0) {
         return true;
      } else if (operand.getChildren().get(0).getChildren()
         .get(0) instanceof OperatorBox) {
         return false;
      }
      return !startsWithPunctuation();
   }

   private void adjustUpperLimit() {
      // Constants here are fractions of the font's em size. For example, an em size of 20 gives
      // 0.2 for a space node and 1.7 otherwise.
      float normal = (isSpaceNode() ? 0.01f : 0.085f)
         * getFontMetrics().getEmSize();
      // isSucc holds when the lower limit is hidden, when any flag is set, or when the column
      // spacing minus the normal gap is below the operand height. Only then, and with no leading
      // punctuation, is the 0.09 em shift used; for example, em 20 gives 1.8.
      boolean isSucc = (style.isSubHide() || TreeLayout.isAnyFlag(this)
         || column.getSpacing() - normal < operand.getHeight()) ? true : false;
      float offset = (isSucc && this.hasLeadingPunctuation()) ? 0.09f : 0;
      offset = getFontMetrics().getEmSize() * offset;

      // For integrals that are not space-only, the upper limit moves left by 0.1 or 0.2 em. The
      // offset then drops by the smaller of that move and how much wider upper is than lower. For
      // example, em 20 gives a move of 4; upper 10 wide and lower 7 wide give 3, so the offset
      // falls by 3.
      if (isIntegralOperator() && !isSpaceOnly()) {
         // shift the upper limit of integrals to the left
         float offsetX = isLimitsStyle() ? 0.1f : 0.2f;
         offsetX *= getFontMetrics().getEmSize();
         TreeLayout.translateForward(upper, -offsetX, 0.0f);
         float shift = Math.max(upper.getWidth() - lower.getWidth(), 0.0f);
         offset -= Math.min(offsetX, shift);
      }
      TreeLayout.shiftBy(column, offset, 0);
   }

   private void adjustLowerLimit() {
      float value = isSpaceNode() ? 0.04f : 0.03f;
      value *= getFontMetrics().getEmSize();

      // The offset is the body height minus the part of lower below its baseline, minus upper's
      // baseline, minus a small gap. Body 30, lower height 10 with baseline 6, upper baseline 8
      // and em 20 on a non-space node give 30 - 4 - 8 - 0.6 = 17.4.
      float offset = body.getHeight() - (lower.getHeight() - lower.getBaseline())
         - upper.getBaseline() - value;
      boolean isSucc = isSpaceNode() && !isIntegralOperator()
         && !style.isGrow();
      if (isSucc) {
         // With both limits hidden the offset becomes 0. Otherwise leftover height is used, at
         // least 0.075 em, or 0.09 em when nothing is left over.
         if (style.isSubHide() && style.isSupHide()) {
            offset = 0.0f;
         } else {
            float tmp2 = body.getHeight() + 0.01f * getFontMetrics().getEmSize()
               - upper.getHeight() - lower.getHeight();
            if (tmp2 > 0) {
               offset = Math.max(tmp2, 0.075f * getFontMetrics().getEmSize());
            } else {
               offset = 0.09f * getFontMetrics().getEmSize();
            }
         }
      }

      // Only a positive offset is applied; zero or negative leaves the column's indentStart as it
      // was.
      if (offset > 0) {
         column.setIndentStart(offset);
      }
   }

   private void layoutScripts() {
      // The lower offset is set before column.prepareLayout. adjustUpperLimit runs after it
      // because it reads the column's spacing.
      this.adjustLowerLimit();
      for (LayoutNode2 item : column.getChildren()) {
         ((ColumnBox) item).setDefaultType(2);
      }
      column.prepareLayout();
      this.adjustUpperLimit();
      // This baseline holds for every case except the space-node branch below, which replaces it.
      column.setBaseline(body.getBaseline() + lower.getBaseline());

      if (isSpaceNode() && !isIntegralOperator() && !
         style.isGrow()) {
         // With nonzero column spacing, the baseline is the body baseline when the lower limit is
         // hidden, else the larger of lower's height and the body baseline. With zero spacing it
         // is half the column height.
         column.setBaseline(
            !MathUtil.isZero(column.getSpacing())
               ? (style.isSubHide() ? body.getBaseline()
                  : Math.max(lower.getHeight(), body.getBaseline()))
               : column.getHeight() / 2);
      }
   }

   private void layoutLimitsBlock() {
      for (int x = 0; x < column.getChildren().size(); x++) {
         // In this arrangement the column holds lower, body and upper. For integrals they get
         // levels 3, 1 and 2; for any other operator each gets 1.
         int scriptLevel = this.scriptLevel(x);
         ((ColumnBox) column.getChildren().get(x))
            .setDefaultType(scriptLevel);
      }
      column.prepareLayout();

      // The column shifts right by 0.075 em when the lower limit is hidden, else 0.09 em. Its
      // baseline is lower's height plus half the body's bottom.
      float offset = style.isSubHide() ? 0.075f : 0.09f;
      offset *= getFontMetrics().getEmSize();
      TreeLayout.shiftBy(column, offset, 0);
      column.setBaseline(
         lower.getHeight() + body.getBoundsRect().getBottom() / 2);
   }

   private void arrangeSeparate() {
      column.addChild(lower);
      column.addChild(upper);
      // The child order is body, column, operand, so the limits sit between the glyph and the
      // operand.
      super.addChild(body);
      super.addChild(column);
      super.addChild(operand);
   }

   private void arrangeCombined() {
      column.addChild(lower);
      column.addChild(body);
      column.addChild(upper);
      super.addChild(column);
      super.addChild(operand);
   }

   private void applySymbolFont() {
      // A copy of the run properties of the operator's control character; the font is changed below.
      RunSource newProps = (RunSource) this.getNode().getRunProperties()
         .copyResolved();
      // Characters 0x220F and 0x2211 and the integral range use Cambria Math; every other
      // character uses Symbol.
      boolean isSymbol = this.style.getCharacter() == 0x220F
         || this.style.getCharacter() == 0x2211
         || this.isIntegralOperator();
      newProps.setFontName(isSymbol ? "Cambria Math" : "Symbol");
      if (style.isGrow()) {
         // Growing symbol glyphs double indentLeft when limits are inline and the operator is not
         // an integral, and otherwise keep it. Non-symbol glyphs get the larger of twice the
         // operand height and the font size; for example, operand 12 and size 10 give 24.
         newProps.setIndentLeft((isSymbol ? this.hasInlineLimits()
            && !this.isIntegralOperator() ? newProps.getIndentLeft() * 2
               : newProps.getIndentLeft() : (int) Math.max(
                  operand.getHeight() * 2, this.getFontMetrics().getSize())));
      }
      this.setGlyph(newProps);
      // lower the glyph by a quarter of its height
      if (!isSymbol && style.isGrow()) {
         // Only non-symbol growing glyphs are moved, by a quarter of the body height.
         TreeLayout.translateForward(body, 0, -body.getHeight() / 4);
      }
   }

   private void layoutOperator() {
      // The branches are tried in order. Space-only uses the symbol font. Growth with a space node
      // or a tall operand draws a path sized to the larger of half the operand height and the font
      // size, so operand 40 and size 10 give 20. A non-growing space node or any flag uses the
      // layout font. Anything else draws a path at the font size.
      if (this.isSpaceOnly()) {
         this.applySymbolFont();
      } else if (this.style.isGrow() && (isSpaceNode()
         || this.operand.getHeight() >= this.getFontMetrics()
            .getHeight())) {
         this.layoutWithSize(Math.max(this.operand.getHeight() * 0.5f,
            this.getFontMetrics().getSize()));
      } else if (isSpaceNode() && !style.isGrow()
         || TreeLayout.isAnyFlag(this)) {
         this.setGlyph(this.getLayoutFont());
      } else {
         this.layoutWithSize(this.getFontMetrics().getSize());
      }
   }

   private void layoutWithSize(float size) {
      int glyphIndex = lookupGlyph(style.getCharacter());
      // When Cambria Math is not found or the character has no glyph entry, the body falls back to
      // a text glyph with indentLeft set to twice the size, and no path is drawn.
      if (getFontProvider().findFontByName(
         "Cambria Math", 0) == null || IntIntHashMap
         .isMissing(glyphIndex)) {
         RunSource newProps = (RunSource)
            this.getNode().getRunProperties().copyResolved();
         newProps.setIndentLeft((int)(size * 2));
         setGlyph(newProps);
         return;
      }
      PathElement path = createGlyph(glyphIndex, size);
      Rectangle bounds = getOperatorLayout().evaluate(path);
      float shiftX = isIntegralOperator() ? 0.025f : 0.0125f;
      shiftX *= getFontMetrics().getEmSize();
      FloatMatrix transform = new FloatMatrix();
      // The path moves left by its bounds width minus a small shift and up by its height. The
      // shift is 0.025 em for integrals and 0.0125 em otherwise; for example, em 20 gives 0.5 and
      // 0.25.
      transform.translate(-bounds.getWidth() + shiftX,
         -bounds.getHeight(), 1);
      path.applyTransform(transform);
      float rightSpace = isIntegralOperator() ? 0.09f : 0.055f;
      rightSpace *= getFontMetrics().getEmSize();
      // The body's width is the glyph's right edge plus right space, 0.09 em for integrals and
      // 0.055 em otherwise; its height is the glyph's bottom.
      this.body.setBounds(new Rectangle(0, 0,
         bounds.getRight() + rightSpace,
         bounds.getBottom()));
      this.body.getBoxes().add(path);
      this.body.laidOut = false;
   }

   private static int lookupGlyph(int character) {
      // The map is rebuilt on each call. Keys are operator characters and values are the glyph
      // indexes passed to createGlyph; other characters give a value that isMissing detects.
      IntIntHashMap glyphs = new IntIntHashMap();
      glyphs.put(0x220F, 3537);
      glyphs.put(0x2211, 3533);
      glyphs.put(0x2210, 4641);
      glyphs.put(0x222B, 3505);
      glyphs.put(0x222C, 3509);
      glyphs.put(0x222D, 3512);
      glyphs.put(0x222E, 3515);
      glyphs.put(0x222F, 3518);
      glyphs.put(0x2230, 3521);
      glyphs.put(0x22C0, 4645);
      glyphs.put(0x22C1, 4647);
      glyphs.put(0x22C2, 4649);
      glyphs.put(0x22C3, 4651);

      return glyphs.get(character);
   }

   private int scriptLevel(int limitIndex) {
      int scriptLevel = 1;
      // Non-integral operators always get level 1. For integrals, index 0 gets 3, index 1 gets 1,
      // and any later index gets 2.
      if (isIntegralOperator()) {
         switch (limitIndex) {
         case 0:
            scriptLevel = 3;
            break;
         case 1:
            scriptLevel = 1;
            break;
         default:
            scriptLevel = 2;
            break;
         }
      }
      return scriptLevel;
   }

   private void resetChildren(LayoutNode2 group) {
      for (LayoutNode2 child : group.getChildren()) {
         child.prepareLayout();
         if (!isSpaceOnly()) {
            // Each child is laid out before scaling. Space-only operators skip the scale, and the
            // group is laid out again after all its children.
            child.scale(offsetA, this.roundToFont(offsetB));
         }
      }
      group.prepareLayout();
   }

   private void setGlyph(RunSource newProps) {
      this.body.addChild(new TextElement2(this.getOwner(),
         Character.toString(style.getCharacter()), newProps));
      // The spacer is added after the glyph text and before the body is laid out, so it counts
      // toward the body's size.
      if (!this.isSpaceOnly()) {
         this.addSpacer(body, this.getFontMetrics().getFullHeight(),
            this.getFontMetrics().getAscent() / 2);
      }
      this.body.prepareLayout();
      if (style.getCharacter() == 0x220F || style.getCharacter() == 0x2211) {
         // The body moves down by 0.02 em and its baseline is set to half its height minus that
         // amount. For example, height 30 and em 20 give an offset of 0.4 and a baseline of 14.6.
         float offset = 0.02f * getFontMetrics().getEmSize();
         TreeLayout.shiftBy(body, 0, offset);
         body.setBaseline(body.getHeight() / 2 - offset);
      }
   }

   private boolean isIntegralOperator() {
      // Both ends of the range are inclusive.
      return this.style.getCharacter() >= 0x222B
         && this.style.getCharacter() <= 0x2230;
   }

   private boolean isLimitsStyle() {
      return this.isSpaceNode() || TreeLayout.isAnyFlag(this);
   }

   private boolean hasInlineLimits() {
      // Limit location 0 always gives inline limits. Location -1 gives them for integrals or the
      // limits style, and any other location only for the limits style.
      switch (style.getLimitLocation()) {
      case 0:
         return true;
      case -1:
         return isIntegralOperator() || isLimitsStyle();
      default:
         return isLimitsStyle();
      }
   }

   private void layoutSubSup() {
      this.resetChildren(this.lower);
      // The lower limit is laid out first and then moved down 0.13 em, but only when it is shown
      // and the limits are not inline.
      if (!style.isSubHide() && !hasInlineLimits()) {
         TreeLayout.shiftBy(lower, 0, 0.13f * getFontMetrics().getEmSize());
      }
      // The spacer is added before upper is laid out so that the limit's height includes it. The
      // 0.02 em move back happens afterwards.
      if (!this.hasInlineLimits() && !style.isSupHide()
         && !this.isSpaceOnly()) {
         this.addSpacer(this.upper, this.getFontMetrics().getAscent(),
            this.getFontMetrics().getAscent() / 2);
      }
      this.resetChildren(upper);
      if (!style.isSupHide() && !hasInlineLimits()) {
         TreeLayout.translateBack(upper, 0,
            0.02f * getFontMetrics().getEmSize());
      }
   }

   private boolean startsWithPunctuation() {
      TextElement2 elem = Casts.cast(
         operand.getChildren().get(0).getChildren().get(0),
         TextElement2.class);
      // Only a TextElement2 with non-empty text is tested; any other first node, or empty text,
      // gives false.
      if (elem != null && elem.getText().length() > 0) {
         return GlyphTables.containsChar(PUNCTUATION,
            elem.getText().charAt(0));
      }
      return false;
   }

   @Override protected final void prepareLayout() {
      TreeLayout.layoutNext(this);
   }

   @Override protected final void finishLayout() {
      int index = this.getIndex();
      // The first child of its parent gets no shift at all.
      if (index == 0) {
         return;
      }
      float shift = 0.095f;
      // The base shift is 0.1 when limits are inline without the limits style, else 0.095.
      shift = hasInlineLimits() && !this.isLimitsStyle()
         ? 0.1f : shift;
      // When the previous sibling fails the check, only half the shift is used. For example,
      // 0.095 * 0.5 * scale 20 gives 0.95.
      shift *= this.checkPreviousSibling() ? 1 : 0.5f;
      shift *= this.getFontMetrics().getEmSize();
      TreeLayout.translateBack(this, shift, 0.0f);
   }

   @Override protected final void layoutChildren() {
      super.layoutChildren();
      // Only a parent whose node kind is 0 triggers layoutParent, and it does so after the
      // superclass has laid out the children.
      if (getParent().getNode().getKind() == 0) {
         TreeLayout.layoutParent(this);
      }
   }

   @Override final void updateChildren() {
      this.operand.prepareLayout();
      // A space-only operator with block limits moves its operand by -0.1 em right after laying it
      // out.
      if (this.isSpaceOnly() && !this.hasInlineLimits()) {
         TreeLayout.translateForward(operand, 0, -0.1f * getFontMetrics().getEmSize());
      }
      this.layoutSubSup();
      this.layoutOperator();

      if (hasInlineLimits()) {
         this.layoutScripts();
      } else {
         this.layoutLimitsBlock();
      }
      super.updateChildren();
   }

   @Override final void addChild(LayoutNode2 item) {
      LayoutNode2 target = operand;
      // Kind 25 goes to lower, kind 24 to upper, and every other kind to the operand.
      switch (item.getNode().getMathProperties().getKind()) {
      case 25:
         target = lower;
         break;
      case 24:
         target = upper;
         break;
      default:
         target = operand;
         break;
      }
      target.addChild(item);
   }

}
