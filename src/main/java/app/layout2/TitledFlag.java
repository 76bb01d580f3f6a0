/*
 * Pairs a text with an enabled flag, read from an ElementRange through the codec CodecFactory
 * creates, which must be a NamedValue4; a null name is kept as the empty string.
 */
package app.layout2;

final class TitledFlag {
   private String text = "";
   private boolean enabled;

   private void setText(String text) {
      this.text = text == null ? "" : text;
   }

   static TitledFlag read(ElementRange p) {
      if (p.getKind() != 67) {
         p.getKind();
      }

      NamedValue4 reader = (NamedValue4)CodecFactory.createFromParams(p);
      TitledFlag object = new TitledFlag();
      object.setText(reader.getName());
      object.enabled = reader.isSet();
      return object;
   }

   final String getText() {
      return this.text;
   }

   final boolean isEnabled() {
      return this.enabled;
   }
}
