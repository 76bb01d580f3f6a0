/*
 * Lays out a math construct from a left track, a right track and a column group holding a top and
 * a bottom node. Children of kind 24 go to the top node, kind 25 to the bottom node, and all
 * others to the left track. updateChildren lays out the top, bottom and left parts and scales the
 * top and bottom when right-aligned. Which of top and bottom is empty then chooses how the group's
 * spacing and baseline are set. Most offsets are fractions of the document size or of font
 * metrics.
 */
package app.layout2;

import app.core.MathUtil;

final class TrackLayout extends LayoutNode2 {
   private LayoutNode2 leftTrack;
   private LayoutNode2 rightTrack;
   private ColumnContainer trackGroup;
   private LayoutNode2 topNode;
   private LayoutNode2 bottomNode;
   private float scaleX;
   private float scaleY;

   TrackLayout(ContextHolder context, MathElement element) {
      // Kind 26 puts the track group before the two tracks in child order; any other kind puts it
      // last.
      this(context, element, element.getMathProperties().getKind() == 26);
   }

   private TrackLayout(ContextHolder context, MathElement element, boolean groupFirst) {
      super(context, element);
      this.leftTrack = new LayoutNode2(context, element);
      this.rightTrack = new LayoutNode2(context, element);
      this.trackGroup = new ColumnContainer(context, element);
      this.topNode = new LayoutNode2(context, element);
      this.bottomNode = new LayoutNode2(context, element);
      // The group holds the bottom node first, then the top node.
      this.trackGroup.addSized(this.bottomNode, 2);
      this.trackGroup.addSized(this.topNode, 2);
      // Both scales shrink the top and bottom nodes when right-aligned; scaleX also drives
      // getHalfHeight and getHalfWidth.
      this.scaleX = TreeLayout.arcOffsetB(this.getFontMetrics());
      this.scaleY = TreeLayout.arcOffsetA(this.getFontMetrics());
      if (groupFirst) {
         super.addChild(this.trackGroup);
      }

      super.addChild(this.leftTrack);
      super.addChild(this.rightTrack);
      if (!groupFirst) {
         super.addChild(this.trackGroup);
      }

   }

   private void layoutInnerTracks() {
      float groupY;
      // This branch is taken when the top node's baseline exceeds both half the ascent and the
      // left track's baseline.
      if (this.topNode.getBaseline() > Math.max(this.getFontMetrics().getAscent() / 2.0F, this.leftTrack.getBaseline())) {
         this.setGroupX(this.getDocumentSize() * 0.11F);
         groupY = this.bottomNode.getHeight();
      } else {
         float bottomOffset = this.computeNodeOffset(this.bottomNode);
         float topOffset = this.computeNodeOffset(this.topNode);
         groupY = this.bottomNode.getBaseline() + this.getHalfHeight() / 2.0F - bottomOffset;
         float topExtent = this.topNode.getBaseline() + this.getHalfWidth() / 2.0F;
         this.setGroupX(this.isCompact() ? this.getFontMetrics().getAscent() / 2.0F + this.getFontMetrics().getDescent() - topExtent : topOffset + (this.leftTrack.getHeight() - this.bottomNode.getHeight() + groupY - topExtent + this.getHalfWidth() / 4.0F));
         // Spacing becomes the larger of the group's current spacing and 6.55% of the document
         // size; e.g. size 20 gives at least 1.31.
         this.setGroupX(Math.max(this.trackGroup.getSpacing(), this.getDocumentSize() * 0.0655F));
         // In the normal case the baseline is offset by the left track's baseline; compact cases
         // use the bottom node's height instead.
         if (!this.isCompact()) {
            groupY += this.leftTrack.getBaseline();
         } else {
            groupY = this.bottomNode.getHeight();
         }
      }

      this.setGroupY(groupY);
   }

   private void setGroupX(float offset) {
      this.trackGroup.setSpacing(offset);
   }

   private void setGroupY(float offset) {
      this.trackGroup.setBaseline(offset);
   }

   private boolean isRightAligned() {
      // Non-inline nodes test four boundary kinds, inline nodes only 24 and 25.
      return !this.getNode().isInline() ? this.isAtBoundary(12, 11, 24, 25) : this.isAtBoundary(24, 25);
   }

   private float computeNodeOffset(LayoutNode2 node) {
      float factor = 0.0F;
      // e.g. with halfWidth 8, baselines strictly between 2 and 8 give 3% of the document size;
      // any other baseline gives 0.
      if (node.getBaseline() < this.getHalfWidth() && node.getBaseline() > this.getHalfWidth() / 4.0F) {
         factor = 0.03F;
      }

      return this.getDocumentSize() * factor;
   }

   private float getHalfHeight() {
      return this.getFontMetrics().getDescent() * this.scaleX;
   }

   private float getHalfWidth() {
      return this.getFontMetrics().getAscent() * this.scaleX;
   }

   /**
    * Compact means the left track is shorter than one line height of this node's font.
    */
   private boolean isCompact() {
      return this.leftTrack.getHeight() < this.getFontMetrics().getLineHeight();
   }

   private float getSpacing() {
      return this.getDocumentSize() * 0.075F;
   }

