/*
 * Handles layout events for one indexed part, and only flush and reset act on them. flush opens a
 * group on the owner's payload around a new Segment, and reset closes it, so flush must come
 * first. Stories it creates share this painter's index and size.
 */
package app.layout2;

import app.core.DrawCommand2;
import app.core.NamedValue3;
import app.core.RectOffset;
import app.core.Segment;

final class DocumentPainter implements PartHandler {
   /**
    * Non-null only between a flush and the next reset.
    */
   private DrawCommand2 currentHandle;
   private StreamSettings owner;
   private int index;
   private int size;
   private RectOffset offset;

   public DocumentPainter(StreamSettings owner, int index, int size, RectOffset offset) {
      this.owner = owner;
      this.index = index;
      this.size = size;
      this.offset = offset;
   }

   /**
    * Built from the constructor's index, offset and size, so every segment from one painter has
    * the same geometry.
    */
   private DrawCommand2 createDrawable() {
      return new Segment(this.index, this.offset, this.size);
   }

   @Override
   public final void start() {
   }

   @Override
   public final void onTextRun(TextRunBase run) {
   }

   @Override
   public final StoryProvider createStory(ShapeRenderer8 renderer) {
      // Bounds come from the renderer and owner, not from the stored offset.
      RectOffset bounds = ShapeRenderFactory.boundsOf(renderer, this.owner);
      return new ElementFactory2(this.index, bounds, this.size);
   }

   @Override
   public final void onNamedValue(NamedValue3 value) {
   }

   @Override
   public final void onCell(TableCellBox cell) {
   }

   @Override
   public final void onLeave(LeaveEvent event) {
   }

   @Override
   public final void onCellEnd(TableCellBox cell) {
   }

   @Override
   public final void onSkip(SkipEvent event) {
   }

   @Override
   public final void finish() {
   }

   @Override
   public final void onSkipEnd(SkipEvent event) {
   }

   @Override
   public final void onEmit(EmitEvent event) {
   }

   @Override
   public final void onLeaveEnd(LeaveEvent event) {
   }

   @Override
   public final StoryProvider createDefault() {
      return new DefaultFactory();
   }

   /**
    * Detaches the payload first, then forgets the handle that flush created.
    */
   @Override
   public final void reset() {
      this.owner.getPayload().endGroup();
      this.currentHandle = null;
   }

   /**
    * Each flush attaches a new segment, so a later reset never reuses an older handle.
    */
   @Override
   public final void flush() {
      this.currentHandle = this.createDrawable();
      this.owner.getPayload().beginGroup(this.currentHandle);
   }
}
