/*
 * Keeps text attributes in registration order. findByName returns the first with an equal name,
 * compared null-safely, or null if none matches, so among duplicates the earliest registered wins.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;

import java.util.ArrayList;

final class StyleRegistry2 {
   private ArrayList<TextAttribute> styles = new ArrayList<TextAttribute>();

   final TextAttribute findByName(String name) {
      for (TextAttribute style : this.styles) {
         if (StringUtils2.equalsNullSafe(style.getName(), name)) {
            return style;
         }
      }
      return null;
   }

   final void register(TextAttribute style) {
      Lists.addAndGetIndex(this.styles, style);
   }
}
