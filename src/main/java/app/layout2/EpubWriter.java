package app.layout2;

import app.core.ArrayOps;
import app.core.Buffer2;
import app.core.ByteUtil2;
import app.core.FileFormats;
import app.core.ImageFormats;
import app.core.Lists;
import app.core.OdfOptions;
import app.core.Pattern2;
import app.core.PathUtils;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import java.util.ArrayList;

/**
 * Writes workbook content as an EPUB archive.
 * <p>
 * Generated parts cover spine documents, resources and packaging metadata.
 */
final class EpubWriter implements ObjectFactory2
{
  /**
   * Removes every character other than hyphen, underscore, ASCII letters, digits and space.
   */
  private static Pattern2 INVALID_NAME_PATTERN = new Pattern2("[^-_a-zA-Z0-9 ]*", 0);

  private ArrayList<NamedResource> manifestItems = new ArrayList<>();
  private ArrayList<NamedResource> xhtmlItems = new ArrayList<>();
  private StringKeyedMap<NamedResource> itemMap = new StringKeyedMap<>();

  private ZipPackage container;
  private SheetCalcState book;
  private HtmlSaveOptions writer;
  private String baseName;
  private String bookId;
  private boolean hasCover;
  private ArrayList<LabelStyle> spineItems;

  /**
   * Ensures the cover thumbnail is in a supported image format (GIF, JPEG or PNG).
   */
  private static void checkThumbnailFormat(int format)
  {
    // A format of 0 means detection failed. Any detected format outside the three accepted codes
    // is rejected.
    if (format == 0) {
      throw new IllegalStateException("Thumbnail data is in unknown format.");
    }
    if ((format != 9) && (format != 5) && (format != 6)) {
      throw new UnsupportedOperationException("Only Gif, Jpeg and Png thumbnails are supported for ePub.");
    }
  }

  /**
   * Creates and registers an XHTML cover page document referencing the cover image.
   */
  private void writeCoverPage(String imageName)
  {
    Buffer2 os = new Buffer2();
    try {
      BinaryXmlWriter writer = new BinaryXmlWriter(os, this.writer);
      writer.openRootElement("html");
      writer.openElement("head", 0);
      writer.writeElement("title", "Cover");
      writer.openElement("style", 0);
      writer.writeAttribute("type", "text/css");
      writer.writeText("body { text-align: center; padding:0pt; margin: 0pt; }");
      writer.closeElement("style");
      writer.closeElement("head");
      writer.openElement("body", 0);
      writer.openElement("img", 1);
      writer.writeAttribute("src", imageName);
      writer.writeAttribute("alt", "Cover Image");
      writer.writeAttribute("style", "height: 100%");
      writer.closeElement("img");
      writer.closeElement("body");
      writer.endDocument();
      ByteResource page = new ByteResource(this.writer.getEncoding(), this.writer.getContentType(), "cover/cover-page.html", os);
      Lists.addAndGetIndex(manifestItems, page);
      Lists.addAndGetIndex(xhtmlItems, page);
    }
    finally {
      os.close();
    }
  }

  /**
   * Registers the exported body document as an XHTML page, if it was written to a stream.
   */
  private void addCoverPage(Buffer2 bodyStream)
  {
    if (bodyStream != null) {
      ByteResource page = new ByteResource(writer.getEncoding(), writer.getContentType(), EpubWriterBase.htmlFileName(baseName), bodyStream);
      Lists.addAndGetIndex(manifestItems, page);
      Lists.addAndGetIndex(xhtmlItems, page);
    }
  }

  /**
   * Adds the cover image resource under the cover/ path and indexes it by that path.
   */
  private void addCoverImage(String imageName, String ext, byte[] data)
  {
    String path = "cover/" + imageName;
    ByteResource imageResource = new ByteResource("image/" + ext, path, data);
    Lists.addAndGetIndex(manifestItems, imageResource);
    itemMap.put(path, imageResource);
  }

  /**
   * Appends resources produced during export to the manifest; XHTML documents also go to
   * the document list, all others are indexed by path.
   */
  private void addManifestItems(ArrayList<NamedResource> buffer)
  {
    for (NamedResource item : buffer) {
      Lists.addAndGetIndex(manifestItems, item);
      // Items named as XHTML join the document list, and the rest are indexed by their path.
      if ("application/xhtml+xml".equals(item.getName())) {
        Lists.addAndGetIndex(xhtmlItems, item);
      }
      else {
        itemMap.put(item.getMimeType(), item);
      }
    }
  }