   private void layoutBottomNode() {
      float threshold = this.bottomNode.getFontMetrics().getLineHeight() * this.scaleX;
      // This case covers a bottom node taller than its scaled line height whose depth below the
      // baseline exceeds the left track's depth.
      if (this.bottomNode.getHeight() > threshold && this.bottomNode.getHeight() - this.bottomNode.getBaseline() > this.leftTrack.getHeight() - this.leftTrack.getBaseline()) {
         float shift = this.getDocumentSize() * 0.138F;
         this.setGroupY(this.bottomNode.getHeight() - shift);
      } else if (this.isRightAligned()) {
         float shift = (this.hasNodeOfType(11) ? 0.045F : 0.0F) * this.getDocumentSize();
         shift += this.computeNodeOffset(this.bottomNode);
         float lift = this.isCompact() ? this.getHalfWidth() / 2.0F : this.leftTrack.getBaseline() + this.getHalfHeight() / 2.0F;
         this.setGroupY(this.bottomNode.getBaseline() - shift + lift);
      } else {
         this.setGroupY(this.bottomNode.getBaseline() + this.getHalfWidth() / 2.0F + this.getHalfHeight());
      }

   }

   private void layoutTopNode() {
      this.setGroupY(this.leftTrack.getBaseline());
      float topExtent = this.topNode.getBaseline();
      float limit = Math.max(this.getFontMetrics().getAscent() / 2.0F, this.leftTrack.getBaseline());
      if (topExtent > limit) {
         this.setGroupY(0.0F);
      } else if (this.isRightAligned()) {
         float correction = 0.0F;
         // The correction applies only to top baselines in (0.5, 0.875] times halfWidth, and it is
         // larger for compact tracks.
         if (this.topNode.getBaseline() > 0.5F * this.getHalfWidth() && MathUtil.isAtMost(this.topNode.getBaseline(), 0.875F * this.getHalfWidth())) {
            correction = this.isCompact() ? this.getHalfHeight() / 2.0F : this.getHalfHeight() / 4.0F;
         }

         topExtent = this.topNode.getBaseline() + this.getHalfWidth() / 2.0F + this.getHalfHeight() / 2.0F - correction - this.getFontMetrics().getDescent();
         this.trackGroup.setSpacing(this.isCompact() ? this.leftTrack.getBaseline() + this.getFontMetrics().getAscent() / 2.0F - topExtent + this.getHalfHeight() / 4.0F : this.leftTrack.getHeight() - topExtent);
      } else {
         this.trackGroup.setSpacing(this.leftTrack.getHeight() / 2.0F);
      }

   }

   @Override
   final boolean canGrow() {
      return true;
   }

   @Override
   protected final void layoutChildren() {
      super.layoutChildren();
      // Every child is shifted by 1% of the document size on the first axis.
      TreeLayout.shiftBy(this, this.getDocumentSize() * 0.01F, 0.0F);
      // Under a kind-0 parent the construct is moved by getSpacing (7.5% of the document size),
      // and its baseline grows by the same amount.
      if (this.getParent().getNode().getKind() == 0) {
         TreeLayout.translateBack(this, 0.0F, this.getSpacing());
         this.setBaseline(this.getBaseline() + this.getSpacing());
      }

   }

   @Override
   final void updateChildren() {
      this.topNode.layoutOnce();
      this.bottomNode.layoutOnce();
      if (this.getParent().getNode().getKind() == 0) {
         // Under a kind-0 parent both spacer dimensions are reduced by getSpacing, the same amount
         // layoutChildren later adds back.
         this.addSpacer(this.rightTrack, this.getFontMetrics().getLineHeight() - this.getSpacing(), this.getFontMetrics().getAscent() / 2.0F + this.getFontMetrics().getAxisHeight() - this.getSpacing());
      }

      this.leftTrack.layoutOnce();
      // The top and bottom nodes are scaled before their heights are tested, so the emptiness
      // checks see the scaled sizes.
      if (this.isRightAligned()) {
         this.topNode.scale(this.scaleY, this.scaleX);
         this.bottomNode.scale(this.scaleY, this.scaleX);
      }

      // Only bottom present leads to layoutBottomNode, only top present to layoutTopNode, and both
      // or neither to layoutInnerTracks.
      boolean bottomEmpty = MathUtil.isZero(this.bottomNode.getHeight());
      boolean topEmpty = MathUtil.isZero(this.topNode.getHeight());
      if (topEmpty && !bottomEmpty) {
         this.layoutBottomNode();
      } else if (bottomEmpty && !topEmpty) {
         this.layoutTopNode();
      } else {
         this.layoutInnerTracks();
      }

      // The group is laid out only after its spacing and baseline are set.
      this.trackGroup.layoutOnce();
      super.updateChildren();
   }

   // Kind 24 goes to the top node, kind 25 to the bottom node, anything else to the left track.
   @Override
   final void addChild(LayoutNode2 child) {
      LayoutNode2 target = null;
      switch(child.getNode().getMathProperties().getKind()) {
      case 24:
         target = this.topNode;
         break;
      case 25:
         target = this.bottomNode;
         break;
      default:
         target = this.leftTrack;
      }

      // Children nest inside the tracks; only the constructor's super.addChild calls add direct
      // children to this node.
      target.addChild(child);
   }
}
