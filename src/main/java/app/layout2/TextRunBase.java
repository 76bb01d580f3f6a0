package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.FontLayout;
import app.core.PointPacker;
import app.core.Rectangle;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;

class TextRunBase extends DetailEvent {
   protected boolean lengthCached;
   protected long cachedValue = 0L;
   private CharacterProperties cachedFont;
   private String primaryName;
   private String secondaryName;
   private String altText;
   protected String text;

   TextRunBase(LayoutEntity node) {
      this(node, null);
   }

   TextRunBase(LayoutEntity node, String text) {
      super(node);
      String normalized = normalizeText(text);
      this.text = normalized;
      if (normalized != null) {
         StringUtils2.equalsNullSafe(normalized, StringUtils3.reverse(normalized));
      }

      this.loadFieldInfo();
   }

   private float getWidthInches() {
      return (float)this.getTarget().getCachedWidth() / 1000.0F;
   }

   private float getHeightInches() {
      return (float)this.getTarget().getHeight() / 1000.0F;
   }

   private void loadFieldInfo() {
      this.primaryName = null;
      this.secondaryName = null;
      Labeled metaInfo = this.getTarget().findOwnerFloat(false, 88, 3, 72, 37);
      if (metaInfo == null) {
         metaInfo = Casts.tryCast(this.getTarget(), Labeled.class);
      }

      if (metaInfo != null) {
         if (StringUtils3.isNotEmpty(metaInfo.getType())) {
            this.primaryName = metaInfo.getType();
         }

         if (StringUtils3.isNotEmpty(metaInfo.getLabel())) {
            this.secondaryName = metaInfo.getLabel();
         }

         if (StringUtils3.isNotEmpty(metaInfo.getValue())) {
            this.altText = metaInfo.getValue();
         }

         if (this.primaryName == null) {
            this.secondaryName = null;
         }
      }
   }

   private boolean isPlainFrame() {
      return this.getTarget().isFramed()
         && this.getTarget().getAnchor() != null
         && this.getTarget().getFrameInfo() != null
         && this.getTarget().getFrameInfo().getProperties() instanceof StyleData
         && ((StyleData) this.getTarget().getFrameInfo().getProperties()).isPlain();
   }

   private boolean isLastInParagraph() {
      boolean endOfRun = this.getTarget().getEndIndex() == ((LayoutRun)this.getTarget().getParent()).getLastRunIndex();
      return this.getTarget().isLaidOut() && !((LayoutRun)this.getTarget().getParent()).isRightToLeft() ? endOfRun : false;
   }

   private boolean isAfterLimit() {
      return this.getTarget().isLaidOut() ? this.getTarget().getOuterStart() > ((LayoutRun)this.getTarget().getParent()).getRightLimit() : false;
   }

   private CharacterProperties resolveFont() {
      byte alignment = 2;
      if (this.getTarget().isLaidOut()) {
         if (((LayoutRun)this.getTarget().getParent()).isRightToLeft()) {
            if (((LayoutRun)this.getTarget().getParent()).isJustified()) {
               alignment = 1;
            }
         } else {
            alignment = 0;
         }
      }

      return this.getTarget().getListLabel() != null && !this.getTarget().getListLabel().isEmpty()
         ? this.getTarget().getCharacterFormat().resolveForLabel(this.getTarget().getListLabel().getKey(), alignment)
         : this.getTarget().getCharacterFormat().resolveDefault(alignment);
   }

   private static String normalizeText(String text) {
      if (text == null) {
         return null;
      } else {
         text = StringUtils2.replaceChar(text, '\u0000', ' ');
         text = StringUtils2.replaceChar(text, '\u0007', ' ');
         text = StringUtils2.replaceChar(text, '\u00a0', ' ');
         return text;
      }
   }

   boolean needsSpacing() {
      if (this.getTarget().getCharacterFormat().getSpacingMode() != 0 && !this.isLastInParagraph() && !this.isAfterLimit()) {
         return this.getTarget().getCharacterFormat().getSpacingMode() != 2
            ? true
            : this.getTarget().getTagCode() != 10754
               && this.getTarget().getTagCode() != 12803
               && this.getTarget().getTagCode() != 9747
               && this.getTarget().getTagCode() != 10770
               && this.getTarget().getTagCode() != 10782;
      } else {
         return false;
      }
   }