  /**
   * Performs the primary export pass into intermediate body content using HTML
   * conversion machinery, then registers the resulting document plus cover metadata.
   */
  private void buildContent()
  {
    // Works on a clone, so the settings changed below do not alter the caller's options.
    this.writer = ((HtmlSaveOptions) book.owner).cloneOptions();
    writer.setExportDocumentStructure(true);
    writer.setExportDocumentStructure(true);
    writer.setContentType("application/xhtml+xml");
    writer.markFooterPresent();
    writer.markHeaderPresent();
    writer.setExportSemanticTags(false);
    int codePage = writer.getEncoding().getCodePage();
    // Any code page other than UTF-8, UTF-16LE or UTF-16BE is replaced by a fresh OdfOptions.
    if ((codePage != TextEncoding.utf8().getCodePage()) && (codePage != TextEncoding.utf16Le().getCodePage()) && (codePage != TextEncoding.utf16BeMarker().getCodePage())) {
      writer.setEncoding(new OdfOptions(false));
    }
    // A body stream exists only when the max table width is 0. Otherwise addCoverPage registers
    // nothing.
    Buffer2 bodyStream = writer.getMaxTableWidth() == 0 ? new Buffer2() : null;
    TocBuilder toc = new TocBuilder(writer.getHeadingLevelCount());
    ItemList12 paginator = new ItemList12();
    HtmlDocumentWriter2 docWriter = new HtmlDocumentWriter2(book.workbook, bodyStream, null, writer, book, paginator, toc);
    toc.setDocument(docWriter);
    docWriter.renderSingleNode();
    // The cover is added before the exported items, so the cover image and cover page come first
    // in the manifest and document lists.
    addCoverIfPresent();
    addManifestItems(paginator.getItems());
    addCoverPage(bodyStream);
    spineItems = toc.getNavPoints();
    // Must run last, because it copies every manifest entry collected above into the package.
    addContentItems();
  }

  /**
   * Generates the EPUB navigation control document from the collected table of contents entries.
   */
  private void writeTableOfContents()
  {
    NcxWriter ncx = new NcxWriter(baseName, book, spineItems, bookId);
    ncx.writeNcx();
    container.getEntries().addEntry(ncx.getSource());
  }

  /**
   * Writes the OPF package manifest and spine ordering for all XHTML documents and assets.
   */
  private void writeContentDocument()
  {
    OpfPackageWriter opf = new OpfPackageWriter(baseName, book, xhtmlItems, itemMap.values(), hasCover, bookId);
    opf.writeOpf();
    container.getEntries().addEntry(opf.getSource());
  }

  /**
   * Adds the EPUB container descriptor part to the package.
   */
  private void writeContainerXml()
  {
    ContainerXmlWriter writer = new ContainerXmlWriter(baseName, book);
    writer.writeContainer();
    container.getEntries().addEntry(writer.getSource());
  }

  /**
   * Derives a filesystem-safe base filename from workbook metadata or file name and stores
   * it for reuse across generated document parts.
   */
  private void determineBaseName()
  {
    // An empty result after trimming and stripping falls back to the file name without its
    // extension, then to "document".
    String name = INVALID_NAME_PATTERN.replaceAll(StringUtils2.trim(book.workbook.getDocumentProps().getTitle()), "");
    if (StringUtils3.isNotEmpty(name)) {
      baseName = name;
    }
    else {
      baseName = StringUtils3.isNotEmpty(book.getName()) ? PathUtils.stripExtension(book.getName()) : "document";
    }
  }

  /**
   * Adds every manifest resource to the package under OEBPS/.
   */
  private void addContentItems()
  {
    for (NamedResource buffer : manifestItems) {
      PackagePart part = new PackagePart("OEBPS/" + buffer.getMimeType(), buffer.createStream());
      container.getEntries().addEntry(part);
    }
  }

  /**
   * Detects and registers workbook thumbnail data as the EPUB cover image, exporting
   * an XHTML wrapper page and manifest entry when an image is present.
   */
  private void addCoverIfPresent()
  {
    byte[] data = book.workbook.getDocumentProps().getThumbnail();
    hasCover = ArrayOps.isNotEmpty(data);
    if (hasCover) {
      int format = ImageFormats.detectFormat(data);
      checkThumbnailFormat(format);
      String ext = FileFormats.getExtension(format);
      String imageName = "cover-image." + ext;
      addCoverImage(imageName, ext, data);
      writeCoverPage(imageName);
    }
  }

  @Override
  public final MimeResult create(SheetCalcState source)
  {
    book = source;
    book.layoutOrder();
    container = new ZipPackage();
    // A new random identifier is made on every call, so two exports of the same book differ.
    bookId = "urn:uuid:" + ByteUtil2.randomUuid();
    // The base name must exist before buildContent, which uses it for the body file name.
    determineBaseName();
    buildContent();
    // These writers read the document list, item map, cover flag and nav points, so they must
    // follow buildContent.
    writeContainerXml();
    writeContentDocument();
    writeTableOfContents();
    container.writeEntries(book.sheetData, "application/epub+zip", null);
    return new MimeResult("application/epub+zip");
  }
}
