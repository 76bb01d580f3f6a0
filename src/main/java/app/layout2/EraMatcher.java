/*
 * Decides whether a reader holds block-structured text of one format and returns a
 * BlockParserState of type 0x3F carrying its encoding, or null. A file source whose extension maps
 * to type 33 is accepted at once. Otherwise lines are read through LineReader and each of the
 * seven rules is run on each line.
 */
package app.layout2;

import app.core.Casts;
import app.core.DecodingReader;
import app.core.FileFormats;
import app.core.FileStream2;
import app.core.PathUtils;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class EraMatcher {
   private IndexedCounter[] rules = new IndexedCounter[]{
      new BlockQuoteRule(),
      new HeadingBlockParser(),
      new HorizontalRuleBlockParser(),
      new ListItemMatcher(),
      new FencedBlockParser(),
      new CitationCounter(),
      new MarkupScanner()
   };
   private LineReader state;

   private EraMatcher(DecodingReader reader) {
      this.state = new LineReader(reader, true);
   }

   private static BlockParserState buildResult(TextEncoding t) {
      BlockParserState state = new BlockParserState();
      state.setBlockType(0x3F);
      state.setContent(t);
      return state;
   }

   static BlockParserState resolve(DecodingReader reader) {
      FileStream2 info = Casts.castTo(reader.source(), FileStream2.class);
      if (info != null && StringUtils3.isNotEmpty(info.getPath())) {
         String extension = PathUtils.getFileExtension(info.getPath());
         int type = FileFormats.getTypeIdForExtension(extension);
         if (type == 33) {
            return buildResult(reader.decoder());
         }
      }

      return new EraMatcher(reader).search();
   }

   private BlockParserState search() {
      int count = 0;
      int weight = 0;

      while (this.state.readLine()) {
         // Rejects the input once the match count exceeds 1% of the remaining count; with zero
         // remaining, a nonzero count gives infinity and also rejects.
         double ratio = (double)this.state.getMatchCount() / this.state.getRemaining();
         if (ratio > 0.01) {
            return null;
         }

         for (IndexedCounter rule : this.rules) {
            if (rule.collect(this.state)) {
               count += rule.getCount();
               weight += rule.getWeightedCount();
               // Totals add up across lines and rules, so two hits of weight 6 from different
               // rules are enough.
               if (weight >= 12 && count >= 0x2) {
                  return buildResult(this.state.getStyle());
               }
            }
         }
      }

      // Reached when input runs out before the thresholds are met.
      return null;
   }
}
