/*
 * Copies the target text to the writer character by character, replacing a base character followed
 * by a mark with one precomposed character from a static table, then finishes the writer. A base
 * is any character of bidi type 0; the writer position at that base is kept and passed along with
 * each composed character.
 */
package app.layout2;

import app.core.BidiTypes;
import app.core.IntIntHashMap;

final class LigatureProcessor extends CharacterEmitter
 {
  // keyed by (mark << 16) | base character
  private static IntIntHashMap ligatureTable;
 
  static
   {
     ligatureTable = new IntIntHashMap();
 
     ligatureTable.put(0x05C105E9, (char)0xFB2A);
     ligatureTable.put(0x05C205E9, (char)0xFB2B);
     ligatureTable.put(0x05C1FB49, (char)0xFB2C);
     ligatureTable.put(0x05C2FB49, (char)0xFB2D);
     ligatureTable.put(0x05B705D0, (char)0xFB2E);
     ligatureTable.put(0x05B805D0, (char)0xFB2F);
     ligatureTable.put(0x05BC05D0, (char)0xFB30);
     ligatureTable.put(0x05BC05D1, (char)0xFB31);
     ligatureTable.put(0x05BC05D2, (char)0xFB32);
     ligatureTable.put(0x05BC05D3, (char)0xFB33);
     ligatureTable.put(0x05BC05D4, (char)0xFB34);
     ligatureTable.put(0x05BC05D5, (char)0xFB35);
     ligatureTable.put(0x05BC05D6, (char)0xFB36);
     ligatureTable.put(0x05BC05D8, (char)0xFB38);
     ligatureTable.put(0x05BC05D9, (char)0xFB39);
     ligatureTable.put(0x05BC05DA, (char)0xFB3A);
     ligatureTable.put(0x05BC05DB, (char)0xFB3B);
     ligatureTable.put(0x05BC05DC, (char)0xFB3C);
     ligatureTable.put(0x05BC05DE, (char)0xFB3E);
     ligatureTable.put(0x05BC05E0, (char)0xFB40);
     ligatureTable.put(0x05BC05E1, (char)0xFB41);
     ligatureTable.put(0x05BC05E3, (char)0xFB43);
     ligatureTable.put(0x05BC05E4, (char)0xFB44);
     ligatureTable.put(0x05BC05E6, (char)0xFB46);
     ligatureTable.put(0x05BC05E7, (char)0xFB47);
     ligatureTable.put(0x05BC05E8, (char)0xFB48);
     ligatureTable.put(0x05BC05E9, (char)0xFB49);
     ligatureTable.put(0x05BC05EA, (char)0xFB4A);
     ligatureTable.put(0x05B905D5, (char)0xFB4B);
     ligatureTable.put(0x05BF05D1, (char)0xFB4C);
     ligatureTable.put(0x05BF05DB, (char)0xFB4D);
     ligatureTable.put(0x05BF05E4, (char)0xFB4E);
   }
 
 
  LigatureProcessor( TextSegments segments )
   {
     super(segments);
   }
 
 
  @Override
  final void flush()
   {
     int pos = 0;
     char c = '\uFFFF';
 
     for( int i = 0; i < target.getLength(); ++i )
      {
        char current = target.charAt(i);
 
        // Characters of any other bidi type keep the previous base and its recorded writer
        // position.
        if( BidiTypes.getType(current) == 0 )
         {
           pos = writer.getPosition();
           c = current;
         }
 
        // The current character goes into the mark half of the key; when it is itself the base,
        // both halves hold the same character.
        int found = ligatureTable.get((current << 16) | c);
 
        if( !IntIntHashMap.isMissing(found) )
         {
           char output = (char) found;
           writeCharWithPad(output, pos, i);
           // Keeping the composed character as the new base lets a further mark combine with it:
           // base 0x05E9 with 0x05BC gives 0xFB49, and a following 0x05C1 then matches key
           // 0x05C1FB49 and gives 0xFB2C.
           c = output;
         }
        else
         {
           writer.writeChar(current, i);
         }
      }
 
     writer.finish();
   }
 }
