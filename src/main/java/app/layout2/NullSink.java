package app.layout2;

import app.core.DrawCommand2;
import app.core.Position;
import app.core.NamedValue3;
import app.core.TextObject;

/**
 * Implements ElementVisitor3 as a sink that ignores every event: each visit, end, page and
 * lifecycle callback returns without doing anything. Methods that must return something give a new
 * DefaultFactory or that factory's document, null for the state, and false for isDone. A driver
 * that checks isDone is therefore never told to stop early.
 */
final class NullSink implements ElementVisitor3 {
   @Override
   public final void flush() {
   }

   @Override
   public final void onTimestamp(long timestamp, Painter painter) {
   }

   @Override
   public final void begin() {
   }

   @Override
   public final void visitText(TextRunBase text) {
   }

   @Override
   public final StoryProvider createBox(ShapeRenderer8 renderer) {
      // A new factory is made on each call, so callers of createBox and getBox never share a box.
      return new DefaultFactory();
   }

   @Override
   public final void visitImage(NamedValue3 image) {
   }

   @Override
   public final void visitLine(TableCellBox cell) {
   }

   @Override
   public final void visitGroup(LeaveEvent event) {
   }

   @Override
   public final void endLine(TableCellBox cell) {
   }

   @Override
   public final void visitFloat(SkipEvent event) {
   }

   @Override
   public final void end() {
   }

   @Override
   public final void endFloat(SkipEvent event) {
   }

   @Override
   public final void visitTable(EmitEvent event) {
   }

   @Override
   public final void endGroup(LeaveEvent event) {
   }

   @Override
   public final void endPage() {
   }

   @Override
   public final boolean isDone() {
      // Always false, so a loop that runs until isDone never ends because of this sink.
      return false;
   }

   @Override
   public final void visitLink(DetailEvent event) {
   }

   @Override
   public final DrawCommand2 getResult() {
      // Built from a new factory on each call, the same way getOutput builds its result.
      return (new DefaultFactory()).getDocument();
   }

   @Override
   public final void endLink(DetailEvent event) {
   }

   @Override
   public final Position getState() {
      // Callers get null here and must handle the absence of a state.
      return null;
   }

   @Override
   public final DrawCommand2 getOutput() {
      return (new DefaultFactory()).getDocument();
   }

   @Override
   public final void reset() {
   }

   @Override
   public final void startPage() {
   }

   @Override
   public final StoryProvider getBox() {
      return new DefaultFactory();
   }

   @Override
   public final void setStyle(TextObject text) {
   }

   @Override
   public final void visitMarker(BoundedShape shape) {
   }

   @Override
   public final void finish() {
   }

   @Override
   public final void close() {
   }
}
