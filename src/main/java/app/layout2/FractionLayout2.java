/*
 * Lays out a stacked math element in two boxes. The numerator box holds only a combining-mark bar,
 * and the denominator box receives every child added from outside. updateChildren lays out the
 * denominator first, then chooses this container's spacing by comparing the first child's tallest
 * item with the font height. It then sizes the bar from the denominator's right edge and lays out
 * the numerator. The baseline is set from the numerator's bottom, the spacing and the denominator
 * baseline before the superclass finishes.
 */
package app.layout2;

import app.core.Casts;
import app.core.FontLayout;
import app.core.MathUtil;

final class FractionLayout2 extends ColumnContainer {

   /**
    * Node for bar display.
    */
   private CombiningMark2 barBox;

   /**
    * Box that holds the bar.
    */
   private LayoutNode2 numeratorBox;

   /**
    * Receives the added child nodes.
    */
   private LayoutNode2 denominatorBox;

   /**
    * Constructs a new <code>FractionLayout2</code>.
    */
   FractionLayout2(ContextHolder builder,
      MathElement node) {
      super(builder, node);
      this.numeratorBox = new LayoutNode2(builder, node);
      // super.addChild is used so that the two boxes become direct children here; the overridden
      // addChild would put them into the denominator.
      super.addChild(this.numeratorBox);

      this.denominatorBox = new LayoutNode2(builder, node);
      super.addChild(this.denominatorBox);

      CombiningMark style = (CombiningMark) node
      .getMathProperties();
      this.barBox = new CombiningMark2(builder,
         style.getAccent(), node.getRunProperties());
      this.numeratorBox.addChild(this.barBox);
   }

   private static float widthOf(LayoutNode2 item) {
      TextElement2 line = Casts.cast(item, TextElement2.class);
      // For a TextElement2 the value is its line height; for any other node it is the bottom of
      // its bounds.
      return line == null ? item.getBoundsRect().getBottom()
         : line.getLineHeight();
   }

   private float maxNumeratorWidth() {
      float value = 0;
      // Only the children of the denominator's first child are scanned. The denominator needs at
      // least one child before updateChildren runs, or get(0) throws.
      for (LayoutNode2 child : denominatorBox.getChildren()
         .get(0).getChildren()) {
         value = Math.max(value, widthOf(child));
      }
      return value;
   }

   private void adjustBarOffset() {
      float width = this.maxNumeratorWidth();
      LayoutNode2 denom = denominatorBox;
      // The loop descends through first children until it reaches a node of kind 8 or a leaf. If
      // that node has children, it then steps one level further.
      while (denom.getChildren().size() > 0
         && denom.getNode().getKind()
            != 8) {
         denom = denom.getChildren().get(0);
      }
      if (denom.getChildren().size() > 0) {
         denom = denom.getChildren().get(0);
      }

      FontLayout font = denom.getFontMetrics();
      // With full height 20, a value above 16 gives spacing 4. A value near 11 that is also below
      // 13 gives -2, and any other value below 11 gives -4. Values from 11 to 16 that do not match
      // leave the spacing unchanged.
      if (width > font.getFullHeight() * 0.8f) {
         this.setSpacing(font.getFullHeight() * 0.2f);
      } else if (MathUtil.approxEquals(width,
         font.getFullHeight() * 0.55)
         && width < font.getFullHeight() * 0.65) {
         this.setSpacing(-font.getFullHeight() * 0.1f);
      } else if (width < font.getFullHeight() * 0.55) {
         this.setSpacing(-font.getFullHeight() * 0.2f);
      }
   }

   @Override final void updateChildren() {
      this.denominatorBox.prepareLayout();
      this.adjustBarOffset();
      // For text longer than one character the bar spans the denominator's full right edge;
      // otherwise it spans 85 percent of it. For example, an edge of 40 gives 34.
      float barWidth = getNode().getText().length() > 1
         ? this.denominatorBox.getBoundsRect().getRight()
         : this.denominatorBox.getBoundsRect().getRight() * 0.85f;

      this.barBox.setWidth(barWidth);

      this.numeratorBox.prepareLayout();

      // This runs after both boxes are laid out and after adjustBarOffset, so the numerator's
      // bottom and the spacing are final.
      setBaseline(numeratorBox.getBoundsRect().getBottom()
         + this.getSpacing() + denominatorBox.getBaseline());
      super.updateChildren();
   }

   @Override final void addChild(LayoutNode2 item) {
      this.denominatorBox.addChild(item);
   }

}
