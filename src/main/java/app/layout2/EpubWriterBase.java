/*
 * Base for writers that produce EPUB package parts (NCX, HTML and OPF files under OEBPS) through
 * the element API of PropertyWriter. The writer is built on a PackagePart made from the file path
 * and also keeps the book id and the sheet state. Subclasses use its helpers to build standard
 * file names, write optional items and meta elements, and find the language of the default style.
 */
package app.layout2;

import app.core.OdfOptions;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

abstract class EpubWriterBase extends PropertyWriter
{
    protected EpubWriterBase(String filePath, String bookId, SheetCalcState sheet)
    {
        // Delegating to the private constructor lets the PackagePart exist before super runs, so
        // its content info can be passed up.
        this(new PackagePart(filePath), bookId, sheet);
    }

    private EpubWriterBase(PackagePart part, String bookId, SheetCalcState sheet)
    {
        // All instances share the one static `OdfOptions(false)` encoding. Indenting follows the
        // save options of the sheet's owner.
        super(part.getContentInfo(), encoding, sheet.owner.isPrettyFormat(), true);
        this.source = part;
        this.bookId = bookId;
        this.book = sheet;
    }

    static String ncxFileName(String baseName, boolean rootLevel)
    {
        // rootLevel puts the NCX at the package root, otherwise under OEBPS; for example "book"
        // gives "book.ncx" or "OEBPS/book.ncx".
        return StringUtils2.format(rootLevel ? "{0}.ncx" : "OEBPS/{0}.ncx", baseName);
    }

    static String htmlFileName(String baseName)
    {
        return StringUtils2.format("{0}.html", baseName);
    }

    static String opfFileName(String baseName)
    {
        return StringUtils2.format("OEBPS/{0}.opf", baseName);
    }

    protected static String titleOrDefault(String title)
    {
        return StringUtils3.isNotEmpty(title) ? title : "Untitled";
    }

    protected final void writeItem(String tag, String attributeA, String valueA, String valueB)
    {
        // When valueB is empty, nothing is written, not even an empty element or its attribute.
        if (StringUtils3.isNotEmpty(valueB))
        {
            startElement(tag);
            setAttribute(attributeA, valueA);
            writeText(valueB);
            endElement();
        }
    }

    protected final void writeMeta(String name, String content)
    {
        startElement("meta");
        setAttribute("name", name);
        setAttribute("content", content);
        endElement();
    }

    final String getOpfPath()
    {
        // The OPF path is derived from the book id, so it always lies under OEBPS.
        return opfFileName(bookId);
    }

    final Document getBookModel()
    {
        return book.workbook;
    }

    final HtmlSaveOptions getBookNode()
    {
        // The cast assumes the sheet's owner is an HtmlSaveOptions; any other owner type throws
        // ClassCastException.
        return (HtmlSaveOptions)book.owner;
    }

    final String getBookId()
    {
        return bookId;
    }

    final PackagePart getSource()
    {
        return source;
    }

    protected final String getLanguage()
    {
        // Only the style with id 0 is consulted; the value its run properties return from
        // getLeftIndent is handed to LocaleIds as the locale id.
        ElementNode node = book.workbook.getStyleCollection().findStyleByStyleId(0, false);
        if (node != null)
        {
            String locale = LocaleIds.getLocaleName(node.getRunProps().getLeftIndent());
            if (StringUtils3.isNotEmpty(locale))
            {
                return locale;
            }
        }
        // Falls back to en-US when there is no such style or the id maps to no name.
        return "en-US";
    }
    private static TextEncoding encoding = new OdfOptions(false);
    private String bookId;
    private PackagePart source;
    private SheetCalcState book;
}
