/*
 * Mixes the key string's hash, multiplied by 397, with the run-source hash by XOR; a null key or
 * run source counts as 0.
 */
package app.layout2;

final class CacheKey {
   @Override
   public final int hashCode() {
      String keyVal = this.key;
      int hash = (keyVal != null ? keyVal.hashCode() : 0) * 397;
      PropertySet4 vals = this.data;
      return hash ^ (vals != null ? vals.hashCode() : 0);
   }

   String key;
   RunSource data = new RunSource();
}
