/*
 * Renders a content node to a plain string. convert gives a fresh collector to node.render, which
 * calls back the RtfWriter methods, and each call appends to one StringBuilder. Keywords are
 * copied, counters from charMap are formatted with NumberFormatter2, and string keys are looked up
 * in the resolver.
 */
package app.layout2;

import app.core.StringBuilders;

final class TextCollector implements RtfWriter {
   private NamedCounterStack charMap;
   private StringBuilder out;
   private ViewState resolver;

   private TextCollector(NamedCounterStack charMap, ViewState resolver) {
      super();
      this.charMap = charMap;
      this.resolver = resolver;
      this.out = new StringBuilder();
   }

   /**
    * A new collector is made per call, so output from separate conversions never mixes.
    */
   static String convert(ContentValue node, NamedCounterStack charMap, ViewState resolver) {
      TextCollector collector = new TextCollector(charMap, resolver);
      node.render(collector);
      return collector.out.toString();
   }

   @Override
   public final void writeKeyword(String keyword) {
      StringBuilders.appendIfNotNull(this.out, keyword);
   }

   /**
    * Formats every value stored under type and puts delimiter between them, with none after the
    * last. Example: three values give formatted1, delimiter, formatted2, delimiter, formatted3. An
    * empty array appends nothing.
    */
   @Override
   public final void writeBorder(String type, String delimiter, int groupSelector) {
      int[] values = this.charMap.getValues(type);

      for(int i = 0; i < values.length; ++i) {
         String formattedNumber = NumberFormatter2.formatNumber(values[i], groupSelector, true);
         StringBuilders.appendIfNotNull(this.out, formattedNumber);
         if (i != values.length - 1) {
            StringBuilders.appendIfNotNull(this.out, delimiter);
         }
      }
   }

   @Override
   public final void writeProperty(String name, int groupSelector) {
      // Writes only the current count stored under name, in the same format as writeBorder.
      String formattedNumber = NumberFormatter2.formatNumber(
         this.charMap.getCount(name), groupSelector, true
      );
      StringBuilders.appendIfNotNull(this.out, formattedNumber);
   }

   @Override
   public final void writeString(String key) {
      // A key the resolver lacks falls back to an empty string rather than null.
      String value = this.resolver.getAttributeOrDefault(key, "");
      StringBuilders.appendIfNotNull(this.out, value);
   }
}
