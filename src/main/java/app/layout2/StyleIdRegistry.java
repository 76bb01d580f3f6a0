/*
 * Gives every style in a collection an id built from its name, or from a digest for hashed styles,
 * with characters other than letters, digits and hyphens removed, and maps it to the style's
 * index. Comma-separated alias names get ids of their own under the same index. Ids for all styles
 * and aliases share one used set, so a collision is resolved by appending a number; the result
 * therefore depends on the order in which styles are registered.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import app.core.Pattern2;
import app.core.Preconditions;
import app.core.StringSet;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TypedCollection;

final class StyleIdRegistry {
   /**
    * Matches any run of characters other than letters, digits and hyphen, so replaceAll removes
    * them.
    */
   private static Pattern2 invalidIdChars = new Pattern2("[^-a-zA-Z0-9]*", 0);
   private IntKeyDictionary<String> styleIds;
   private IntKeyDictionary<String[]> styleIdLists;
   private TypedCollection<String> usedIds;

   StyleIdRegistry(StyleCollection styleCollection) {
      int count = styleCollection.getCount();
      this.styleIds = new IntKeyDictionary<>(count);
      this.styleIdLists = new IntKeyDictionary<>();
      this.usedIds = new StringSet();

      for (int i = 0; i < count; i++) {
         ElementNode styleNode = styleCollection.getByIndex(i);
         this.registerStyle(styleNode);
      }
   }

   // Appends an increasing number to the base id until it is not taken yet.
   private String uniqueId(String baseId) {
      Preconditions.requireNonEmpty(baseId, "styleId");
      String candidate = baseId;

      // The suffix starts at 0: if "Heading" and "Heading0" are taken, the result is "Heading1".
      for (int suffix = 0; this.usedIds.contains(candidate); candidate = baseId + suffix++) {
      }

      return candidate;
   }

   private void registerStyle(ElementNode styleElement) {
      String name = styleElement.isHashed()
         ? HashUtil.digest(HashUtil.concatKey(styleElement.getPrefix(), styleElement.getName()))
         : styleElement.getName();
      int index = styleElement.getStyleId();
      // A name that cleans to empty falls back to "a", which is then made unique like any other.
      String styleId = this.makeUniqueId("a", name);
      this.styleIds.add(index, styleId);
      String aliases = styleElement.getOwner().getStyleNameFor(styleElement, false);
      if (StringUtils3.isNotEmpty(aliases)) {
         String[] aliasIds = StringUtils2.splitChar(aliases, ',');

         // Aliases are processed from last to first, and each one is replaced in place by its
         // unique id; an alias that cleans to empty falls back to the style's own id.
         for (int i = aliasIds.length; --i >= 0; aliasIds[i] = this.makeUniqueId(styleId, aliasIds[i])) {
         }

         // Styles without aliases never get an entry in this map.
         this.styleIdLists.add(index, aliasIds);
      }
   }

   private String makeUniqueId(String fallback, String styleName) {
      String cleaned = invalidIdChars.replaceAll(styleName, "");
      if (StringUtils2.equalsNullSafe(cleaned, "")) {
         cleaned = fallback;
      }

      String id = this.uniqueId(cleaned);
      // Recording the id here makes every later call avoid it, aliases included.
      this.usedIds.add(id);
      return id;
   }

   final String styleIdAt(int index) {
      return this.styleIds.get(index);
   }

   final String[] styleIdListAt(int index) {
      return this.styleIdLists.get(index);
   }
}
