package app.layout2;

/**
 * Names of the save format codes (10 DOC, 20 DOCX, 30 RTF, 40 PDF, 50 HTML, 60 ODT, 70 text, 100
 * and up the image formats), as messages about a format show them.
 */
final class EncryptDict
{
	private EncryptDict()
	{
	}

	/** The name of a save format, or "Unknown" for a code that names none. */
	static String nameOf(int saveFormat)
	{
		switch (saveFormat)
		{
			case 10: return "Doc";
			case 11: return "Dot";
			case 20: return "Docx";
			case 21: return "Docm";
			case 22: return "Dotx";
			case 23: return "Dotm";
			case 24: return "FlatOpc";
			case 25: return "FlatOpcMacroEnabled";
			case 26: return "FlatOpcTemplate";
			case 27: return "FlatOpcTemplateMacroEnabled";
			case 30: return "Rtf";
			case 31: return "WordML";
			case 40: return "Pdf";
			case 41: return "Xps";
			case 42: return "XamlFixed";
			case 43: return "Svg";
			case 44: return "HtmlFixed";
			case 45: return "OpenXps";
			case 46: return "Ps";
			case 47: return "Pcl";
			case 50: return "Html";
			case 51: return "Mhtml";
			case 52: return "Epub";
			case 53: return "Azw3";
			case 54: return "Mobi";
			case 60: return "Odt";
			case 61: return "Ott";
			case 70: return "Text";
			case 71: return "XamlFlow";
			case 72: return "XamlFlowPack";
			case 73: return "Markdown";
			case 100: return "Tiff";
			case 101: return "Png";
			case 102: return "Bmp";
			case 103: return "Emf";
			case 104: return "Jpeg";
			case 105: return "Gif";
			case 106: return "Eps";
			default: return "Unknown";
		}
	}

	/**
	 * The image save format that writes pictures of an image type (the codes of
	 * ImageFormats.detectFormat): 100 Tiff, 101 Png, 102 Bmp, 103 Emf, 104 Jpeg, 105 Gif; 43 for
	 * Svg. A type with no save format of its own (Wmf, Pict, unknown) is saved as Png.
	 */
	static int forContentType(int imageType)
	{
		switch (imageType)
		{
			case 2: return 103;
			case 5: return 104;
			case 7: return 102;
			case 8: return 100;
			case 9: return 105;
			case 37: return 43;
			default: return 101;
		}
	}
}
