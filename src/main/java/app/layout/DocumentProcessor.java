/*
 * Imports a byte stream into a Context2 workbook. The constructor settles the import options.
 * processDocument may first look for an HTML meta charset, then passes the chosen encoding to the
 * context's import settings, parses the stream with an ImportContext, and applies the result only
 * if it produced content.
 */
package app.layout;

import office.calc.core.support.common.StringHelper;
import office.calc.core.support.common.io.LineReader;

class DocumentProcessor
{

	private Context2 context = null;
	private ImportOptions options = null;

	public DocumentProcessor(Context2 context, RecordSource options)
	{
		this.context = context;

		// A missing options object becomes defaults; any other RecordSource type is copied into a
		// fresh ImportOptions, so later code can rely on the concrete type.
		if (options == null)
		{
			this.options = new ImportOptions();
		}
		else
		{

			if (!(options instanceof ImportOptions))
			{
				this.options = new ImportOptions();
				this.options.copyFrom(options);
			}
			else
			{
				this.options = (ImportOptions)options;
			}
		}
		context.getWorkbook().getStyles().get(15).setNumberFormatIndex(1802);
	}


	/**
	 * Reads from the start of the stream and rewinds to 0 afterwards, so the parser still sees
	 * every byte.
	 */
	private String detectCharset(ByteStream src)
	{
		LineReader ir = new LineReader(src);
		String charset = null;
		String line = null;
		int count = 0;
		// only the first lines are searched for a meta charset declaration
		while ((line = ir.readLine()) != null && count<=10)
		{
			// count is raised only after the check, so at most 11 lines are examined.
			count++;
			String html = line.toLowerCase();
			String keyWord = "charset";
			int idx = html.indexOf(keyWord);
			if (((html.trim().startsWith("<meta")) ||
					(html.indexOf("<meta") != -1)) &&
					idx > -1)
			{
				// Keeps the text from "charset" up to just before the line's last character, takes
				// what follows '=' and cuts at the first double quote, apostrophe or slash;
				// content="text/html; charset=utf-8"> yields utf-8.
				charset = html.substring(idx, idx + (html.length() - 1 - idx));
				charset = charset.trim().substring(charset.indexOf("=") + 1);
				idx = charset.indexOf('"');
				if (idx != -1)
				{
					charset = charset.substring(0, idx);
				}
				idx = charset.indexOf('\'');
				if (idx != -1)
				{
					charset = charset.substring(0, idx);
				}
				idx = charset.indexOf('/');
				if (idx != -1)
				{
					charset = charset.substring(0, idx);
				}
				break;
			}
		}
		src.seek(0L);
		// The name comes back lowercase, because the line was lowercased before the search.
		return (!StringHelper.isEmpty(charset) ? charset.trim() : charset);
	}


	public void processDocument(ByteStream br)
	{

		if (options.detectEncoding)
		{
			String charset = detectCharset(br);
			if (!StringHelper.isEmpty(charset))
			{
				try
				{
					// An unknown or unsupported name falls back to the default decoder instead of
					// failing the import.
					options.setEncoding(TextDecoder.forName(charset));
				}
				catch (Exception e)
				{
					options.setEncoding(TextDecoder.getDefault());
				}
			}
		}

		context.getImportSettings().setEncoding(options.getEncoding());

		String filePath = CharUtils.getPath(br);
		ImportContext lz = new ImportContext(filePath, br, context, options);
		lz.parse(filePath, br, null);

		lz.builder.finish();

		if (lz.hasContent())
		{
			lz.apply(context);
			lz.applyTo(context, context.getImportSettings().getTarget());
		}

		// The parsed records are cleared whether or not anything was applied.
		lz.records.clear();
	}
}
