package app.layout2;

import app.core.BestMatchSelector;
import app.core.FontProgram;
import app.core.FontProvider;

public class FieldResolver extends SwitchableFactory {
   FieldResolver(Object type) {
      super(type);
   }

   /**
    * A null profile yields null without calling the font provider. Otherwise the font the
    * provider has whose font information (PANOSE, Unicode and code page ranges, pitch and family)
    * comes closest to the profile's is taken, in the requested style.
    */
   @Override
   final FontProgram create(String name, int code, Profile profile, FontProvider font) {
      if (profile == null) {
         return null;
      }
      String family = new BestMatchSelector().format(profile.toOptions(), font.getSources());
      return family == null ? null : font.getFont(family, code);
   }
}
