/*
 * Splits an export into one output per page. savePages walks the page indexes from the owner's
 * paint mode and gives each page a default file name. It then lets the resource listener change
 * that name or supply a stream, sets a ColumnSpec for the page as the owner's paint mode, and has
 * the file saver write the page through a new calculation state. findDocumentInfo supplies the
 * listener from an ElementBase's context.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Casts;
import app.core.FileStreams;
import app.core.PathUtils;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class PageExportHelper
{
	static ResourceListener findDocumentInfo(ConfigSource settings)
	{
		// Returns null when settings is not an ElementBase.
		ElementBase element = Casts.as(settings, ElementBase.class);
		
		if (element != null)
		{
			return element.getContext();
		}
		else
		{
			return null;
		}
	}

	static MimeResult savePages(ResourceListener documentInfo, SheetCalcState baseContext, ObjectFactory2 fileSaver)
	{
		IterableBase pages = ((ElementBase)baseContext.owner).getPaintMode().getImpl().openIterator(baseContext.workbook.getPageCount());
		pages.iterator();
		MimeResult valueUnresolved = null;
		
		while (pages.hasNext())
		{
			int page = pages.next().intValue();
			PageOutputInfo args = new PageOutputInfo();
			args.setPageIndex(page);
			args.setFileName(pageFileName(baseContext.getName(), page));
			
			// callback to determine the page output parameters
			documentInfo.onResource(args);
			// Each page needs either a file name or a stream. An empty name with no stream fails
			// the whole export.
			if (!StringUtils3.isNotEmpty(args.getFileName()) && !args.hasStream())
			{
				throw new IllegalStateException("Document page file cannot be written. When saving the document either output file name should be specified or custom streams should be provided via PageSavingCallback. Please see documentation for details.");
			}
			
			SheetCalcState pageContext = new SheetCalcState(baseContext.workbook, baseContext.sheetData, args.getFileName(), baseContext.owner);
			((ElementBase)pageContext.owner).setPaintMode(new ColumnSpec(page));
			
			if (args.hasStream())
			{
				StreamWrapper pkst = args.getStream();
				
				pageContext.sheetData = pkst.getData();

				// generate the page file
				valueUnresolved = fileSaver.create(pageContext);

				pkst.finish();
			}
			else
			{
				// setup the output stream
				ByteSink2 file = FileStreams.open(args.getFileName(), 2);
				// The file is closed even when writing the page throws.
				try
				{
					pageContext.sheetData = file;
					// generate the page file
					valueUnresolved = fileSaver.create(pageContext);
				}
				finally
				{
					if (file != null)
					{
						file.close();
					}
				}
			}
		}
		
		// Only the last page's result is returned, or null if there were no pages.
		return valueUnresolved;
	}

	private static String pageFileName(String fileName, int pageIndex)
	{
		// An empty base name gives an empty default, which the check after the callback rejects
		// unless the listener supplies a name or a stream.
		if (!StringUtils3.isNotEmpty(fileName))
		{
			return "";
		}
		
		String directory = PathUtils.getParentPath(fileName);
		String namePart = PathUtils.stripExtension(fileName);
		String extensionPart = PathUtils.getFileExtension(fileName);

		// Joins the parent path and the name without extension with a backslash, then adds an
		// underscore, the page index and the extension.
		return StringUtils2.format("{0}\\{1}_{2}{3}", directory, namePart, pageIndex, extensionPart);
	}
}
