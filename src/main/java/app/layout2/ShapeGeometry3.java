/*
 * Lays out a titled element for rendering. The constructor fits the seed bounds around the title
 * content, creates an empty geometry, and binds the shape only when the node is visible.
 * computeMetrics runs on the first call to getMinWidth or getMinHeight and fills both values. It
 * lays the shape out through BoxLayout and appends that layout's transform to the geometry.
 * layoutShape installs a fresh matrix and then either clamps the title frame into the available
 * area or delegates to the subclass's layoutChildren. Finally it adds the geometry to the
 * context's current node if the geometry holds anything.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.FloatPacker;
import app.core.Options;
import app.core.Rectangle;

abstract class ShapeGeometry3 {
   /**
    * NaN marks "not yet computed". computeMetrics sets both cached values together, so it runs
    * once whichever getter is called first.
    */
   private float cachedMinWidth = Float.NaN;
   private float cachedMinHeight = Float.NaN;
   private Rectangle layoutBox;
   private Options geometry;
   private RenderContext context;
   Titled node;
   TextRun8 shape;

   protected ShapeGeometry3(Titled node, RenderContext context, Rectangle seedBounds) {
      this.context = context;
      this.node = node;
      this.layoutBox = Formats.fitBounds(seedBounds, this.getTitleContent(), this.context);
      this.geometry = new Options();
      // shape stays null for an invisible node, which makes both metrics zero.
      this.loadShape();
   }

   private TextPositions getTitleNode() {
      return this.node.getTitle();
   }

   private void applyLayout(Rectangle seedBounds, Rectangle actualBounds) {
      this.geometry.setCurrent(new FloatMatrix());
      if (this.getTitleContent() != null) {
         this.placeTextFrame();
      } else {
         this.layoutChildren(seedBounds, actualBounds);
      }

   }

   private float getMargin() {
      return this.context.getLayout().spacing;
   }

   private Predicate getTitleContent() {
      return this.getTitleNode() != null ? this.getTitleNode().getLayout() : null;
   }

   /**
    * The display mode comes from node.getIndex(); modes 0 and 1 count as auto.
    */
   private boolean isAutoType() {
      return this.getDisplayMode() == 0 || this.getDisplayMode() == 1;
   }

   /**
    * Returns 0 without a title. If the rich text has items, the cursor settings are merged into
    * the first item's extra props, changing that item, and those props are measured. Otherwise the
    * cursor settings alone are measured.
    */
   private double getFontSize() {
      if (this.getTitleNode() == null) {
         return 0.0D;
      } else {
         StyleProperties titleProperties;
         if (this.getTitleNode().getRichText() != null && this.getTitleNode().getRichText().getItems().size() != 0) {
            this.getTitleNode().getRichText().getItems().get(0).getProperties().getExtraProps().addAll(this.getTitleNode().getTextProperties().getCursorSettings());
            titleProperties = this.getTitleNode().getRichText().getItems().get(0).getProperties().getExtraProps();
         } else {
            titleProperties = this.getTitleNode().getTextProperties().getCursorSettings();
         }

         return this.context.getRawSource().convert(titleProperties).getSize();
      }
   }

   private float computeTextWidth() {
      // The low 32 bits of the dimensions are read as a float, scaled by 0.795 for auto modes or
      // 0.2 otherwise, and two margins are added. Example: 400 in auto mode with spacing 5 gives
      // 318 + 10 = 328.
      float normalWidth = Float.intBitsToFloat((int) this.context.getDimensions()) * (this.isAutoType() ? 0.795F : 0.2F) + this.getMargin() * 2.0F;
      // When Formats.isOversized reports the font size, the high float times 0.82 is used instead.
      float fallbackWidth = FloatPacker.highFloat(this.context.getDimensions()) * 0.82F;
      return Formats.isOversized(this.getFontSize()) ? fallbackWidth : normalWidth;
   }

   private void computeMetrics() {
      float resultWidth;
      float resultHeight;
      if (this.shape == null) {
         resultWidth = 0.0F;
         resultHeight = 0.0F;
      } else {
         StyleProperties shapeProperties = this.createShapeInfo();
         float availableWidth = this.computeTextWidth();
         RenderContext2 titleContext = new RenderContext2(this.getTitleNode().getTextProperties(), this.getTitleNode().getFormat(), shapeProperties, this.context.getLayout().getDocumentStyles().getSecondaryMetrics(), this.context.getLayout().getDataLabelStyle(), availableWidth);
         // The shape is laid out in an empty rectangle with fixed pads of 38100 and 19050.
         BoxLayout layoutFrame = BoxLayout.layoutItem(this.shape, titleContext, this.context, Rectangle.EMPTY, 38100.0F, 38100.0F, 19050.0F, 19050.0F);
         // Appending here means computing the metrics also adds a transform to the geometry.
         this.geometry.append(layoutFrame.getTransform());
         // The low float of the packed size becomes the min height and the high float becomes the
         // min width.
         resultHeight = Float.intBitsToFloat((int) layoutFrame.getBounds().getPackedSize());
         resultWidth = FloatPacker.highFloat(layoutFrame.getBounds().getPackedSize());
      }

      this.cachedMinHeight = resultHeight;
      float titleWidth = resultWidth;
      this.cachedMinWidth = titleWidth;
   }

   private void loadShape() {
      if (this.node.isVisible()) {
         this.shape = this.node.bindTo(this.context);
      }
   }

   private void placeTextFrame() {
      // The frame's X is capped at the low dimension minus the min height, and its Y at the high
      // dimension minus the min width. Example: low 500, min height 120 and box X 450 give X 380.
      float textWidth = Float.intBitsToFloat((int) this.context.getDimensions()) - this.getMinHeight();
      float textHeight = FloatPacker.highFloat(this.context.getDimensions()) - this.getMinWidth();
      float placeX;
      float placeY;
      if (this.layoutBox.getX() > textWidth) {
         placeX = textWidth;
      } else {
         placeX = this.layoutBox.getX();
      }

      if (this.layoutBox.getY() > textHeight) {
         placeY = textHeight;
      } else {
         placeY = this.layoutBox.getY();
      }

      // The translation goes onto the fresh matrix that applyLayout set just before.
      this.geometry.getCurrent().translate(placeX, placeY, 0);
   }

   final float getMinWidth() {
      if (Float.isNaN(this.cachedMinWidth)) {
         this.computeMetrics();
      }

      return this.cachedMinWidth;
   }

   boolean hasTitle() {
      return this.getTitleNode() != null && this.getTitleNode().hasContent();
   }

   final int getDisplayMode() {
      return this.node.getIndex();
   }

   final float getMinHeight() {
      if (Float.isNaN(this.cachedMinHeight)) {
         this.computeMetrics();
      }

      return this.cachedMinHeight;
   }

   /**
    * Creates a matrix if none is set yet; repeated calls add up their offsets.
    */
   final void setPoint(float horizontalOffset, float verticalOffset) {
      if (this.geometry.getCurrent() == null) {
         this.geometry.setCurrent(new FloatMatrix());
      }

      this.geometry.getCurrent().translate(horizontalOffset, verticalOffset, 0);
   }

   final RenderContext getContext() {
      return this.context;
   }

   final void layoutShape(Rectangle seedBounds, Rectangle actualBounds) {
      this.applyLayout(seedBounds, actualBounds);
      // The geometry is attached only when it holds at least one entry.
      if (this.geometry.size() > 0) {
         this.context.currentNode().add(this.geometry);
      }

   }

   abstract void layoutChildren(Rectangle seedBounds, Rectangle actualBounds);

   /**
    * Returns 0 whenever the main document's range set is protected.
    */
   float getPreferredHeight() {
      return this.isLocked() ? 0.0F : this.getMinWidth();
   }

   /**
    * Axis titles and display-units labels take the chart's own text size (DocumentStyles heading
    * style); the chart title (FrameLayoutBox) takes the larger title size.
    */
   StyleProperties createShapeInfo() {
      StyleProperties shapeProperties = new StyleProperties();
      shapeProperties.addAll(this.context.getLayout().getDocumentStyles().getHeadingStyle());
      return shapeProperties;
   }

   final Rectangle getLayoutBox() {
      return this.layoutBox;
   }

   final boolean isLocked() {
      return this.context.getOwner().getDocument().getMainDocument().getRangeSet().isProtected();
   }
}
