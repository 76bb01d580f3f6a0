/*
 * Accumulates instruction words into a single space-separated string while holding a parent
 * numbering, a flag and an end index for the caller.
 */
package app.layout2;

import app.core.StringBuilders;

/**
 * Collects field instruction words into one space-separated string, together with its list level,
 * a flag and an end index.
 */
final class FieldInstructionBuilder {
   private StringBuilder buffer = new StringBuilder();
   private ListNumbering3 parent;
   private boolean flagged;
   /**
    * Incremented on every append call, whatever the text.
    */
   private int wordCount = 0;
   private int startIndex;
   private int endIndex;

   final String getText() {
      return this.buffer.toString();
   }

   final void append(String text) {
      // A space goes only between words: appending "IF" then "x" gives "IF x", with no leading
      // space.
      if (this.buffer.length() != 0) {
         StringBuilders.appendIfNotNull(this.buffer, " ");
      }

      StringBuilders.appendIfNotNull(this.buffer, text);
      ++this.wordCount;
   }

   final void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   final ListNumbering3 getParent() {
      return this.parent;
   }

   final boolean isFlagged() {
      return this.flagged;
   }

   final int getStartIndex() {
      return this.startIndex;
   }

   final int getEndIndex() {
      return this.endIndex;
   }

   final void setParent(ListNumbering3 parent) {
      this.parent = parent;
   }

   final void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
   }
}
