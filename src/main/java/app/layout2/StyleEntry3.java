/*
 * Holds a text, a label and an owning field result, with plain setters and getters.
 */
package app.layout2;

final class StyleEntry3 extends RuleEntry {
   private String text;
   private String label;
   private FieldResult owner;

   final void setText(String text) {
      this.text = text;
   }

   final void setLabel(String label) {
      this.label = label;
   }

   final void setOwner(FieldResult owner) {
      this.owner = owner;
   }

   final FieldResult getOwner() {
      return this.owner;
   }

   final String getText() {
      return this.text;
   }

   final String getLabel() {
      return this.label;
   }
}
