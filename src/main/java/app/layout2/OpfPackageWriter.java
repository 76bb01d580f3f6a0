/*
 * Writes the OPF package document of an EPUB book. It writes the package attributes, then Dublin
 * Core metadata taken from the document properties, then a manifest and spine over the given
 * resources, and an optional cover guide. Ids in the manifest and spine go through a map built
 * from all those ids just before the manifest, so the call order in writeOpf matters.
 */
package app.layout2;

import app.core.DateTimeFormatter;
import app.core.ChildList;
import app.core.CalendarDate;
import app.core.StringSet;
import app.core.StringUtils2;
import app.core.TypedCollection;
import app.core.XmlWriter2;

final class OpfPackageWriter extends EpubWriterBase {
    /**
     * Listed both in the manifest and, as itemrefs, in the spine.
     */
    private Iterable<NamedResource> items;
    /**
     * Listed in the manifest only; they never appear in the spine.
     */
    private Iterable<NamedResource> extraItems;
    private boolean hasCover;
    private String uid;
    /**
     * Null until buildIdMap runs; resolveId returns ids unchanged while it is null.
     */
    private ChildList<String> idMap;

    OpfPackageWriter(String bookId, SheetCalcState book, Iterable<NamedResource> items, Iterable<NamedResource> extraItems, boolean hasCover, String uid) {
        super(EpubWriterBase.opfFileName(bookId), bookId, book);
        this.items = items;
        this.extraItems = extraItems;
        this.hasCover = hasCover;
        this.uid = uid;
    }

    /**
     * Falls back to the original id when the map is missing or has no entry for it.
     */
    private String resolveId(String id) {
        if (this.idMap != null) {
            String mapped = this.idMap.lookup(id);
            return mapped != null ? mapped : id;
        }
        return id;
    }

    /**
     * An element that holds only text.
     */
    private void writeTextElement(String name, String text) {
        writeStartElement(name);
        setTitle(text != null ? text : "");
        endElement();
    }

    private void writeItemRef(String id) {
        writeStartElement("itemref");
        writeAttribute("idref", resolveId(id));
        endElement();
    }

    private void writeItem(NamedResource item) {
        // The resource's getMimeType value serves as both id and href, and getName as the
        // media-type attribute.
        writeItemElement(item.getMimeType(), item.getMimeType(), item.getName());
    }

    private void writeCreators() {
        String authors = getBookModel().getDocumentProps().getAuthor();
        // Each ';'-separated author becomes its own dc:creator after trimming, e.g. "A; B" gives
        // creators A and B.
        String[] names = StringUtils2.splitChar(authors, ';');
        for (String name : names) {
            String authorName = StringUtils2.trim(name);
            writeItem("dc:creator", "opf:role", "aut", authorName);
        }
    }

    /**
     * Collects every id the manifest and spine use, ncx included, and keeps the map returned by
     * sanitizeNames for resolveId.
     */
    private void buildIdMap() {
        TypedCollection<String> tags = new StringSet();
        tags.add("ncx");
        for (NamedResource item : this.items) {
            tags.add(item.getMimeType());
        }
        for (NamedResource item2 : this.extraItems) {
            tags.add(item2.getMimeType());
        }
        this.idMap = XmlWriter2.sanitizeNames(tags);
    }

    private void writeManifestItems() {
        for (NamedResource item : this.items) {
            writeItem(item);
        }
        for (NamedResource item2 : this.extraItems) {
            writeItem(item2);
        }
    }

    private void writeGuide() {
        // The guide, with its fixed cover-page reference, is written only when a cover exists.
        if (this.hasCover) {
            writeStartElement("guide");
            writeEmptyElement("reference", "href", "cover/cover-page.html", "type", "cover", "title", "Cover");
            endBlockElement();
        }
    }

    private void writeSpine() {
        writeStartElement("spine");
        // The toc attribute has to match the id of the ncx manifest item, so both resolve "ncx"
        // the same way.
        writeAttribute("toc", resolveId("ncx"));
        for (NamedResource item : this.items) {
            writeItemRef(item.getMimeType());
        }
        endBlockElement();
    }

    private void writeManifest() {
        writeStartElement("manifest");
        writeItemElement("ncx", EpubWriterBase.ncxFileName(getBookId(), true), "application/x-dtbncx+xml");
        writeManifestItems();
        endBlockElement();
    }

    private void writeMetadata() {
        writeStartElement("metadata");
        writeAttribute("xmlns:opf", "http://www.idpf.org/2007/opf");
        writeAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
        writeTextElement("dc:title", EpubWriterBase.titleOrDefault(getBookModel().getDocumentProps().getTitle()));
        writeCreators();
        writeTextElement("dc:publisher", getBookModel().getDocumentProps().getCompany());
        // Dates are written as yyyy-MM-dd; the publication date below uses the current date, not a
        // stored property.
        writeItem("dc:date", "opf:event", "creation", DateTimeFormatter.format(getBookModel().getDocumentProps().getCreated(), "yyyy-MM-dd"));
        writeItem("dc:date", "opf:event", "modification", DateTimeFormatter.format(getBookModel().getDocumentProps().getRevised(), "yyyy-MM-dd"));
        if (getBookNode().exportsPublicationDate()) {
            writeItem("dc:date", "opf:event", "publication", DateTimeFormatter.format(CalendarDate.now(), "yyyy-MM-dd"));
        }
        writeTextElement("dc:subject", getBookModel().getDocumentProps().getSubject());
        writeTextElement("dc:description", getBookModel().getDocumentProps().getDescription());
        // The id "uid" matches the unique-identifier attribute set on the package element.
        writeItem("dc:identifier", "id", "uid", this.uid);
        writeTextElement("dc:language", getLanguage());
        // Adds a fixed generator name both as book producer and as a generator meta entry.
        if (getBookNode().isExportGeneratorName()) {
            writeItem("dc:contributor", "opf:role", "bkp", "Aspose.Words for Android via Java 23.3.0");
            writeMeta("generator", "Aspose.Words for Android via Java 23.3.0");
        }
        endBlockElement();
    }

    private void writeItemElement(String id, String href, String mediaType) {
        writeStartElement("item");
        writeAttribute("id", resolveId(id));
        writeAttribute("href", href);
        writeAttribute("media-type", mediaType);
        endElement();
    }

    final void writeOpf() {
        writeStartElement("package");
        writeAttribute("xmlns", "http://www.idpf.org/2007/opf");
        writeAttribute("version", "2.0");
        writeAttribute("unique-identifier", "uid");
        writeMetadata();
        // Must run before writeManifest and writeSpine, or their ids would be written unmapped.
        buildIdMap();
        writeManifest();
        writeSpine();
        writeGuide();
        finishDocument();
    }
}
