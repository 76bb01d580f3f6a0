/*
 * Is a name-only selector part whose text is a colon followed by the name; it never matches any
 * node.
 */
package app.layout2;

import app.core.StringUtils3;

final class PrefixedName extends SpacingBase {
   PrefixedName(String name) {
      StringUtils3.isNotEmpty(name);
      this.name = name;
   }

   @Override
   final boolean matches(NamedNode node, int index) {
      return false;
   }

   @Override
   final String toSelectorText() {
      return ":" + this.name;
   }

   @Override
   protected final String getName() {
      return this.name;
   }

   private String name;
}
