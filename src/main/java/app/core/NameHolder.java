package app.core;

/**
 * Keeps only the value, which is package-visible and mutable.
 */
final class NameHolder {
   String value;

   // The name argument is not stored.
   NameHolder(String name, String value) {
      this.value = value;
   }
}
