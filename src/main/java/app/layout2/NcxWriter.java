/*
 * Writes an NCX navigation document: a doctype, a head of dtb metadata, the document title and
 * author labels, then a navMap whose navPoints nest by each entry's level. writeNavPoint opens a
 * navPoint and leaves it open, and writeNavPoints closes them as levels fall and at the end, so
 * deeper entries become children. The fallback file name for entries without one is set in
 * writeNcx before writeNavPoints runs.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.PathUtils;
import app.core.StringUtils3;

final class NcxWriter extends EpubWriterBase
{
	private java.util.ArrayList<LabelStyle> entries;
	private String uid;
	private int navPointCount;
	private String defaultTitle;

	NcxWriter(String dir, SheetCalcState bookNode, java.util.ArrayList<LabelStyle> items, String uid)
	{
		super(EpubWriterBase.ncxFileName(dir, false), dir, bookNode);

		this.entries = items;
		this.uid = uid;
	}

	private void writeNavPoints()
	{
		String src;
		int playOrder;
		int level;

		if (entries != null)
		{
			int count = entries.size();
		}

		level = 0;
		playOrder = 1;

		for (LabelStyle item : entries != null ? entries : new java.util.ArrayList<LabelStyle>())
		{
			String path = item.fileName;
			if (path == null)
			{
				// Entries with no file name point at the file that htmlFileName gives for the book
				// id.
				path = defaultTitle;
			}

			if (item.id != null)
			{
				src = path + "#" + item.id;
			}
			else
			{
				src = path;
			}

			// level is the nesting depth. Skipped levels get "***" placeholders sharing
			// this playOrder. For example, going from 1 to 4 adds placeholders at depths 2 and 3.
			for (int i = level + 1; i < item.level; i++)
			{
				writeNavPoint(playOrder, "***", src);
			}

			// Closes every open navPoint at the new entry's depth or deeper; for levels 1, 2, 1
			// the third entry closes two before opening its own.
			while (level >= item.level)
			{
				endElement();
				level--;
			}

			String title = item.text;
			if (title == null)
			{
				// Untitled entries fall back to the file name without its extension.
				title = PathUtils.stripExtension(path);
			}

			writeNavPoint(playOrder, title, src);
			playOrder++;
			level = item.level;
		}

		// Closes whatever is still open so the navMap ends balanced.
		while (level > 0)
		{
			endElement();
			level--;
		}
	}

	private void writeNavLabel(String name, String text)
	{
		// Nothing, not even the wrapper element, is written when isNotEmpty is false.
		if (StringUtils3.isNotEmpty(text))
		{
			startElement(name);
			startElement("text");
			writeText(text);
			endBlockElement();
			endBlockElement();
		}
	}

	private void writeNavPoint(int playOrder, String title, String src)
	{
		startElement("navPoint");

		// IDs count every navPoint, placeholders included, giving np1, np2 and so on, while
		// playOrder counts only real entries.
		navPointCount++;
		setAttribute("id", "np" + NumberFormatHelper.formatLongD(navPointCount));
		writeIntValue("playOrder", playOrder);

		writeNavLabel("navLabel", title);

		startElement("content");
		setAttribute("src", src);
		endElement();
	}

	/**
	 * Writes the document type declaration with its public and system identifiers.
	 */
	private void writeDoctype(String rootName, String publicId, String systemId)
	{
		writeRaw("<!DOCTYPE " + rootName + " PUBLIC \"" + publicId + "\" \"" + systemId + "\">");
	}

	final void writeNcx()
	{
		startDocument();

		writeDoctype("ncx", "-//NISO//DTD ncx 2005-1//EN", "http://www.daisy.org/z3986/2005/ncx-2005-1.dtd");

		startElement("ncx");
		setAttribute("xmlns", "http://www.daisy.org/z3986/2005/ncx/");
		setAttribute("version", "2005-1");
		setAttribute("xml:lang", getLanguage());
		{
			startElement("head");
			{
				writeMeta("dtb:uid", uid);
				writeMeta("dtb:depth", "1");

				// The generator meta is written only when the book node asks for it.
				if (getBookNode().isExportGeneratorName())
				{
					writeMeta("dtb:generator", "Aspose.Words for Android via Java 23.3.0");
				}

				writeMeta("dtb:totalPageCount", "0");
				writeMeta("dtb:maxPageNumber", "0");
			}
			endElement();

			writeNavLabel("docTitle", EpubWriterBase.titleOrDefault(getBookModel().getDocumentProps().getTitle()));
			writeNavLabel("docAuthor", getBookModel().getDocumentProps().getAuthor());

			defaultTitle = EpubWriterBase.htmlFileName(getBookId());

			startElement("navMap");
			{
				writeNavPoints();
			}
			endElement();
		}

		finishDocument();
	}
}
