/*
 * Converts an EPUB package into the target document. The constructor indexes the zip entries by
 * upper-cased name, and load locates the OPF through META-INF/container.xml, parses it, and
 * imports the spine files one after another as HTML through DocumentBuilder. After each round,
 * hyperlinks in the imported content are rewritten to internal bookmarks. Linked (X)HTML files not
 * yet imported are loaded in the next round, until no new ones turn up. During the import this
 * object serves as the document's SizeMeasurer, so embedded resources are read from the package
 * relative to the file being imported. OPF metadata is copied last.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.Buffer2;
import app.core.ByteList;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.ChildList;
import app.core.Lists;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.TokenReader;
import app.core.UniqueSet;
import app.core.UriUtils;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class EpubBookLoader implements SizeMeasurer {
    
    /**
     * Parsed OPF. It is set by load before any file is processed and is used to classify files as
     * HTML or XHTML.
     */
    private OpfParser opfBook;
    private DocumentBuilder context;
    /**
     * Maps a file path to its 'epubfile' id. The id names the start marker of each imported file
     * and is the target of links that have no fragment.
     */
    private HashMap<String, String> fileIds;
    /**
     * Maps 'PATH#anchor' keys, with the path upper-cased, to 'epubbookmark' ids, so a fragment and
     * every link to it from any file resolve to the same name.
     */
    private HashMap<String, String> bookmarkIds;
    /**
     * Files already imported. It decides whether loadDocument handles the first file and keeps
     * linked files from being queued again.
     */
    private UniqueSet<String> processedPaths;
    /**
     * Bookmark starts whose names are final, so later walks leave them alone.
     */
    private UniqueSet<BookmarkField> usedLinks;
    /**
     * Package entries keyed by upper-cased name, so lookups ignore ASCII case.
     */
    private HashMap<String, Buffer2> resources;
    /**
     * Path of the file being imported. It is non-null only during the import call in loadDocument,
     * and measure resolves resource names against it.
     */
    private String currentPath;
    private static final StringIndexMap2 ROOTFILE_ATTRS =
        new StringIndexMap2("full-path", "media-type");
    
    /**
     * Builds the working state and indexes each zip entry's content by upper-cased name; all later
     * resource access goes through getResource.
     */
    EpubBookLoader(ByteSink2 stream, Document document) {
        fileIds = new HashMap<String, String>();
        bookmarkIds = new HashMap<String, String>();
        context = new DocumentBuilder(document);
        processedPaths = new UniqueSet<String>();
        usedLinks = new UniqueSet<BookmarkField>();
        resources = new HashMap<String, Buffer2>();
        ZipPackage epub = new ZipPackage(stream);
        EntryCollection entries = epub.getEntries();
        for (PackagePart entry : entries) {
            String path = StringUtils2.toUpperAscii(entry.getName());
            Buffer2 output = entry.getContentInfo();
            MapUtil.add(resources, path, output);
        }
    }
    
    /**
     * Looks up a path case-insensitively (ASCII only) and returns null when the package has no
     * such entry.
     */
    private Buffer2 getResource(String path) {
        ArrayAccessor<Buffer2> output = new ArrayAccessor<Buffer2>(null);
        MapUtil.applyIfPresent(resources, StringUtils2.toUpperAscii(path), output);
        return output.get();
    }
    
    /**
     * Returns the id already assigned to path, or assigns one numbered by the map size plus one.
     * The first three distinct paths get 1, 2 and 3, and repeated paths reuse their id.
     */
    private String uniqueFileId(String path) {
        ArrayAccessor<String> id = new ArrayAccessor<String>(null);
        boolean inMap = !MapUtil.applyIfPresent(fileIds, path, id);
        String result = id.get();
        if (inMap) {
            result = "epubfile" + NumberFormatHelper.intToString(fileIds.size() + 1);
            MapUtil.add(fileIds, path, result);
        }
        return result;
    }
    
    /**
     * Reads the OPF at path; a path of '.' reaches the parser as an empty current directory. A
     * missing file aborts the load with IllegalStateException.
     */
    private OpfParser loadOpf(String path) {
        String current = (".".equals(path) ? "" : path);
        Buffer2 content = getResource("/" + path);
        if (content == null) {
            throw new IllegalStateException("Couldn't find the '" + path + "' file.");
        }
        content = normalizeXmlDecl(content);
        TokenReader reader = new TokenReader(content);
        OpfParser result = new OpfParser(reader, path, current, context.getDocument().getExporterValue());
        return result;
    }
    
    /**
     * Returns content unchanged when there is no '<?xml' followed by '?>', or when the declaration
     * already states version 1.0 in either quote style. Otherwise everything through the first
     * '?>' is replaced by a fixed 1.0 UTF-8 declaration, and anything before the old declaration
     * is dropped as well. For '<?xml version="1.1"?><package/>' the result is the new declaration
     * followed by '<package/>'.
     */
    private static Buffer2 normalizeXmlDecl(Buffer2 content) {
        byte[] dataBytes = content.getBytes();
        String data = TextEncoding.utf8().decodeBytes(dataBytes);
        int mode = SequenceConstants.INDEX_OF_MODE;
        int openTokenPos = StringUtils2.indexOfMode(data, "<?xml", mode);
        if (openTokenPos < 0) {
            return content;
        }
        int closeTokenPos = StringUtils2.indexOfMode(data, "?>", mode);
        if (closeTokenPos < 0 || closeTokenPos < openTokenPos) {
            return content;
        }
        String existing = data.substring(openTokenPos, closeTokenPos);
        if (existing.contains("version='1.0'") || existing.contains("version=\"1.0\"")) {
            return content;
        }
        ByteList bytes = new ByteList(dataBytes.length);
        bytes.append(TextEncoding.utf8().encode("<?xml version='1.0' encoding='utf-8'?>"));
        // Skips the two characters of '?>' so copying starts right after the old declaration.
        closeTokenPos += 2;
        while (closeTokenPos < dataBytes.length) {
            byte next = dataBytes[closeTokenPos];
            bytes.add(next);
            ++closeTokenPos;
        }
        return new Buffer2(bytes.toArray());
    }
    
    /**
     * Messages go to the document's exporter value when one is set and are dropped otherwise.
     */
    private void reportMessage(int level, String message) {
        if (context.getDocument().getExporterValue() != null) {
            context.getDocument().getExporterValue().handle(new FormatMapper(level, 25, message));
        }
    }
    
    /**
     * Appends a start marker and a bookmark field, both named with the file's unique id. Recording
     * the field in usedLinks keeps relinkFragments from renaming it, so links rewritten to
     * uniqueFileId(href) still land here.
     */
    private void addManifestItem(StyledBox paragraph, String href) {
        String fileId = uniqueFileId(href);
        Node2 startItem = new NamedOption2(context.getDocument(), fileId);
        paragraph.appendChild(startItem);
        BookmarkField endItem = new BookmarkField(context.getDocument(), fileId, 0);
        paragraph.appendChild(endItem);
        usedLinks.add(endItem);
    }
    
    /**
     * Imports one file at the cursor and returns the node where its content starts, or null when
     * the package lacks the file. In that case anchors stays null.
     */
    private Node2 loadDocument(final String href, 
                                       ResourceLoader3 loader, 
                                       ArrayAccessor<ChildList<NamedOption2>> anchors) {
        anchors.set(null);
        // When nothing has been processed yet, this is the first file, and it goes into the
        // current paragraph without a separating one.
        boolean isFirst = (processedPaths.getCount() == 0);
        Buffer2 sourceBytes = getResource("/" + href);
        if (sourceBytes == null) {
            reportMessage(1, 
                StringUtils2.format(
                    "The file '{0}' was skipped because it doesn't exist in the package.", href));
            return null;
        }
        if (!isFirst) {
            context.insertParagraph();
        }
        processedPaths.add(href);
        StyledBox paragraph = context.getCursorParagraph();
        // The sibling that follows the paragraph before the import lets the table check below
        // detect a node the import added.
        Node2 paras = paragraph.getNextSibling();
        RenderFlags flags = new RenderFlags();
        boolean isXhtml = opfBook.isXhtml(href);
        int modeFlags = SequenceConstants.ENDS_WITH_MODE;
        // Files the OPF does not mark as XHTML still count as XHTML when the name ends with
        // 'xhtml' or 'xht'; strict parsing follows from this.
        if (!isXhtml) {
            if (StringUtils2.endsWithMode(href, "xhtml", modeFlags)
                || StringUtils2.endsWithMode(href, "xht", modeFlags)) {
                isXhtml = true;
            } else {
                isXhtml = false;
            }
        }
        flags.strict = isXhtml;
        // measure reads currentPath while the importer loads resources, and the finally block
        // clears it even when the import throws.
        currentPath = href;
        try {
            HtmlImporter importer = new HtmlImporter(flags, 55, loader);
            importer.loadDocumentInternal(sourceBytes, null, context, false);
            anchors.set(importer.getAnchors());
        } finally {
            currentPath = null;
        }
        // Moving the cursor to the body's last paragraph makes the next file append after
        // everything just imported.
        HeaderFooterBuilder borders = context.getCursorParagraph().getHeader().getBody();
        context.moveCursorToNode(borders.getLastParagraph());
        // If the import detached the starting paragraph, a new paragraph at the cursor carries the
        // markers instead.
        if (paragraph.getParentNode() == null && !isFirst) {
            paragraph = context.insertParagraph();
        }
        Node2 result = paragraph;
        // When the import placed a table (node type 5) right after the paragraph, the markers go
        // into the last paragraph of its last cell and the table is returned as the file's start.
        if (paragraph.getNextSibling() != paras && paragraph.getNextSibling() != null 
            && paragraph.getNextSibling().getNodeType() == 5) {
            DocumentContext3 section = (DocumentContext3)paragraph.getNextSibling();
            paragraph = section.getLastRow().getLastCell().getLastStyledBox();
            result = section;
        }
        addManifestItem(paragraph, href);
        return result;
    }
    
    /**
     * Walks each imported file's nodes, renames its bookmarks, rewrites its hyperlinks, and
     * returns the not-yet-imported (X)HTML files those links reach. The three lists are parallel:
     * index i holds one file's path, start node and anchors.
     */
    private ArrayList<String> findLinkedFiles(ArrayList<String> linked, 
                                              ArrayList<Node2> paragraphs, 
                                              ArrayList<ChildList<NamedOption2>> anchors) {
        ArrayList<String> results = new ArrayList<String>();
        for (int i = 0; i < linked.size(); i++) {
            String path = linked.get(i);
            Node2 start = paragraphs.get(i);
            // The next file's start node bounds the walk, and the last file runs to the end.
            Node2 end = ((i + 1 < paragraphs.size()) ? paragraphs.get(i + 1) : null);
            // Steps to next siblings. At the last node of a section it continues from the
            // next section's first node. Stops at null or the next file's start node.
            while (start != null && start != end) {
                if (start.isComposite()) {
                    BookmarkCollection bookmarks = new BookmarkCollection(start);
                    if (bookmarks.getCount() > 0) {
                        ChildList<NamedOption2> anchorList = anchors.get(i);
                        relinkFragments(bookmarks, path, anchorList);
                    }
                    SecondaryService hyperlinks = new SecondaryService(start);
                    if (hyperlinks.getCount() > 0) {
                        collectLinkedFiles(hyperlinks, path, results);
                    }
                }
                if (start.getNextSibling() == null) {
                    Node2 parent = (FieldResult)start.getAncestorOfType(2);
                    if (parent != null && parent.getNextSibling() != null) {
                        start = ((FieldResult)parent.getNextSibling()).getBody().getFirstChild();
                        continue;
                    }
                }
                start = start.getNextSibling();
            }
        }
        return results;
    }
    
    /**
     * Gives every bookmark start not yet in usedLinks the shared id for (upper-cased href,
     * original name), and renames the importer's anchor of that name to match. Nothing is renamed
     * when the base directory is null or href has at most one character.
     */
    private void relinkFragments(BookmarkCollection bookmarks, 
                                 String href, 
                                 ChildList<NamedOption2> anchors) {
        if (context.getDocument().getBaseDirectory() != null && href.length() > 1) {
            for (BookmarkRange bookmark : bookmarks) {
                if (usedLinks.contains(bookmark.getStart())) {
                    continue;
                }
                String anchorId = uniqueBookmarkId(StringUtils2.toUpperAscii(href), 
                    bookmark.getStart().getName());
                if (anchors.contains(bookmark.getStart().getName())) {
                    anchors.get(bookmark.getStart().getName()).setName(anchorId);
                }
                bookmark.getStart().setName(anchorId);
                // Without this mark, a later pass would build a new id from the already renamed
                // name.
                usedLinks.add(bookmark.getStart());
            }
        }
    }
    
    /**
     * Rewrites qualifying hyperlink field codes to point inside the document and appends newly
     * reachable (X)HTML files to output. Only fields with start token 88 whose preceding field
     * node has type 21 are handled; that node is the TextRun2 holding the field code.
     */
    private void collectLinkedFiles(SecondaryService hyperlinks, 
                                    String href, 
                                    ArrayList<String> output) {
        String path;
        String anchor;
        for (FieldBase link : hyperlinks) {
            if (link.getStartToken() != 88) {
                continue;
            }
            Node2 start = link.getStartNode();
            if (start.getPreviousSiblingField().getNodeType() != 21) {
                continue;
            }
            TextRun2 textRun = (TextRun2)start.getPreviousSiblingField();
            HyperlinkInfo info = HyperlinkInfo.parseFieldCode(textRun.getText());
            // With no address, the link targets a fragment of the same file, so only its anchor is
            // mapped to the shared bookmark id.
            if (!StringUtils3.isNotEmpty(info.getAddress())) {
                String anchorId = uniqueBookmarkId(StringUtils2.toUpperAscii(href), info.getAnchor());
                info.setAnchor(anchorId);
                textRun.setText(info.toFieldCode());
                continue;
            }
            String path2 = info.getAddress();
            path2 = UriUtils.decodePercent(SpacingKind.normalizePath(path2));
            // Empty or URI-like targets keep their address; the field code is only written back.
            if (!StringUtils3.isNotEmpty(path2) || UriUtils.isUriLike(path2)) {
                textRun.setText(info.toFieldCode());
                continue;
            }
            path = LinkPaths.resolveLink(href, path2);
            anchor = "";
            // For (X)HTML targets, the anchor becomes the fragment's bookmark id, or the target
            // file's id when there is no fragment. The file is queued if it exists, has not been
            // imported and its path is longer than one character. Other targets end with an empty
            // address and anchor.
            if (opfBook.isXhtml(path) || opfBook.isHtml(path)) {
                if (getResource("/" + path) != null && !processedPaths.contains(path) 
                    && path.length() > 1) {
                    Lists.addAndGetIndex(output, path);
                }
                anchor = (StringUtils3.isNotEmpty(info.getAnchor()) 
                    ? uniqueBookmarkId(StringUtils2.toUpperAscii(path), info.getAnchor()) : uniqueFileId(path));
            }
            info.setAnchor(anchor);
            info.setAddress("");
            textRun.setText(info.toFieldCode());
        }
    }
    
    /**
     * Imports the spine first, then in each round the files linked from the previous round. The
     * empty-list message can only come from the first round, since the loop exits before
     * re-entering with an empty list.
     */
    private void processFiles(ArrayList<String> paths) {
        do {
            if (paths.size() == 0) {
                reportMessage(16777216, "No files were found in the EPUB document.");
                return;
            }
            ResourceLoader3 loader = new ResourceLoader3(this, context.getDocument().getExporterValue());
            ArrayList<String> linked = new ArrayList<String>();
            ArrayList<Node2> paragraphs = new ArrayList<Node2>();
            ArrayList<ChildList<NamedOption2>> anchors = new ArrayList<ChildList<NamedOption2>>();
            for (String path : paths) {
                ArrayAccessor<ChildList<NamedOption2>> anchorList = 
                    new ArrayAccessor<ChildList<NamedOption2>>(null);
                Node2 paragraph = loadDocument(path, loader, anchorList);
                ChildList<NamedOption2> anchor = anchorList.get();
                // Missing files are left out of all three lists together, which keeps their
                // indexes aligned for findLinkedFiles.
                if (paragraph != null) {
                    Lists.addAndGetIndex(linked, path);
                    Lists.addAndGetIndex(paragraphs, paragraph);
                    Lists.addAndGetIndex(anchors, anchor);
                }
            }
            paths = findLinkedFiles(linked, paragraphs, anchors);
        } while (paths.size() > 0);
        
    }
    
    /**
     * Same scheme as uniqueFileId with its own numbering: the first new key gets 1, and two links
     * to 'A.XHTML#x' receive the same id.
     */
    private String uniqueBookmarkId(String path, String anchor) {
        String key = path + "#" + anchor;
        ArrayAccessor<String> id = new ArrayAccessor<String>(null);
        boolean inMap = !MapUtil.applyIfPresent(bookmarkIds, key, id);
        String result = id.get();
        if (inMap) {
            result = "epubbookmark" 
                + NumberFormatHelper.intToString(bookmarkIds.size() + 1);
            MapUtil.add(bookmarkIds, key, result);
        }
        return result;
    }
    
    /**
     * Copies each non-empty OPF field to the document properties. The date is set only when
     * lenient parsing yields something other than CalendarDate.UNSET.
     */
    private void applyMetadata() {
        if (StringUtils3.isNotEmpty(opfBook.getTitle())) {
            context.getDocument().getDocumentProps().setTitle(opfBook.getTitle());
        }
        if (StringUtils3.isNotEmpty(opfBook.getCreator())) {
            context.getDocument().getDocumentProps().setAuthor(opfBook.getCreator());
        }
        if (StringUtils3.isNotEmpty(opfBook.getSubject())) {
            context.getDocument().getDocumentProps().setSubject(opfBook.getSubject());
        }
        if (StringUtils3.isNotEmpty(opfBook.getDescription())) {
            context.getDocument().getDocumentProps().setDescription(opfBook.getDescription());
        }
        if (StringUtils3.isNotEmpty(opfBook.getPublisher())) {
            context.getDocument().getDocumentProps().setPublisher(opfBook.getPublisher());
        }
        CalendarDate publishedDate = IntFormat.parseDateLenient(opfBook.getDate());
        if (!CalendarDate.equalsDate(publishedDate, CalendarDate.UNSET)) {
            context.getDocument().getDocumentProps().setDate(publishedDate);
        }
    }
    
    /**
     * Returns the full-path of the first rootfile whose upper-cased media type is the OEBPS
     * package type. Any of these throws IllegalStateException: a missing container.xml, a root
     * that is not container, a child of rootfiles that is not rootfile, or no matching rootfile
     * with a non-empty path.
     */
    private String findOpfPath() {
        Buffer2 containerData = getResource("/META-INF/container.xml");
        if (containerData == null) {
            throw new IllegalStateException("Couldn't find the 'container.xml' file.");
        }
        TokenReader reader = new TokenReader(containerData);
        if (!reader.readChildOf("container")) {
            throw new IllegalStateException("The 'container.xml' file is invalid.");
        }
        String path = null;
        String mediaType = null;
        while (reader.readChildOf("rootfiles")) {
            if (!"rootfile".equals(reader.currentName())) {
                throw new IllegalStateException("The 'container.xml' file is invalid.");
            }
            while (reader.moveToNextAttribute()) {
                // ROOTFILE_ATTRS maps full-path to 0 and media-type to 1, and other attributes
                // fall through.
                int index = ROOTFILE_ATTRS.indexOf(reader.currentName());
                switch (index) {
                    case 0:
                        path = reader.getValue();
                        break;
                    case 1:
                        mediaType = StringUtils2.toUpperAscii(reader.getValue());
                        break;
                }
            }
            if ("APPLICATION/OEBPS-PACKAGE+XML".equals(mediaType)) {
                break;
            }
        }
        if (!StringUtils3.isNotEmpty(path) 
            || !"APPLICATION/OEBPS-PACKAGE+XML".equals(mediaType)) {
            throw new IllegalStateException("The 'container.xml' file is invalid.");
        }
        return path;
    }
    
    /**
     * Resolves a resource name against the file being imported, percent-decodes it and attaches
     * the package bytes, or null when the entry is absent.
     */
    @Override
    public final int measure(BinaryBlob3 template) {
        String href = UriUtils.decodePercent(LinkPaths.resolveHref(currentPath, template.getName()));
        Buffer2 content = getResource("/" + href);
        template.setData((content == null ? null : content.getBytes()));
        return 2;
    }
    
    /**
     * Entry point after construction. The document's base directory and options are restored in
     * finally even if the import fails.
     */
    final void load() {
        opfBook = loadOpf(findOpfPath());
        String baseDirectory = context.getDocument().getBaseDirectory();
        SizeMeasurer measurer = context.getDocument().getOptionsValue();
        try {
            // The base directory becomes an empty string rather than null, which passes the
            // non-null check in relinkFragments. This object stands in as the SizeMeasurer
            // options.
            context.getDocument().setBaseDirectory("");
            context.getDocument().setOptions(this);
            processFiles(opfBook.getSpineHrefs());
        } finally {
            context.getDocument().setBaseDirectory(baseDirectory);
            context.getDocument().setOptions(measurer);
        }
        // Metadata is applied after the original options are restored.
        applyMetadata();
    }
    
    
}
