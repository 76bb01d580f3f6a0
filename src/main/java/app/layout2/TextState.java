/*
 * Holds a text, initially empty, and an enabled flag that starts true and can only be turned off.
 */
package app.layout2;

final class TextState {
   private String text = "";
   private boolean enabled = true;

   final String getText() {
      return this.text;
   }

   final void setText(String text) {
      this.text = text;
   }

   final void disable() {
      this.enabled = false;
   }

   final boolean isEnabled() {
      return this.enabled;
   }
}