   final boolean hasContent(boolean includeLeader) {
      ListLevelParagraph header = includeLeader ? Casts.tryCast(this.getTarget(), ListLevelParagraph.class) : null;
      boolean hasLeader = includeLeader && header != null && header.usesDocumentMetrics();
      boolean hasIndent = !this.isPlainFrame() && this.getTarget().getLineOffset() != 0;
      boolean hasText = this.getNormalizedText().length() > 1 && (hasIndent || hasLeader);
      return hasText || this.isSymbolic();
   }

   final ArrayList<TextRunBase> getChildren() {
      FrameListBuilder builder = new FrameListBuilder(this);
      return builder.buildFrames();
   }

   boolean isVisible() {
      return true;
   }

   boolean isSelectable() {
      return true;
   }

   final boolean isSymbolFont() {
      return this.getTarget().getFontAlign() == 5121;
   }

   final double getScaledWidth() {
      return (double)((float)this.getTarget().getLineOffset() / 1000.0F);
   }

   boolean isEmptyRun() {
      if (this.getTarget().getCharacterFormat().getWidthMode() == 0) {
         return false;
      } else if (this.getExtent() == 0.0F) {
         return false;
      } else if (this.isLastInParagraph()) {
         return false;
      } else {
         return !this.isAfterLimit();
      }
   }

   final float getRemainingWidth() {
      if (this.isAfterLimit()) {
         return 0.0F;
      } else {
         return this.isSplit()
            ? (((LayoutRun)this.getTarget().getParent()).getRightLimit() - this.getTarget().getOuterStart()) / 1000.0F
            : this.getExtent();
      }
   }

   final boolean isSplit() {
      return this.getTarget().isLaidOut()
         && this.getTarget().getOuterStart() <= ((LayoutRun)this.getTarget().getParent()).getRightLimit()
         && this.getTarget().getOuterStart() + this.getTarget().getCachedWidth() > ((LayoutRun)this.getTarget().getParent()).getRightLimit();
   }

   final float getLayoutHeightInches() {
      return (float)this.getTarget().getLayoutHeight() / 1000.0F;
   }

   final float getExtent() {
      return (float)this.getTarget().getCachedWidth() / 1000.0F;
   }

   final FontLayout getCharFormat() {
      return this.getTarget().getCharacterFormat().getLayout();
   }

   final String getName() {
      return this.primaryName;
   }

   boolean supportsFeature() {
      return false;
   }

   final Rectangle toTextRange() {
      return new Rectangle(this.getOffset(), (float)this.getTarget().getY() / 1000.0F, this.getWidthInches(), this.getHeightInches());
   }

   Rectangle createRange() {
      return CoordinateCodec.toRectangle(this.getTarget().getBoxBounds());
   }

   /** Same as {@link #needsSpacing()}: the run draws the lines its spacing mode asks for. */
   final boolean isSpacingNeeded() {
      return this.needsSpacing();
   }

   /** Same as {@link #toTextRange()}: the rectangle the run fills. */
   final Rectangle getShapeRect() {
      return this.toTextRange();
   }

   /** Same as {@link #supportsFeature()}: the run has an outline shape of its own. */
   final boolean hasCustomShape() {
      return this.supportsFeature();
   }

   /** Same as {@link #createRange()}: the run's own outline rectangle (its box bounds). */
   final Rectangle getCustomShapeRect() {
      return this.createRange();
   }

   final String getSecondaryName() {
      return this.secondaryName;
   }

   @Override
   final float getAscent() {
      return this.node == null ? 0.0F : super.getAscent();
   }

   @Override
   final float getDescent() {
      return this.node == null ? 0.0F : super.getDescent();
   }

   @Override
   final void setPosition(long value) {
      this.cachedValue = value;
      this.lengthCached = true;
   }

   @Override
   long getCachedValue() {
      if (!this.lengthCached) {
         this.cachedValue = CoordinateCodec.encode(PointPacker.pack(this.getTarget().getOuterStart(), this.getTarget().getBaselineOffset()));
         this.lengthCached = true;
      }

      return this.cachedValue;
   }

   final CharacterProperties getFontInfo() {
      if (this.cachedFont == null) {
         this.cachedFont = this.resolveFont();
      }

      return this.cachedFont;
   }

   final String getAltText() {
      return this.altText;
   }

   final String getNormalizedText() {
      if (this.text == null) {
         this.text = normalizeText(this.getTarget().getText());
      }

      return this.text;
   }

   final Span getTarget() {
      return Casts.tryCast(this.node, Span.class);
   }

   final boolean isSymbolic() {
      return this.getTarget().getCharacterFormat().isSymbolic();
   }
}
