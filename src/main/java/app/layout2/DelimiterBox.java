/*
 * Lays out a fenced math expression as a row of three boxes: an opening fence, a body and a
 * closing fence, with optional separator characters between body items. Children added later go
 * into the body, and each child after the first is preceded by a separator text element that is
 * remembered for stretching. On each update the separators are stretched to the body's vertical
 * extent, the body is laid out, and then each fence is built either as a plain character, scaled
 * when needed, or as a sized bracket glyph chosen from that extent. The extent is measured on
 * first use and cached for all later fence and separator sizing.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.IntIntHashMap;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PathElement;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

final class DelimiterBox extends LayoutNode2 {
   private LayoutNode2 body;
   private LayoutNode2 openBox;
   private LayoutNode2 closeBox;
   /**
    * Separator elements that addChild inserts between body children; updateChildren rescales each
    * one to the cached body extent.
    */
   private ArrayList<TextElement2> pendingFences = new ArrayList();
   /**
    * NaN means not yet measured. getWidth3 fills it on first use and nothing in this class resets
    * it, so later calls reuse the first measurement.
    */
   private float cachedWidth = Float.NaN;
   private CharOptions metrics2;
   /**
    * Only these characters get sized bracket glyphs in addFence; any other fence character is
    * drawn as plain text.
    */
   private static char[] bracketChars = new char[]{'(', ')', '[', ']', '{', '}'};

   DelimiterBox(ContextHolder context, MathElement element) {
      super(context, element);
      this.metrics2 = (CharOptions)this.getNode().getCharOptions();
      this.body = new LayoutNode2(context, element);
      this.openBox = new LayoutNode2(context, element);
      this.closeBox = new LayoutNode2(context, element);
      // super.addChild is used so the three boxes become direct children in left-to-right order;
      // the overridden addChild would put them inside the body instead.
      super.addChild(this.openBox);
      super.addChild(this.body);
      super.addChild(this.closeBox);
   }

   /**
    * Despite its name, returns a vertical size. Each body child is laid out once, the larger of
    * its part above the baseline and its part below is doubled, and the maximum over all children
    * is kept. Doubling gives the height a fence needs when it is centred on the baseline. Example:
    * a child with baseline 6 and height 10 has parts 6 and 4, giving 12. An empty body gives 0.
    */
   private float measureBodyWidth() {
      float width = 0.0F;

      LayoutNode2 child;
      for(Iterator iterator = this.body.getChildren().iterator(); iterator.hasNext(); width = Math.max(width, Math.max(child.getBaseline(), child.getBoundsRect().getHeight() - child.getBaseline()) * 2.0F)) {
         child = (LayoutNode2)iterator.next();
         child.layoutOnce();
      }

      return width;
   }

   /**
    * Stretches a node vertically so its height becomes the given value, and puts its baseline
    * halfway. A null node or a zero height leaves it untouched. A node with zero height keeps
    * factor 1, which avoids dividing by zero, but still gets the new baseline. Example: height 24
    * on a node 12 high gives factor 2 and baseline 12.
    */
   private static void scaleDelimiter(float height, LayoutNode2 node) {
      if (node != null) {
         if (!MathUtil.isZero(height)) {
            boolean flat = node.getBoundsRect().getHeight() == 0.0F;
            float factor = 1.0F;
            if (!flat) {
               factor = height / node.getBoundsRect().getHeight();
            }

            node.scale(1.0F, factor);
            node.setBaseline(height / 2.0F);
         }
      }
   }

   /**
    * Places a prepared bracket glyph into its fence box. When the body extent exceeds four base
    * sizes, the glyph is first stretched and pushed down by 4% of the font size. The glyph is then
    * moved so its bounding box starts at the leading gap and at the shift. The box is as wide as
    * the glyph plus both gaps: the larger offset sits on the outer side (left for the opening
    * fence, right for the closing one) and the spacing sits on the body side.
    */
   private void drawFence(PathElement glyph, boolean isOpen, char fenceChar, LayoutNode2 fenceBox) {
      boolean stretched = this.getWidth3() > this.getFontMetrics().getBaseSize() * 4.0F;
      float shift = 0.0F;
      if (stretched) {
         shift = this.getFontMetrics().getSize() * 0.04F;
      }

      if (stretched) {
         this.stretchFence(glyph);
      }

      // Bounds are measured after any stretch, so the translation and the box size use the
      // stretched glyph.
      Rectangle bounds = this.getOwner().getTransforms().measureBounds(glyph);
      float offset = this.getOffset(fenceChar);
      float spacing = this.getSpacing(fenceChar);
      float leading = offset;
      float trailing = spacing;
      if (!isOpen) {
         leading = spacing;
         trailing = offset;
      }

      FloatMatrix matrix = new FloatMatrix();
      matrix.translate(-bounds.getX() + leading, -bounds.getY() + shift, 1);
      glyph.applyTransform(matrix);
      // The baseline is the glyph's vertical middle, lowered by the same shift the glyph was moved
      // down by.
      fenceBox.setBaseline(bounds.getHeight() / 2.0F + shift);
      float glyphWidth = bounds.getWidth();
      Rectangle boxBounds = new Rectangle(0.0F, 0.0F, glyphWidth + trailing + leading, bounds.getHeight());
      fenceBox.setBounds(boxBounds);
      fenceBox.getBoxes().add(glyph);
      // Clears the laid-out flag because the box's bounds and contents were just replaced.
      fenceBox.laidOut = false;
   }

   /**
    * Scales the glyph vertically so its height equals the body extent minus four shifts. Example:
    * font size 10 gives a shift of 0.4, so an extent of 50 and a glyph 22 high give a factor of
    * 48.4 / 22 = 2.2.
    */
   private void stretchFence(PathElement glyph) {
      Rectangle bounds = this.getOwner().getTransforms().measureBounds(glyph);
      FloatMatrix matrix = new FloatMatrix();
      float shift = this.getFontMetrics().getSize() * 0.04F;
      matrix.scale(1.0F, (this.getWidth3() - shift * 4.0F) / bounds.getHeight(), 1);
      glyph.applyTransform(matrix);
   }

   /**
    * 123 and 125 are the character codes of '{' and '}'; callers pass the fence char widened to
    * int.
    */
   private static boolean isBrace(int c) {
      return c == 123 || c == 125;
   }

   /**
    * 40 and 41 are the character codes of '(' and ')'.
    */
   private static boolean isParen(int c) {
      return c == 40 || c == 41;
   }

   /**
    * Gap on the body side of a fence, as a fraction of the font size: 0.014 for braces and 0.007
    * for everything else. Example: at size 20 a brace gets 0.28.
    */
   private float getSpacing(int c) {
      float spacing;
      if (isBrace(c)) {
         spacing = 0.014F;
      } else {
         spacing = 0.007F;
      }

      spacing *= this.getFontMetrics().getSize();
      return spacing;
   }

   /**
    * Gap on the outer side of a fence, as a fraction of the font size: 0.025 for braces, 0.045 for
    * parentheses and 0.055 for every other character. Example: at size 20 a parenthesis gets 0.9.
    */
   private float getOffset(int c) {
      float offset;
      if (isBrace(c)) {
         offset = 0.025F;
      } else if (isParen(c)) {
         offset = 0.045F;
      } else {
         offset = 0.055F;
      }

      offset *= this.getFontMetrics().getSize();
      return offset;
   }

   /**
    * Builds one fence as a sized glyph when possible. The fence character must be one of
    * bracketChars, and its variant table must hold an entry for the chosen grow level. Level 0, a
    * missing entry, or a non-bracket character all fall back to the plain character.
    */
   private void addFence(boolean isOpen) {
      char sideChar = this.getSideChar(isOpen);
      LayoutNode2 sideBox = this.getSideBox(isOpen);
      if (!GlyphTables.containsChar(bracketChars, sideChar)) {
         this.addPlainChar(isOpen);
      } else {
         int growLevel = this.chooseGrowLevel();
         IntIntHashMap mapping = GlyphTables.bracketMap(sideChar);
         int variant = mapping.get(growLevel);
         if (!IntIntHashMap.isMissing(variant) && growLevel != 0) {
            PathElement glyph = this.createGlyph(variant, this.getFontMetrics().getSize());
            this.drawFence(glyph, isOpen, sideChar, sideBox);
         } else {
            this.addPlainChar(isOpen);
         }
      }
   }

   /**
    * The opening side uses openBox and the closing side uses closeBox.
    */
   private LayoutNode2 getSideBox(boolean isOpen) {
      LayoutNode2 sideBox = this.closeBox;
      if (isOpen) {
         sideBox = this.openBox;
      }

      return sideBox;
   }

   /**
    * The opening side takes the options' suffix char and the closing side takes its prefix char;
    * addFence and addPlainChar both read the fence characters through this mapping.
    */
   private char getSideChar(boolean isOpen) {
      char sideChar;
      if (isOpen) {
         sideChar = this.metrics2.getSuffixChar();
      } else {
         sideChar = this.metrics2.getPrefixChar();
      }

      return sideChar;
   }

   /**
    * Adds the fence character to its side box as a text element and lays the box out once. The box
    * is stretched to the body extent only when the body height differs from the base size and the
    * options' hidden flag is set; otherwise it keeps its natural size.
    */
   private void addPlainChar(boolean isOpen) {
      char sideChar = this.getSideChar(isOpen);
      LayoutNode2 sideBox = this.getSideBox(isOpen);
      RunSource fontContext = this.getLayoutFont();
      TextElement2 element = new TextElement2(this.getOwner(), Character.toString(sideChar), fontContext);
      sideBox.addChild(element);
      sideBox.layoutOnce();
      if (!MathUtil.approxEquals(this.body.getBoundsRect().getHeight(), this.getFontMetrics().getBaseSize()) && this.metrics2.isHidden()) {
         scaleDelimiter(this.getWidth3(), sideBox);
      }

   }

   private float getWidth3() {
      if (Float.isNaN(this.cachedWidth)) {
         this.cachedWidth = this.measureBodyWidth();
      }

      return this.cachedWidth;
   }

   /**
    * Picks a glyph size from 0 to 7 by comparing the body extent with multiples of the base size,
    * checking the largest first. A body shorter than the base size always yields 0, which addFence
    * draws as plain text. Level 4 needs more than 2.07 base sizes, or more than 2.05 when the
    * suffix char is a parenthesis. Example: with base size 10, an extent of 27 passes the 2.6
    * check (26) but not the 2.9 check (29), so the level is 5.
    */
   private int chooseGrowLevel() {
      if (this.body.getBoundsRect().getHeight() < this.getFontMetrics().getBaseSize()) {
         return 0;
      } else {
         float threshold = 2.07F;
         if (isParen(this.metrics2.getSuffixChar())) {
            threshold = 2.05F;
         }

         int level = 0;
         if (this.getWidth3() > this.getFontMetrics().getBaseSize() * 3.5F) {
            level = 7;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize() * 2.9F) {
            level = 6;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize() * 2.6F) {
            level = 5;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize() * threshold) {
            level = 4;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize() * 1.88F) {
            level = 3;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize() * 1.25F) {
            level = 2;
         } else if (this.getWidth3() > this.getFontMetrics().getBaseSize()) {
            level = 1;
         }

         return level;
      }
   }

   /**
    * Plain characters are used unless the named math font is available. When it is, sized glyphs
    * are used only if the body is not space-only and the hidden flag is set. Both fences are built
    * the same way, so they always match.
    */
   private void layoutFences() {
      boolean plainChars = true;
      if (this.getFontProvider().getFont("Cambria Math", 0) != null) {
         plainChars = this.isSpaceOnly() || !this.metrics2.isHidden();
      }

      if (plainChars) {
         this.addPlainChar(true);
         this.addPlainChar(false);
      } else {
         this.addFence(true);
         this.addFence(false);
      }

   }

   @Override
   protected final void layoutChildren() {
      super.layoutChildren();
      LayoutNode2 parent = this.getParent();
      if (parent.getNode().getKind() == 0) {
         TreeLayout.layoutParent(this);
      }

   }

   @Override
   final void updateChildren() {
      // Separators are rescaled only when the body has children. Reading the extent here also
      // triggers the one-time measurement.
      if (this.body.getChildren().size() > 0) {
         Iterator iterator = this.pendingFences.iterator();

         while(iterator.hasNext()) {
            TextElement2 fence = (TextElement2)iterator.next();
            scaleDelimiter(this.getWidth3(), fence);
         }
      }

      // The body is laid out before layoutFences because the grow-level and scaling tests read the
      // body's bounds.
      this.body.layoutOnce();
      this.layoutFences();
      super.updateChildren();
   }

   /**
    * Routes every added child into the body. From the second child on, a separator made from the
    * options' highlight char is inserted first and recorded in pendingFences. Example: adding a, b
    * and c gives a body of a, sep, b, sep, c with two pending separators.
    */
   @Override
   final void addChild(LayoutNode2 child) {
      if (this.body.getChildren().size() > 0) {
         RunSource fontContext = this.getLayoutFont();
         TextElement2 separator = new TextElement2(this.getOwner(), Character.toString(this.metrics2.getHighlightChar()), fontContext);
         Lists.addAndGetIndex(this.pendingFences, separator);
         this.body.addChild(separator);
      }

      this.body.addChild(child);
   }
}
