/*
 * StyleBase bound to the property name border-top-style, with no other behaviour.
 */
package app.layout2;

final class BorderTopStyleProperty extends StyleBase {
   BorderTopStyleProperty() {
      super("border-top-style");
   }
}
