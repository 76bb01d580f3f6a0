/*
 * Singleton factory that hands out text builders and string values for the value-factory contract,
 * treating every incoming item as a StringValue2.
 */
package app.core;

public final class StringValueFactory implements ValueFactory2 {
   public static StringValueFactory INSTANCE = new StringValueFactory();

   @Override
   public ContentBuilder getByIndex(int capacity) {
      return new TextBuilder(capacity);
   }

   @Override
   public ItemList3 findByName(String name) {
      return StringValue2.fromString(name);
   }

   @Override
   public ContentBuilder getDefault() {
      return new TextBuilder();
   }

   @Override
   public boolean contains(ItemList3 item) {
      // Returns true for a null item or for one whose string is empty, and false otherwise.
      return item == null ? true : StringUtils2.isEmpty(((StringValue2)item).getValue());
   }

   @Override
   public ItemList3 getRoot() {
      return StringValue2.DEFAULT;
   }

   @Override
   public ContentBuilder getFor(ItemList3 item) {
      // Seeds a new builder with the item's string; an item of another type makes the cast throw
      // ClassCastException.
      return new TextBuilder(new StringBuilder(((StringValue2)item).getValue()));
   }

   private StringValueFactory() {
   }
}
