package app.layout2;

import app.core.StringUtils2;

/**
 * Save-time checks of a document's content settings that the node visit does not see.
 */
final class ContentHelper {

   private ContentHelper() {
   }

   /**
    * Reports (warning type 1, source 17, as the save's own warnings) a document protection that
    * the target format cannot keep: only the Word Open XML formats
    * (save formats 20 to 23) store w:documentProtection. The document itself is not changed.
    */
   static void checkDocumentProtection(DocumentNode2 node, SheetCalcState context, EventHandler warnings) {
      if (warnings == null || node == null || node.getRangeSet() == null) {
         return;
      }

      DocumentSettings4 settings = node.getRangeSet();
      int format = context.owner.getSaveFormat();
      boolean wordOpenXml = format == 20 || format == 21 || format == 22 || format == 23;
      if (!wordOpenXml && settings.isProtected()) {
         warnings.handle(new FormatMapper(1, 17, StringUtils2.format("Document protection is not supported by the {0} file format.",
               LoadFormatNames.getLoadFormatName(format))));
      }
   }
}
