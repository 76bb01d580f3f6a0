/*
 * Maps numeric load format codes to their display names.
 */
package app.layout2;

public final class LoadFormatNames {
  /**
   * Returns the string name of load format.
   */
  public static String getLoadFormatName(int type)
  {
    // For example 20 gives "Docx" and 63 gives "Markdown".
    switch (type)
    {
      case 0: return "Auto";
      case 255: return "Unknown";
      case 30: return "Rtf";
      case 31: return "WordML";
      case 10: return "Doc";
      case 11: return "Dot";
      case 12: return "DocPreWord60";
      case 20: return "Docx";
      case 21: return "Docm";
      case 22: return "Dotx";
      case 23: return "Dotm";
      case 24: return "FlatOpc";
      case 25: return "FlatOpcMacroEnabled";
      case 26: return "FlatOpcTemplate";
      case 27: return "FlatOpcTemplateMacroEnabled";
      case 60: return "Odt";
      case 61: return "Ott";
      case 62: return "Text";
      case 63: return "Markdown";
      case 50: return "Html";
      case 51: return "Mhtml";
      case 55: return "Epub";
      case 52: return "Mobi";
      case 54: return "Azw3";
      case 64: return "Pdf";
      case 65: return "Xml";
      case 53: return "Chm";
      // Unlisted codes give this message, which differs from the "Unknown" returned for code 255.
      default: return "Unknown LoadFormat value.";
    }
  }
}
