/*
 * Maps a one-byte content type code to a new block node: codes 11 through 26 each construct one
 * ContentNode2 subtype, and any other code throws IllegalStateException with the code in its
 * message.
 */
package app.layout2;

import app.core.StringUtils2;

final class BlockFactory {
   /**
    * Each call builds a new object, so callers never share a returned block; for example code 14
    * gives a new ThematicBreakBlock and code 10 throws.
    */
   static ContentNode2 createBlock(byte contentType) {
      switch(contentType) {
      case 11:
         return new WordEndRule();
      case 12:
         return new ScanState();
      case 13:
         return new ContentNode();
      case 14:
         return new ThematicBreakBlock();
      case 15:
         return new HashtagParser();
      case 16:
         return new RuleMarker();
      case 17:
         return new TagNameScanner();
      case 18:
         return new PipeItem();
      case 19:
         return new PipeTable();
      case 20:
         return new MarkdownTable();
      case 21:
         return new CharClassParser();
      case 22:
         return new LinkLabelParser();
      case 23:
         return new TextRunReader();
      case 24:
         return new BacktickToken();
      case 25:
         return new ArithmeticToken();
      case 26:
         return new NumberPrefixParser();
      default:
         throw new IllegalStateException(StringUtils2.format("Invalid block type: {0}", new Object[]{Byte.valueOf(contentType)}));
      }
   }
}
