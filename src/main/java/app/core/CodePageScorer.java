/*
 * Scores how well a byte buffer fits an encoding built on ESC sequences. scoreEscapes finds each
 * ESC byte, asks matchSequence whether a known sequence starts there, and counts SO/SI shift
 * bytes. It turns the counts into a score from 0 to 100.
 */
package app.core;

public abstract class CodePageScorer extends CharsetDetector2 {
   /**
    * Returns the length of the first sequence whose bytes after the leading ESC match the data, or
    * 0 if none fit in the remaining bytes.
    */
   private static int matchSequence(byte[] data, int length, int index, byte[][] sequences) {
      for(int i = 0; i < sequences.length; ++i) {
         byte[] seq = sequences[i];
         if (length - index < seq.length) continue;

         int matched = 0;
         // The first byte of each sequence is the ESC already found at index, so comparison starts at 1.
         outer:
         for (int totalLength = 1; totalLength < seq.length; ++totalLength) {
            if (seq[totalLength] == data[index + totalLength]) {
               ++matched;
            } else {
               matched = 0;
               continue outer;
            }

            if (matched == seq.length - 1) {
               return seq.length;
            }
         }
      }
      return 0;
   }

   static int scoreEscapes(byte[] data, int length, byte[][] escapeSequences) {
      int escapeCount = 0;
      int invalidEscapes = 0;
      int shiftCharCount = 0;

      for(int i = 0; i < length; ++i) {
         if (data[i] == 27) {
            // ESC control byte
            int matchedIndex = matchSequence(data, length, i, escapeSequences);

            if (matchedIndex > 0) {
               ++escapeCount;
               // Skips to the last byte of the matched sequence; the loop's increment then moves
               // past it.
               i += matchedIndex - 1;
            } else {
               ++invalidEscapes;
            }
         }

         if (data[i] == 14 || data[i] == 15) {
            // SO or SI control byte
            ++shiftCharCount;
         }
      }

      if (escapeCount == 0) {
         return 0;
      } else {
         // Valid minus invalid escapes as a percentage of all escapes, penalised 10 per missing
         // unit when escapes plus shifts are under 5. For example, 3 valid, 1 invalid and no
         // shifts gives 200/4 = 50, then 50 - 20 = 30.
         int score = (escapeCount * 100 - invalidEscapes * 100) / (invalidEscapes + escapeCount);
         int numEscSIso = escapeCount + shiftCharCount;

         if (numEscSIso < 5) {
            score -= 10 * (5 - numEscSIso);
         }

         return score >= 0 ? score : 0;
      }
   }
}
