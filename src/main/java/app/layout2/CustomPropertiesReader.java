package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.Date;

final class CustomPropertiesReader {
   /**
    * Order matters: the switch cases below use these positions, e.g. 3 is name and 9 is filetime.
    */
   private static final StringIndexMap2 PROPERTY_NAMES = new StringIndexMap2("property", "fmtid", "pid", "name", "linkTarget", "bool", "i4", "r8", "lpwstr", "filetime");

   private static void readPropertySet(TextRunStyle pd, SourceNode cfr) {
      String n = null;
      String linkTarget = null;

      while(cfr.moveToNextAttribute()) {
         int elementName = PROPERTY_NAMES.indexOf(cfr.getLocalName());
         switch (elementName) {
            case 3:
               n = cfr.getValue();
               break;
            case 4:
               linkTarget = cfr.getValue();
         }
      }

      // A property without a name is ignored.
      if (!StringUtils3.isNotEmpty(n)) {
         return;
      }

      while(cfr.readChildOf("property")) {
         NamedProperty prop = null;
         switch (PROPERTY_NAMES.indexOf(cfr.getLocalName())) {
            case 5:
               boolean b = cfr.readBoolean(false);
               pd.addProperty(n, b);
               break;
            case 6:
               int i = cfr.readInt();
               prop = pd.addProperty(n, i);
               break;
            case 7:
               // An r8 value that does not parse is stored as zero.
               double d = NumberFormatHelper.parseDoubleOrZero(cfr.readString());
               prop = pd.addProperty(n, d);
               break;
            case 8:
               String s = cfr.readText();
               prop = pd.addProperty(n, s);
               break;
            case 9:
               app.core.CalendarDate dt = IntFormat.parseDateFlagless(cfr.readString());
               pd.addProperty(n, dt);
               break;
            default:
               // Unknown value elements are skipped so reading continues at the next child.
               cfr.skip();
         }

         // Only i4, r8 and lpwstr values carry the link target; bool and filetime leave prop null.
         if (StringUtils3.isNotEmpty(linkTarget) && prop != null) {
            prop.setLinkSource(linkTarget);
         }
      }

   }

   static void readCustomProperties(PackageReader ctx) {
      SourceNode cfr = ctx.openPart(PackageReader.CUSTOM_PROPERTIES, PackageReader.CUSTOM_PROPERTIES_STRICT);
      if (cfr == null) {
         return;
      } else {
         TextRunStyle pd = ctx.getDocument().getWriterHelper();

         while(cfr.readChildOf("Properties")) {
            switch (PROPERTY_NAMES.indexOf(cfr.getLocalName())) {
               case 0:
                  readPropertySet(pd, cfr);
                  break;
               default:
                  cfr.skip();
            }
         }

      }
   }
}
