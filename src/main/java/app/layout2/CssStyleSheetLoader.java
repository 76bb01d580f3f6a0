package app.layout2;

import app.core.PathUtils;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextFileWriter;

final class CssStyleSheetLoader extends DeferredValue
{
	private String styleSheetName;
	private ResourceLocator styleSheet;

	CssStyleSheetLoader(String input, HtmlSaveOptions options)
	{
		// An explicit external stylesheet name always overrides other options.
		String cssFileName = PathUtils.getFileName(options.getCssStyleSheetFileName());
		if (StringUtils3.isNotEmpty(cssFileName))
		{
			styleSheetName = cssFileName;
			if (!PathUtils.hasExtension(styleSheetName))
			{
				styleSheetName += ".css";
			}
		}
		else
		{
			// Otherwise the input file name is used with its extension replaced by ".css". Empty
			// input leaves the name null, so getKey returns null.
			styleSheetName = StringUtils3.isNotEmpty(input) ? PathUtils.replaceExtension(PathUtils.getFileName(input), ".css") : null;
		}

		// Get the folder for the stylesheet.
		String resourcesFolder = resolveDefaultName(options);

		styleSheet = new ResourceLocator(input, null, resourcesFolder, options.getResourceFolderAlias(), "", false, true);
	}

	/** 
	 Determines the name of the resource folder.
	 
	 @param options The HTML save options.
	 @return The resource folder name.
	*/
	private static String resolveDefaultName(HtmlSaveOptions options)
	{
		// The folder of an explicit stylesheet path wins when it has one. Otherwise the resource
		// folder option is used.
		if (!StringUtils2.equalsNullSafe(options.getCssStyleSheetFileName(), ""))
		{
			String styleSheetFolder = PathUtils.getParentPath(options.getCssStyleSheetFileName());
			if (!StringUtils2.equalsNullSafe(styleSheetFolder, ""))
			{
				return styleSheetFolder;
			}
		}

		return options.getResourceFolder();
	}

	/** 
	 Gets the key used to cache the current resource.<p>If the style sheet name is null, the key is null too.</p>
	*/
	@Override
	final String getKey()
	{
		return styleSheetName != null ? styleSheet.resolvePath(styleSheetName) : null;
	}

	@Override
	protected final void handleValue(String buffer)
	{
		getKey();

		// The folder is checked before the file is written.
		styleSheet.validateFolder();
		String filePath = styleSheet.joinWithFolder(styleSheetName);

		TextFileWriter writer = new TextFileWriter(filePath);

		try
		{
			writer.write(buffer);
		}
		finally
		{
			// The writer is closed even when the write throws.
			writer.close();
		}
	}
}
