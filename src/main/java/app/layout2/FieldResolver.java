package app.layout2;

import app.core.FontProgram;
import app.core.FontProvider;

public class FieldResolver extends SwitchableFactory {
   FieldResolver(Object type) {
      super(type);
   }

   /**
    * A null profile yields null without calling the font provider.
    */
   @Override
   final FontProgram create(String name, int code, Profile profile, FontProvider font) {
      return profile == null ? null : font.getFont(profile.toOptions(), code);
   }
}
