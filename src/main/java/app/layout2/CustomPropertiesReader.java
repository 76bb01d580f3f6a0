/*
 * Reads custom document properties from a package into the document's property collection.
 * readCustomProperties opens the part, walks the children of Properties and passes each property
 * element to readPropertySet. That method takes the name and link-target attributes first, then
 * adds one typed value for each value child. Unknown elements are skipped at both levels.
 */
package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.Date;

final class CustomPropertiesReader {
   /**
    * Switch cases use positions in this list: 0 property, 3 name, 4 linkTarget, and 5 to 9 the
    * value types bool, i4, r8, lpwstr and filetime. Reordering the list changes what every case
    * matches.
    */
   private static final StringIndexMap2 PROPERTY_NAMES = new StringIndexMap2("property", "fmtid", "pid", "name", "linkTarget", "bool", "i4", "r8", "lpwstr", "filetime");

   private static void readPropertySet(TextRunStyle properties, SourceNode reader) {
      String name = null;
      String linkTarget = null;

      while(reader.moveToNextAttribute()) {
         int elementName = PROPERTY_NAMES.indexOf(reader.getLocalName());
         switch (elementName) {
            case 3:
               name = reader.getValue();
               break;
            case 4:
               linkTarget = reader.getValue();
         }
      }

      // A property without a non-empty name is dropped before any of its value children are read.
      if (!StringUtils3.isNotEmpty(name)) {
         return;
      }

      while(reader.readChildOf("property")) {
         NamedProperty prop = null;
         switch (PROPERTY_NAMES.indexOf(reader.getLocalName())) {
            case 5:
               boolean b = reader.readBoolean(false);
               properties.addProperty(name, b);
               break;
            case 6:
               int i = reader.readInt();
               prop = properties.addProperty(name, i);
               break;
            case 7:
               double d = NumberFormatHelper.parseDoubleOrZero(reader.readString());
               prop = properties.addProperty(name, d);
               break;
            case 8:
               String s = reader.readText();
               prop = properties.addProperty(name, s);
               break;
            case 9:
               app.core.CalendarDate date = IntFormat.parseDateFlagless(reader.readString());
               properties.addProperty(name, date);
               break;
            default:
               reader.skip();
         }

         // Only the i4, r8 and lpwstr branches keep the returned property, so a link target is
         // attached to those types alone.
         if (StringUtils3.isNotEmpty(linkTarget) && prop != null) {
            prop.setLinkSource(linkTarget);
         }
      }

   }

   static void readCustomProperties(PackageReader ctx) {
      SourceNode reader = ctx.openPart(PackageReader.CUSTOM_PROPERTIES, PackageReader.CUSTOM_PROPERTIES_STRICT);
      if (reader == null) {
         return;
      } else {
         TextRunStyle properties = ctx.getDocument().getWriterHelper();

         while(reader.readChildOf("Properties")) {
            switch (PROPERTY_NAMES.indexOf(reader.getLocalName())) {
               case 0:
                  readPropertySet(properties, reader);
                  break;
               default:
                  reader.skip();
            }
         }

      }
   }
}
