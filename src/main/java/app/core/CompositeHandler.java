/*
 * Combines two KeyValueStore instances so that they act as one. Reads go through the first store
 * and then the second, and the first store's answer is handed to the second as its default. Writes
 * and flag changes are sent to both stores, first then second. Numeric answers take the smaller of
 * the two values.
 */
package app.core;

public final class CompositeHandler extends KeyValueStore {
   protected KeyValueStore first;
   protected KeyValueStore second;

   public CompositeHandler(KeyValueStore first, KeyValueStore second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public final String getChars(String group, String section, String key, char[] chars, int offset, int length) {
      String result = this.first.getChars(group, section, key, chars, offset, length);
      // When the first store finds a value, the second store is asked by string with that value as
      // its default, so the second store can override it; otherwise the second store reads into
      // the same char buffer.
      return result != null ? this.second.getString(group, section, key, result) : this.second.getChars(group, section, key, chars, offset, length);
   }

   @Override
   public final int getInt(String group, String section, String key) {
      int firstValue = this.first.getInt(group, section, key);
      int secondValue = this.second.getInt(group, section, key);
      // Takes the smaller value, so the first store's 5 and the second store's 3 give 3.
      return firstValue < secondValue ? firstValue : secondValue;
   }

   @Override
   public final String getString(String group, String section, String key, String value) {
      // A null result from the first store falls back to the caller's default, and the second
      // store receives whichever value is left as its own default.
      String result = this.first.getString(group, section, key, value);
      String passed = result;
      if (result == null) {
         passed = value;
      }

      return this.second.getString(group, section, key, passed);
   }

   @Override
   public final void putString(String group, String section, String key) {
      this.first.putString(group, section, key);
      this.second.putString(group, section, key);
   }

   @Override
   public final void setFlag(boolean flag) {
      this.first.setFlag(flag);
      this.second.setFlag(flag);
   }

   @Override
   public final int size() {
      int firstSize = this.first.size();
      int secondSize = this.second.size();
      // Takes the smaller size, for example 7 and 4 give 4.
      return firstSize < secondSize ? firstSize : secondSize;
   }
}
