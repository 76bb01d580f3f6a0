package app.layout2;

final class PreprocessingReader {
   private String source;
   private int sourcePos;
   private char[] buffer;
   private int bufferIndex;

   PreprocessingReader(String s) {
      this.source = s;
      this.buffer = new char[5];
      this.bufferIndex = 1;

      for(int i = this.bufferIndex + 1; i < this.buffer.length; ++i) {
         this.buffer[i] = this.readNormalized();
      }

   }

   private char readNormalized() {
      if(this.sourcePos >= this.source.length()) {
         return '\u0000';
      } else {
         char ch = this.source.charAt(this.sourcePos++);
         switch(ch) {
         case '\u0000':
            return '\uFFFD';
         case '\f':
         case '\r':
            if(ch != '\r' || this.sourcePos >= this.source.length() || this.source.charAt(this.sourcePos) != 10) {
               return '\n';
            }

            ++this.sourcePos;
            return '\n';
         default:
            return ch;
         }
      }
   }

   final char current() {
      return this.buffer[this.bufferIndex];
   }

   final char peek3() {
      return this.buffer[this.bufferIndex + 3];
   }

   final char peek2() {
      return this.buffer[this.bufferIndex + 2];
   }

   final char peek1() {
      return this.buffer[this.bufferIndex + 1];
   }

   final boolean atEnd() {
      return this.peek1() == 0;
   }

   final void unread() {
      if(this.bufferIndex > 0) {
         --this.bufferIndex;
      } else {
         throw new IllegalStateException("Tried to reconsume too many characters.");
      }
   }

   final boolean advance() {
      if(this.bufferIndex > 0) {
         for(int i = 1; i < this.buffer.length; ++i) {
            this.buffer[i - 1] = this.buffer[i];
         }

         this.buffer[this.buffer.length - 1] = this.readNormalized();
      } else {
         ++this.bufferIndex;
      }

      return this.buffer[this.bufferIndex] != 0;
   }
}
