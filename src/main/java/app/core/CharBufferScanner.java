/*
 * Exposes the chars from start up to end of a char array as a seekable source for an XmlNameRules
 * state. A single readChars call hands over everything that remains, so later reads and refills
 * fail.
 */
package app.core;

public final class CharBufferScanner extends AbstractLocatedSource {
   int position2;
   final FontMetrics metrics;

   protected CharBufferScanner(FontInput input, String name, char[] chars, int start, int end, FontMetrics metrics, ParseContext options) {
      super(input, name, metrics.getFamilyName(), options);
      this.chars = chars;
      this.position2 = start;
      this.offset = end;
      this.metrics = metrics;
   }

   @Override
   public final void close() {
      // Once the array is dropped, readChars returns -1 whatever the position.
      this.chars = null;
   }

   @Override
   public final int readChars(XmlNameRules state) {
      char[] chars;
      if ((chars = this.chars) == null) {
         return -1;
      } else {
         int length;
         // Ends are compared as indices: state.length receives the end index, not a count, and
         // position2 jumps to the end, so the next call finds nothing left and returns -1.
         if ((length = this.offset - this.position2) <= 0) {
            return -1;
         } else {
            state.buffer = chars;
            state.position = this.position2;
            state.length = this.offset;
            this.position2 += length;
            return length;
         }
      }
   }

   @Override
   public final boolean isSeekable() {
      return true;
   }

   @Override
   protected final void applyMetrics(XmlNameRules state) {
      state.hash = this.metrics.getCapHeight();
      state.level = this.metrics.getDescent();
      state.mark = -this.metrics.getAscent() + 1;
   }

   @Override
   public final boolean loadBuffer(XmlNameRules state, int count) {
      // Refills only after the state has used up its buffer and at least count chars remain; once
      // the slice has been handed over, this returns false.
      return state.position >= state.length && this.offset - this.position2 >= count && this.readChars(state) > 0;
   }
}
