/*
 * Turns barcode fields into layout output and back into field code. categoryOf maps a switch name
 * to a small category number through a fixed lookup table. createBarcodeResult wraps one generated
 * node in a range. That node is either an image part holding a bitmap from the document's
 * generator, or a text run with an error message. displayBarcode builds a DISPLAYBARCODE
 * instruction from the field's raw text, extra sections and switches, writes it into the field,
 * clears the old result and applies an update.
 */
package app.layout2;

import android.graphics.Bitmap;
import app.core.Casts;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;

/**
 * Includes static methods for DISPLAYBARCODE field.
 */
final class BarcodeCommand {

   /**
    * Each switch string's position in this list is the index that categoryOf switches on, so
    * reordering or inserting entries changes every category after that point.
    */
   private static final StringIndexMap2 CATEGORIES =
      new StringIndexMap2("\\t", "\\d", "\\x",
      "\\h", "\\r", "\\s", "\\f", "\\b", "\\p", "\\c", "\\q");

   /**
    * Returns category of specific option.
    *
    * @param option the option name.
    *
    * @return category code.
    */
   static int categoryOf(String option) {
      // Entries 0 to 2 give category 1 and entries 3 to 10 give category 2. Any other index,
      // including a name that is not in the table, falls to the default and gives 0. For example,
      // the fourth entry, index 3, gives 2.
      switch (BarcodeCommand.CATEGORIES.indexOf(option)) {
      case 0:
      case 1:
      case 2:
         return 1;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         return 2;
      default:
         return 0;
      }
   }

   /**
    * Create bar code node range.
    */
   static NodeRange createBarcodeResult(FieldBase field) {
      // The same node is both the start and the end, so the range covers exactly one node: the
      // picture or the error text run.
      Node2 picture = generateBarcodeNode(field);
      return new NodeRange(picture, picture);
   }

   /**
    * Writes the field code as a DISPLAYBARCODE instruction.
    */
   static void displayBarcode(FieldBase field) {
      // The instruction text is built first, from the field as it stands, before notifyChange and
      // insertText act on the field.
      String text = buildBarcodeText(field, "DISPLAYBARCODE");
      field.notifyChange();
      field.insertText(text);
      // The old result is cleared after the new text is inserted and before applyUpdate(1) runs.
      field.clearResult();
      field.applyUpdate(1);
   }

   private static Node2 generateBarcodeNode(FieldBase field) {
      RunSource semantics = new RunSource();
      // Property 60 is set to true on the run source that both error text runs use.
      semantics.setValue2(60, BoolExpr.TRUE);
      BitmapSource handler = ((Document) field.getStartNode().getDocument())
         .getTableHelper().getTabs();
      // Without a bitmap generator from the document's table helper, the field shows an error text
      // run instead of an image.
      if (handler == null) {
         return new TextRun2(field.getStartNode().getDocument(),
            "Error! Bar code generator is not set.", semantics);
      }
      ChartPart image = new ChartPart(field.getStartNode()
         .getDocument(), 75);
      TableRecord values = new TableRecord();
      // A field that implements EscapeOptions writes its own options and gets createBitmap. Any
      // other field is cast to ControlWordTable, copied into the record and gets createThumbnail.
      // A field that is neither type throws ClassCastException at that cast.
      EscapeOptions generator = Casts.cast(field,
         EscapeOptions.class);
      Bitmap md;
      if (generator != null) {
         generator.writeOptions(values);
         md = handler.createBitmap(values);
      } else {
         ((ControlWordTable) field).copyTo(values);
         md = handler.createThumbnail(values);
      }
      // A null bitmap from either generator path yields an error text run, not an empty image
      // part.
      if (md == null) {
         return new TextRun2(field.getStartNode().getDocument(),
            "Error! Image was not generated.", semantics);
      } else {
         // The bitmap is stored before applyFillPicture runs, and the wrap type is set to 0 after
         // both.
         image.getImageData().setBitmap(md);
         image.applyFillPicture();
         image.setWrapType(0);
         return image;
      }
   }

   /**
    * For fieldText DISPLAYBARCODE and raw text abc with no quote, the result starts DISPLAYBARCODE
    * "abc". Each extra section name and each switch pair follows, one space before every item.
    */
   private static String buildBarcodeText(FieldBase field,
      String fieldText) {
      FormatSwitches results = field.getResultObject();

      String inputText = field.getRawText();
      // Only raw text that contains a quote is checked for a closing quote. If the text contains a
      // quote but does not end with one, it is still wrapped in added quotes.
      boolean hasTags = StringUtils2.contains(inputText,
         "\"", SequenceConstants.FIVE);
      boolean isTagged = false;
      if (hasTags) {
         isTagged = StringUtils2.endsWithMode(field.getRawText(),
            "\"", SequenceConstants.FIVE);
      }
      StringBuilder field2 = new StringBuilder();
      StringBuilders.appendIfNotNull(field2, fieldText);
      field2.append(' ');
      if (!isTagged) {
         field2.append('"');
      }
      StringBuilders.appendIfNotNull(field2, field.getRawText());
      if (!isTagged) {
         field2.append('"');
      }
      // Section 0 is skipped because the loop starts at 1. With a single section, no section names
      // are written.
      for (int x = 1; x < results.getSections().size(); x++) {
         field2.append(' ');
         StringBuilders.appendIfNotNull(field2,
            results.getSection(x).getCachedName());
      }
      // Each switch is written as its key and then its value's cached name, with a space before
      // each of the two.
      for (SwitchEntry switchProp : results.getSwitches()) {
         // write switch name
         field2.append(' ');
         StringBuilders.appendIfNotNull(field2,
            switchProp.getKey());
         field2.append(' ');
         StringBuilders.appendIfNotNull(field2,
            switchProp.getValue().getCachedName());
      }
      return field2.toString();
   }

}
