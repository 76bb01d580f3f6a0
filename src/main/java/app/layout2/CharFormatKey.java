/*
 * Builds a comparable key for a character format from a span position, a bold flag and an optional
 * chunk. The constructor derives italic once from where the chunk sits relative to that position,
 * and equals delegates to sameAs.
 */
package app.layout2;

import app.core.Casts;
import app.core.ObjectUtils;

class CharFormatKey {
   private ChunkIndex2 font;
   private boolean bold;
   private boolean italic;

   public CharFormatKey(Span span, int index, boolean bold, ChunkIndex2 chunk) {
      this.font = new ChunkIndex2(span, index);
      this.bold = bold;
      this.italic = matchesRange(span, index, chunk);
   }

   /**
    * True only for a non-null chunk whose node shares the span's group, or is the span itself at
    * or before index; for example, chunk index 3 on the same span gives true for index 5 and false
    * for index 2.
    */
   private static boolean matchesRange(Span span, int index, ChunkIndex2 chunk) {
      return chunk != null && (InlineLayout.sameGroup(chunk.getNode(), span) || chunk.getNode() == span && chunk.getIndex() <= index);
   }

   final boolean isItalic() {
      return this.italic;
   }

   final boolean isBold() {
      return this.bold;
   }

   final ChunkIndex2 getFont() {
      return this.font;
   }

   /**
    * Null gives false and the same instance gives true; otherwise bold, italic and font must all
    * agree, with font compared by isSameAs rather than by identity.
    */
   public final boolean sameAs(CharFormatKey other) {
      if(ObjectUtils.isSameObject(null, other)) {
         return false;
      } else if(ObjectUtils.isSameObject(this, other)) {
         return true;
      } else if(this.bold != other.bold) {
         return false;
      } else if(this.italic != other.italic) {
         return false;
      } else if(!this.font.isSameAs(other.font)) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public boolean equals(Object o) {
      // When tryCast yields null, sameAs takes its null branch and returns false.
      return this.sameAs(Casts.tryCast(o, CharFormatKey.class));
   }

   @Override
   public int hashCode() {
      return super.hashCode();
   }
}
