/*
 * Maps integer keys to colors and reports Color2.TRANSPARENT for any key that has no entry or a
 * null entry.
 */
package app.core;

final class IndexedObjectMap {
   private IntKeyDictionary<Color2> entries;

   public IndexedObjectMap(int width, int height) {
      this.entries = new IntKeyDictionary<>();
   }

   final Color2 getOrDefault(int key) {
      return this.entries.get(key) == null?Color2.TRANSPARENT:(Color2)this.entries.get(key);
   }

   final IntKeyDictionary<Color2> getEntries() {
      return this.entries;
   }
}
