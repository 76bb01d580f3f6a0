/*
 * Holds the current drawing state (path, line, clip, text and color objects) on top of a
 * ListHolder item list, and makes independent snapshots of it with copy. Path and clip states are
 * created on first request. Line, text and color stay null until they are set. copy first clones
 * the fields, then replaces each non-null state object and the item list with its own copy, so
 * later changes to a snapshot do not reach the original.
 */
package app.layout2;

final class GraphicsState extends ListHolder implements Cloneable {
   private SectionState2 pathState;
   private NamedValue lineState;
   private FormatState2 clipState;
   private Predicate textState;
   private TextRun8 colorState;

   private Object cloneObject() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private boolean hasTextState() {
      return this.textState != null;
   }

   final TextRun8 getColorState() {
      return this.colorState;
   }

   final boolean isUnderlined() {
      // True when the text state reports its first or second value. With no text state there is no
      // underline.
      return this.hasTextState() && (this.textState.hasSecondValue() || this.textState.hasFirstValue());
   }

   final boolean isStruckThrough() {
      // Uses the same test as isUnderlined, but on the text state's third and fourth values.
      return this.hasTextState() && (this.textState.hasThirdValue() || this.textState.hasFourthValue());
   }

   final Predicate getTextState() {
      return this.textState;
   }

   final SectionState2 getPathState() {
      if (this.pathState == null) {
         this.pathState = new SectionState2();
      }

      return this.pathState;
   }

   final NamedValue getLineState() {
      return this.lineState;
   }

   final FormatState2 getClipState() {
      if (this.clipState == null) {
         this.clipState = new FormatState2();
      }

      return this.clipState;
   }

   final void setColorState(TextRun8 colorState) {
      this.colorState = colorState;
   }

   final void setLineState(NamedValue lineState) {
      this.lineState = lineState;
   }

   final void setTextState(Predicate textState) {
      this.textState = textState;
   }

   final GraphicsState copy() {
      // After the field-by-field clone, the copy still shares every state object with this
      // instance; the steps below swap in copies.
      GraphicsState copy = (GraphicsState)this.cloneObject();
      if (this.textState != null) {
         copy.textState = this.textState.duplicate();
      }

      if (this.lineState != null) {
         copy.lineState = this.lineState.copy();
      }

      if (this.clipState != null) {
         copy.clipState = this.clipState.copy();
      }

      if (this.colorState != null) {
         copy.colorState = this.colorState.deepCopy();
      }

      if (this.pathState != null) {
         copy.pathState = this.pathState.copy();
      }

      // The item list is copied as well, so adding or removing items on the snapshot does not
      // affect this instance.
      copy.setItems(this.copyOfItems());
      return copy;
   }
}
