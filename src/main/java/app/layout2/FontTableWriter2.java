/*
 * Writes an RTF font table group. write() sets the writer to code page 1252 and opens \fonttbl. It
 * then emits one entry per font of the default font table, using charset 0. After that it emits
 * one entry per charset the context reports, using the Profile stored for that charset. Each entry
 * built by writeFont carries the family, \fcharset, pitch, panose, embedded font data and an
 * optional \*\falt name. The font name itself is encoded in the entry's own code page.
 */
package app.layout2;

import app.core.CodePageTables2;
import app.core.EotUtil;
import app.core.FontMapper;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class FontTableWriter2 {

   /**
    * Returns true only when every char lies between space (32) and 127. An empty string counts as
    * printable.
    */
   private static boolean isPrintableAscii(String str) {
      for (int i = 0; i < str.length(); i++) {
         boolean printableAscii = ' ' <= str.charAt(i);
         printableAscii = printableAscii && str.charAt(i) < 128;
         if (!printableAscii) {
            return false;
         }
      }

      return true;
   }

   /**
    * Writes nothing unless the profile has parts. Each non-null part is first passed through
    * applyEncoding with the font name. Parts that are null before or after that step, or that have
    * no data, are skipped. Each remaining part's bytes are written in two calls, split at
    * EotUtil.headerSize.
    */
   private static void writeEmbeddedFonts(RtfWriter2 writer, Profile entry) {
      if (!entry.hasAnyParts()) {
         return;
      }
      writer.openNamedGroup("\\*\\fontemb");
      writer.writeIfNotEmpty("\\ftruetype");
      for (FontSource part : entry.getAnyParts()) {
         if (part != null) {
            part = part.applyEncoding(entry.getName());
            if (part != null) {
               byte[] bytes = part.getFontData();
               if (bytes != null) {
                  int headerSize = EotUtil.headerSize(bytes);
                  writer.writeBytes(bytes, 0, headerSize);
                  writer.writeBytes(bytes, headerSize, bytes.length);
               }
            }
         }
      }
      writer.closeGroup();
   }

   private static void writePanose(RtfWriter2 writer, Profile entry) {
      if (entry.getBytes() != null) {
         writer.openNamedGroup("\\*\\panose");
         writer.writeHexBytes(entry.getBytes());
         writer.closeGroup();
      }
   }

   /**
    * Weight 1 writes \fprq1 and weight 2 writes \fprq2; any other weight writes no pitch word.
    */
   private static void writeFamilyPrq(RtfWriter2 writer, Profile entry) {
      switch(entry.getWeight()) {
      case 1:
         writer.writeIfNotEmpty("\\fprq1");
         break;
      case 2:
         writer.writeIfNotEmpty("\\fprq2");
      }

   }

   static void write(ConversionContext context) {
      RtfWriter2 writer = context.getFontMapper();
      writer.doubleNewLine();
      writer.setCharset(TextEncoding.forCodePage(1252));
      writer.openNamedGroup("\\fonttbl");
      FontTable2 defaultFont = context.getDefaultFont();

      for (int i = 0; i < defaultFont.getCount(); i++) {
         // Default fonts are numbered by their position and always get charset 0.
         writeFont(writer, i, defaultFont.getFont(i), 0);
      }

      for (int charset : context.getCharsets()) {
         // Charset fonts take their index from indexOfCharset and their Profile from the font
         // table, keyed by the boxed charset.
         int index = context.indexOfCharset(charset);
         Profile entry = (Profile) context.getFontTable().get(Integer.valueOf(charset));
         writeFont(writer, index, entry, charset);
      }

      writer.closeGroup();
      writer.writeLineBreak();
   }

   private static void writeFont(RtfWriter2 writer, int index, Profile entry, int charset) {
      writer.writeLineBreak();
      writer.openGroup();
      writer.writeIfNotEmpty(FontNameCatalog.controlWordFor(charset));
      writer.writeControlWord("\\f", index);
      writeFontFamily(writer, entry);
      int codePage = CodePageTables2.codePageOrDefault(entry.getNumericValue(), 1252);
      // A name made only of printable ASCII gets \fcharset0, unless its code page is 932. Any
      // other name keeps the entry's own value. Example: "Arial" with a value whose code page is
      // not 932 gives 0.
      int fontCharset = codePage != 932 && isPrintableAscii(entry.getName()) ? 0 : entry.getNumericValue();
      // A value of 2, or a name FontMapper treats as symbol or dingbat, forces 2 and overrides the
      // ASCII rule above.
      fontCharset = entry.getNumericValue() == 2 ? 2 : (FontMapper.isSymbolOrDingbat(entry.getName()) ? 2 : fontCharset);
      writer.writeControlWord("\\fcharset", fontCharset);
      writeFamilyPrq(writer, entry);
      writePanose(writer, entry);
      writeEmbeddedFonts(writer, entry);
      String fontName = entry.getName();
      String fontAlt = entry.getClasses();
      // When the name is not printable ASCII but the classes string is, the two swap. The ASCII
      // string becomes the main name and the original goes into \*\falt.
      if (!isPrintableAscii(entry.getName()) && isPrintableAscii(entry.getClasses())) {
         fontName = entry.getClasses();
         fontAlt = entry.getName();
      }

      if (StringUtils3.isNotEmpty(fontAlt)) {
         writer.writeGroupWithText("\\*\\falt", fontAlt, 1);
      }

      // The writer's charset is switched to the entry's code page before the name is escaped. It
      // stays set after this method returns.
      writer.setCharset(TextEncoding.forCodePage(codePage));
      writer.writeEscapedText(fontName, 3);
      writer.endStatement();
      writer.writeCloseBrace();
   }

   /**
    * Scale values 1 to 5 map to \froman, \fswiss, \fmodern, \fscript and \fdecor in that order;
    * any other value gives \fnil.
    */
   private static void writeFontFamily(RtfWriter2 writer, Profile entry) {
      String rtfValue;
      switch(entry.getScale()) {
      case 1:
         rtfValue = "\\froman";
         break;
      case 2:
         rtfValue = "\\fswiss";
         break;
      case 3:
         rtfValue = "\\fmodern";
         break;
      case 4:
         rtfValue = "\\fscript";
         break;
      case 5:
         rtfValue = "\\fdecor";
         break;
      default:
         rtfValue = "\\fnil";
      }

      writer.writeIfNotEmpty(rtfValue);
   }
}
