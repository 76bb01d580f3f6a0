/*
 * Turns a numeric file-format code into its name. Codes 0 to 45 map to fixed names covering
 * images, word-processing, e-book, text, fixed-layout and other formats. Any other value yields a
 * fixed text instead of an exception.
 */
package app.core;

public final class FileFormatNames {
   /**
    * The mapping is positional, so renumbering a case changes the name printed for that code, and
    * values outside 0 to 45 get text rather than an error.
    */
   public static String formatName(int n) {
      switch (n) {
         case 0:
            // Code 0 is named Unknown, which differs from the text the default branch returns.
            return "Unknown";
         case 1:
            return "Xml";
         case 2:
            return "Emf";
         case 3:
            return "Wmf";
         case 4:
            return "Pict";
         case 5:
            return "Jpeg";
         case 6:
            return "Png";
         case 7:
            return "Bmp";
         case 8:
            return "Tiff";
         case 9:
            return "Gif";
         case 10:
            return "DocPreWord97";
         case 11:
            return "Doc";
         case 12:
            return "Dot";
         case 13:
            return "Docx";
         case 14:
            return "Docm";
         case 15:
            return "Dotx";
         case 16:
            return "Dotm";
         case 17:
            return "WordML";
         case 18:
            return "FlatOpc";
         case 19:
            return "FlatOpcMacroEnabled";
         case 20:
            return "FlatOpcTemplate";
         case 21:
            return "FlatOpcTemplateMacroEnabled";
         case 22:
            return "Odt";
         case 23:
            return "Ott";
         case 24:
            return "Rtf";
         case 25:
            return "Html";
         case 26:
            return "HtmlFixed";
         case 27:
            return "Mhtml";
         case 28:
            return "Mobi";
         case 29:
            return "Chm";
         case 30:
            return "Epub";
         case 31:
            return "Azw3";
         case 32:
            return "Txt";
         case 33:
            return "Markdown";
         case 34:
            return "Pdf";
         case 35:
            return "Xps";
         case 36:
            return "OpenXps";
         case 37:
            return "Svg";
         case 38:
            return "XamlFixed";
         case 39:
            return "XamlFlow";
         case 40:
            return "XamlFlowPack";
         case 41:
            return "Ps";
         case 42:
            return "Pcl";
         case 43:
            return "Mov";
         case 44:
            return "Ico";
         case 45:
            return "Odttf";
         default:
            // Returned for negative values and values above 45, so the method never returns null.
            return "Unknown FileFormat value.";
      }
   }
}
