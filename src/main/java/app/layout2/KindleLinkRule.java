/*
 * Pattern replacer for href attributes of one fixed link form. Each match becomes a replacement
 * rule through BitmapReference.parse, using the stored target and anchor tables.
 */
package app.layout2;

import app.core.TextEncoding;

final class KindleLinkRule extends PatternReplacer {
   private ByteSlice2[] targets;
   private ByteSlice[] anchors;

   KindleLinkRule(ByteSlice2[] targetMap, ByteSlice[] anchors, TextEncoding enc) {
      super(enc, "href=\"kindle:pos:fid:[0-9A-Z]{4}:off:[0-9A-Z]{10}\"");
      this.targets = targetMap;
      this.anchors = anchors;
   }

   @Override
   protected final ReplacementRule createRule(String text) {
      return BitmapReference.parse(text, this.targets, this.anchors);
   }
}
