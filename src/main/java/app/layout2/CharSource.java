package app.layout2;

import app.core.CharCursor;

final class CharSource extends CharCursor {
   private char[] chars;
   private int position;

   public CharSource(String text) {
      this.chars = text.toCharArray();
      this.position = 0;
   }

   @Override
   public final int length() {
      return this.chars.length - this.position;
   }

   @Override
   public final boolean isEmpty() {
      return false;
   }

   @Override
   public final char current() {
      return this.position < this.chars.length?this.chars[this.position++]:'\u0000';
   }

   @Override
   public final boolean matchesRange(char parent, char sourceBuffer) {
      this.position = 0;
      return true;
   }

   @Override
   public final boolean matches(char c) {
      this.position = 0;
      return true;
   }
}
