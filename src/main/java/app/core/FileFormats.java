/*
 * Builds lookup tables once, in the static block, from register calls, then answers queries by id
 * or by extension. Each table keeps the first value registered for a key, so the order of the
 * calls decides the answers. The first extension or MIME type listed for an id becomes its
 * default, and an extension or MIME type shared by several ids resolves to the id registered
 * first.
 */
package app.core;

/**
 * Maps format ids to format names, MIME types and file extensions.
 */
public final class FileFormats{

	/**
	 * Display name per id; each id keeps the name from its first register call.
	 */
	private static SparseArray<String> typeNames = new SparseArray<>(50);
	private static StringKeyedMap<Integer> idsByMimeType = new StringKeyedMap<>(false);
	/**
	 * Maps an extension to an id and is looked up by getTypeIdForExtension; the first id to claim
	 * an extension keeps it.
	 */
	private static StringKeyedMap<Integer> idsByExtension = new StringKeyedMap<>(false);
	/**
	 * Default MIME type per id; an id registered only with null MIME types, such as 26, has none.
	 */
	private static SparseArray<String> mimeTypes  = new SparseArray<>();
	private static SparseArray<String> extensions  = new SparseArray<>();

	static {
		// Both XML MIME types map to id 1, but getMimeType(1) gives text/xml because it is
		// registered first; id 1 gets no extension.
		register(1, "Xml", "text/xml", null);
		register(1, "Xml", "application/xml", null);

		// getExtension(8) gives tif, while both tif and tiff look up to 8.
		register(8, "Tiff", "image/tiff", "tif");
		register(8, "Tiff", null, "tiff");
		register(7, "Bmp", "image/bmp", "bmp");
		register(6, "Png", "image/png", "png");
		register(5, "Jpeg", "image/jpeg", "jpeg");
		register(5, "Jpeg", null, "jpg");

		register(2, "Emf", "image/x-emf", "emf");
		register(3, "Wmf", "image/x-wmf", "wmf");
		register(4, "Pict", "image/x-pict", "pict");
		register(4, "Pict", null, "pct");
		register(9, "Gif", "image/gif", "gif");
		
		register(35, "Xps", "application/vnd.ms-xpsdocument", "xps");
		register(36, "Oxps", "application/oxps", "oxps");

		register(34, "Pdf", "application/pdf", "pdf");
		register(41, "Ps", "application/postscript", "ps");
		register(42, "Pcl", "application/pcl", "pcl");
		register(37, "Svg", "image/svg+xml", "svg");

		register(30, "Epub", "application/epub+zip", "epub");
		register(31, "Azw3", "application/x-mobi8-ebook", "azw3");

		register(25, "Html", "text/html", "html");
		register(25, "Html", null, "htm");
		register(25, "Html", null, "xhtml");

		// html already belongs to 25, so this only records the name and the extension for 26;
		// getTypeIdForExtension("html") still gives 25.
		register(26, "HtmlFixed", null, "html");

		register(32, "Txt", "text/plain", "txt");

		register(33, "Md", "text/markdown", "md");
		register(33, "Md", null, "markdown");
		register(33, "Md", null, "markdn");
		register(33, "Md", null, "mdown");
		register(33, "Md", null, "mdwn");
		register(33, "Md", null, "mkdn");
		register(33, "Md", null, "mkd");

		register(11, "Doc", "application/msword", "doc");
		register(12, "Dot", "application/msword", "dot");
		// doc already maps to 11, so looking up doc never yields 10.
		register(10, "DocPreWord97", null, "doc");

		register(24, "Rtf", "application/rtf", "rtf");
		register(17, "WordML", "text/xml", "wml");
		register(17, "WordML", null, "wordml");
		// Id 1 registered no extension, so the extension xml resolves to 17.
		register(17, "WordML", null, "xml");
		
		register(27, "Mhtml", "multipart/related", "mht");
		register(27, "Mhtml", null, "mhtml");
		register(27, "Mhtml", null, "mhtm");
		register(27, "Mhtml", null, "msg");
		register(27, "Mhtml", null, "eml");

		register(28, "Mobi", "application/x-mobipocket-ebook", "mobi");
		register(28, "Mobi", null, "prc");

		register(29, "Chm", "application/vnd.ms-htmlhelp", "chm");

		register(13, "Docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
		register(14, "Docm", "application/vnd.ms-word.document.macroEnabled.12", "docm");
		register(15, "Dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
		register(16, "Dotm", "application/vnd.ms-word.template.macroEnabled.12", "dotm");

		register(22, "Odt", "application/vnd.oasis.opendocument.text", "odt");
		register(23, "Ott", "application/vnd.oasis.opendocument.text-template", "ott");

		// All four FlatOpc ids share fopc, which resolves to 18, the first of them.
		register(18, "FlatOpc", "application/vnd.openxmlformats-officedocument.wordprocessingml.document+xml", "fopc");
		register(19, "FlatOpcMacroEnabled", "application/vnd.ms-word.document.macroEnabled.main+xml", "fopc");
		register(20, "FlatOpcTemplate", "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml", "fopc");
		register(21, "FlatOpcTemplateMacroEnabled", "application/vnd.ms-word.template.macroEnabledTemplate.main+xml", "fopc");
		
		register(39, "XamlFlow", "application/xaml+xml", "xaml");
		register(40, "XamlFlowPack", "application/xaml+xml", "xamlpack");
		register(38, "XamlFixed", "application/xml", "xaml");
		
		register(43, "QuickTimeMovie", "application/movie", "mov");
		register(44, "Ico", "image/x-icon", "ico");

		register(45, "Odttf", "application/vnd.openxmlformats-officedocument.obfuscatedFont", "odttf");
	}

	public static String getTypeName(int typeId) {
		String s = typeNames.get(typeId);
		StringUtils3.isNotEmpty(s);
		return s;
	}

	public static String getExtension(int typeId) {
		return extensions.get(typeId);
	}

	public static String getMimeType(int typeId) {
		return mimeTypes.get(typeId);
	}

	/**
	 * A null MIME type or extension skips that pair of tables; an id or key already present is
	 * left unchanged rather than overwritten.
	 */
	private static void register(int typeId, String typeName, String mimeType, String extension)
	{
		if (!typeNames.containsKey(typeId)) {
	        typeNames.add(typeId, typeName);
		}

		if (mimeType != null)
		{
			if (!mimeTypes.containsKey(typeId)) {
		        mimeTypes.add(typeId, mimeType);
			}

			if (!idsByMimeType.containsKey(mimeType)) {
				idsByMimeType.put(mimeType, typeId);
			}
		}

		if (extension != null)
		{
			if (!extensions.containsKey(typeId)) {
		        extensions.add(typeId, extension);
			}

			if (!idsByExtension.containsKey(extension)) {
				idsByExtension.put(extension, typeId);
			}
		}
	}

	public static int getTypeIdForExtension(String extension) {
		if (!StringUtils3.isNotEmpty(extension)) {
			return 0;
		}
		
		// substring(1) drops one leading character, so when the contains check matches, .png is
		// looked up as png and gives 6.
		String ext = StringUtils2.contains(extension, ".", SequenceConstants.FIVE) ? extension.substring(1) : extension;
		// An unregistered extension gives 0, which no register call uses as an id, so 0 means not
		// found.
		return idsByExtension.valueOrDefault(ext, 0).intValue();
    }
}
