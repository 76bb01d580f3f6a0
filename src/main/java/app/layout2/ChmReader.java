/*
 * Reads a CHM file from a byte source and imports its HTML topics, one after another, into a
 * document through a DocumentBuilder. load reads the header and directory, builds a block
 * decompressor when the compressed-storage entries exist, and collects start topics from the
 * #system, #windows/#strings and .hhc entries. It then imports topics in passes: each pass
 * rewrites bookmarks and object links in the new content to generated names and queues linked
 * files not yet imported. During import the reader is installed as the document's SizeMeasurer, so
 * measure serves embedded resources from the archive relative to currentTopic.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.Buffer2;
import app.core.DataReader;
import app.core.ImageFormats;
import app.core.Lists;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UniqueSet;
import app.core.UriUtils;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

final class ChmReader implements SizeMeasurer
   {
   private DataReader stream;
   private DocumentBuilder engine;
   /**
    * Absolute stream position where entry data begins; raw entry offsets are added to it, and it
    * is passed to the reset-table parser. It is set in load from the header's end offset.
    */
   private long dataOffset;
   /**
    * Stays null unless the reset table and control data both parse; readEntry then throws for any
    * folder-flagged entry.
    */
   private BlockReader decompressor;
   private ChunkIndex chunkIndex;
   /**
    * Maps a topic file path to its generated "chmtopic" name; the map only grows, so names stay
    * stable across passes.
    */
   private HashMap<String, String> topicNames = new HashMap<String, String>();
   /**
    * Topic paths already imported; processTopics skips these, so each file is imported at most
    * once even when many links point to it.
    */
   private UniqueSet<String> visitedFiles;
   /**
    * Bookmarks already named by resolveTopicLinks or created by attachTopic; resolveTopicLinks
    * leaves these untouched on later passes.
    */
   private UniqueSet<BookmarkField> registeredLinks;
   /**
    * Maps "file#anchor" keys to generated "chmbookmark" names, shared by bookmark definitions and
    * links so both resolve to the same name.
    */
   private HashMap<String, String> bookmarkNames = new HashMap<String, String>();
   /**
    * Non-null only while one topic's HTML is being imported; measure resolves resource names
    * against it.
    */
   private String currentTopic;
   /**
    * Created on the first measure call and keyed by the upper-cased resolved path, so each
    * resource is read or decompressed once.
    */
   private HashMap<String, byte[]> entryCache;
   private ImportHost host;
   /** The code page of the help file (its header's language); the topic pages are decoded with it. */
   private TextEncoding topicEncoding;

   ChmReader(ByteSink2 destination, Document document, ImportHost host)
      {
      this.stream = new DataReader(destination);
      this.engine = new DocumentBuilder(document);
      this.visitedFiles = new UniqueSet<String>();
      this.registeredLinks = new UniqueSet<BookmarkField>();
      this.host = host;
      }

   private LzxHeader getFirst()
      {
      // Missing or unreadable control data yields null, which leaves the file treated as
      // uncompressed.
      DirectoryEntry entry = findEntry("::dataspace/storage/mscompressed/controldata");
      if (entry == null) return null;
      byte[] data = readEntry(entry);
      if (data == null) return null;
      return LzxHeader.parse(data);
      }

   private ChainOffsets readResetTable()
      {
      DirectoryEntry tableEntry = findEntry("::dataspace/storage/mscompressed/transform/{7fc28940-9d31-11d0-9b27-00a0c91e9c7c}/instancedata/resettable");
      DirectoryEntry streamEntry = findEntry("::dataspace/storage/mscompressed/content");
      DirectoryEntry lzxEntry = findEntry("::dataspace/storage/mscompressed/controldata");
      // All three entries must exist as non-folder entries, because the decompressor is not built
      // yet and readEntry would throw for a folder entry. The table is parsed with dataOffset and
      // the content entry's offset.
      if ((tableEntry != null) && !tableEntry.isFolder() && (streamEntry != null) && !streamEntry.isFolder() && (lzxEntry != null) && !lzxEntry.isFolder())
         {
         byte[] data = readEntry(tableEntry);
         if (data == null) return null;
         return ChainOffsets.parse(data, this.dataOffset, streamEntry.getOffset());
         }
      return null;
      }

   private void initDecompressor()
      {
      ChainOffsets resetTable = this.readResetTable();
      // The decompressor is created only when both the reset table and the control-data header
      // parse; otherwise it stays null.
      if (resetTable != null)
         {
         LzxHeader lzxHeader = this.getFirst();
         if (lzxHeader != null)
            {
            this.decompressor = new BlockReader(lzxHeader, resetTable, this.stream);
            }
         }
      }

   private byte[] readDirectoryEntry(long offset, long size)
      {
      // readBytes takes an int, so negative sizes and sizes above Integer.MAX_VALUE are rejected
      // rather than truncated by the cast. The call also moves the shared stream position.
      if (size < 0L || size > 2147483647L) throw new IllegalStateException("Directory entry has invalid length.");
      this.stream.getBaseStream().setPosition(offset);
      return this.stream.readBytes((int)size);
      }

   final void load()
      {
      // Order matters here: the header supplies the directory position and dataOffset, chunkIndex
      // must exist before any findEntry, and the decompressor must exist before collectStartTopics
      // reads entries that may be compressed.
      ChmHeader header = ChmHeader.readHeader(this.stream);
      this.stream.getBaseStream().setPosition(header.getStartOffset());
      this.dataOffset = header.getEndOffset();
      DirectoryHeader directoryHeader = DirectoryHeader.readHeader(this.stream);
      this.chunkIndex = ChunkIndex.load(this.stream, directoryHeader);
      this.initDecompressor();
      this.topicEncoding = header.getCharset();
      ArrayList<String> topics = this.collectStartTopics(this.topicEncoding);
      String baseUri = this.engine.getDocument().getBaseUri();
      SizeMeasurer sizeMeasurer = this.engine.getDocument().getOptionsValue();
      // The document's base URI and options are replaced only for the import and restored in the
      // finally block, even if a topic import throws.
      try
         {
         this.engine.getDocument().setBaseUri("");
         this.engine.getDocument().setOptions(this);
         this.processTopics(topics);
         }
      finally
         {
         this.engine.getDocument().setBaseUri(baseUri);
         this.engine.getDocument().setOptions(sizeMeasurer);
         }
      }

   /**
    * #system supplies the index file name and a contents (.hhc) name; the #windows/#strings tables
    * fill in whichever is still missing. For example, with index "a.htm" and no .hhc name,
    * headerName comes from the family name; if that ends in .hhc, its topics are listed after
    * "a.htm".
    */
   private ArrayList<String> collectStartTopics(TextEncoding fileTextEncoding)
      {
      DirectoryEntry directoryEntry = findEntry("#system");
      String indexFileName = null;
      String headerName = null;
      if (directoryEntry != null)
         {
         byte[] data = readEntry(directoryEntry);
         NamePair items = NamePair.parseNames(data, fileTextEncoding);
         indexFileName = items.getFirst();
         headerName = items.getSecond();
         }
      if (!StringUtils3.isNotEmpty(indexFileName) || !ChmReader.isHhcFile(headerName))
         {
         DirectoryEntry windowsEntry = findEntry("#windows");
         DirectoryEntry stringsEntry = findEntry("#strings");
         if (windowsEntry != null && stringsEntry != null)
            {
            byte[] windows = readEntry(windowsEntry);
            byte[] strings = readEntry(stringsEntry);
            NameTablePair items2 = NameTablePair.fromTables(windows, strings, fileTextEncoding);
            if (!StringUtils3.isNotEmpty(indexFileName))
               {
               indexFileName = items2.getStyleName();
               }
            if (!ChmReader.isHhcFile(headerName))
               {
               headerName = items2.getFamilyName();
               }
            }
         }
      ArrayList<String> result = new ArrayList<String>();
      if (StringUtils3.isNotEmpty(indexFileName))
         {
         Lists.addAndGetIndex(result, indexFileName);
         }
      if (ChmReader.isHhcFile(headerName))
         {
         this.parseIndexFile(headerName, result, fileTextEncoding);
         }
      return result;
      }

   private void reportMessage(int severity, String message)
      {
      // Messages are passed on only when the document has an exporter handler; otherwise they are
      // dropped.
      if (this.engine.getDocument().getExporterValue() != null)
         {
         this.engine.getDocument().getExporterValue().handle(new FormatMapper(severity, 24, message));
         }
      }

   private String uniqueTopicName(String fileName)
      {
      String result = null;
      ArrayAccessor<String> record = new ArrayAccessor<String>(null);
      // The lookup fills record when the file already has a name, so an existing entry is returned
      // unchanged.
      boolean added = !MapUtil.applyIfPresent(this.topicNames, fileName, record);
      result = record.get();
      if (added)
         {
         // The suffix is the map size plus one, so the third distinct file gets suffix 3; because
         // entries are never removed, no suffix repeats.
         result = "chmtopic" + NumberFormatHelper.intToString(this.topicNames.size() + 1);
         MapUtil.add(this.topicNames, fileName, result);
         }
      return result;
      }

   private static boolean isHhcFile(String fileName)
      {
      return StringUtils3.isNotEmpty(fileName) && StringUtils2.endsWithMode(fileName, ".hhc", SequenceConstants.FIVE);
      }

   private DirectoryEntry findEntry(String entryPath)
      {
      // Every lookup miss is reported with severity 1, including optional entries such as
      // #windows, so a message does not by itself mean the import failed.
      DirectoryEntry entry = this.chunkIndex.lookup(entryPath);
      if (entry == null)
         {
         this.reportMessage(1, StringUtils2.format("The file '{0}' wasn't found in the CHM document.", entryPath));
         }
      return entry;
      }

   /**
    * Scans each topic imported in this pass, from its start node up to the next topic's start
    * node; files[i] pairs with fileNodes[i]. Composite nodes have their bookmarks renamed and
    * their object links rewritten. The result holds the linked files to import in the next pass.
    */
   private ArrayList<String> walkTopics(ArrayList<String> files, ArrayList<Node2> fileNodes)
      {
      ArrayList<String> result = new ArrayList<String>();
      for (int i = 0; i < files.size(); i++)
         {
         String fileName = files.get(i);
         Node2 fileNode = fileNodes.get(i);
         // The last topic has no following start node, so its walk runs to the end of the sibling
         // chain.
         Node2 followingNode = (i + 1) < fileNodes.size() ? fileNodes.get(i + 1) : null;
         while (fileNode != null && fileNode != followingNode)
            {
            if (fileNode.isComposite())
               {
               BookmarkCollection bookmarks = new BookmarkCollection(fileNode);
               if (bookmarks.getCount() > 0)
                  {
                  this.resolveTopicLinks(bookmarks, fileName);
                  }
               SecondaryService interactiveContent = new SecondaryService(fileNode);
               if (interactiveContent.getCount() > 0)
                  {
                  this.resolveObjectLinks(interactiveContent, fileName, result);
                  }
               }
            if (fileNode.getNextSibling() == null)
               {
               // At the end of a sibling chain inside a type-2 ancestor (a FieldResult) that has a
               // next sibling, the walk continues at the first child of that sibling's body, so
               // content split across such containers is still scanned.
               FieldResult parentNode = (FieldResult)fileNode.getAncestorOfType(2);
               if (parentNode != null && parentNode.getNextSibling() != null)
                  {
                  fileNode = ((FieldResult)parentNode.getNextSibling()).getBody().getFirstChild();
                  continue;
                  }
               }
            fileNode = fileNode.getNextSibling();
            }
         }
      return result;
      }

   private byte[] readEntry(DirectoryEntry entry)
      {
      // Folder-flagged entries are read through the decompressor; others are read raw at
      // dataOffset plus the entry offset.
      if (!entry.isFolder())
         {
         return this.readDirectoryEntry(this.dataOffset + entry.getOffset(), entry.getSize());
         }
      else
         {
         if (this.decompressor == null)
            {
            throw new IllegalStateException("Found a compressed entry in an uncompressed CHM file.");
            }
         return this.decompressor.read(entry);
         }
      }

   private void resolveTopicLinks(BookmarkCollection bookmarkRanges, String fileName)
      {
      // Nothing is renamed when the base URI is null or the file name has at most one character.
      if (this.engine.getDocument().getBaseUri() == null || fileName.length() <= 1) return;
      for (BookmarkRange bookmarkRange: bookmarkRanges)
         {
         BookmarkField bookmark = bookmarkRange.getStart();
         // A bookmark "intro" in "/A.HTM" is renamed through the key "/A.HTM#intro". A link
         // elsewhere to that file and anchor gets the same generated name, so the link still
         // resolves after the topics are merged.
         if (!this.registeredLinks.contains(bookmark))
            {
            String referenceTarget = this.bookmarkName(fileName, bookmark.getName());
            bookmarkRange.setBookmarkName(referenceTarget);
            this.registeredLinks.add(bookmark);
            }
         }
      }

   private void resolveObjectLinks(SecondaryService interactiveContent, String fileName, ArrayList<String> newFiles)
      {
      for (FieldBase inlineField: interactiveContent)
         {
         // Only fields with start token 88 whose previous sibling field node is a text run (type
         // 21) are handled; that run holds the hyperlink field code, which is parsed, retargeted
         // and written back.
         if (inlineField.getStartToken() != 88) continue;
         Node2 inlineObjectNode = inlineField.getStartNode();
         Node2 objectParamsNode = inlineObjectNode.getPreviousSiblingField();
         if (objectParamsNode.getNodeType() != 21) continue;
         TextRun2 hyperlinkText = (TextRun2)objectParamsNode;
         HyperlinkInfo objectFieldCode = HyperlinkInfo.parseFieldCode(hyperlinkText.getText());
         if (!StringUtils3.isNotEmpty(objectFieldCode.getAddress()))
            {
            // a link without an address points to a bookmark in the current topic file
            objectFieldCode.setAnchor(this.bookmarkName(fileName, objectFieldCode.getAnchor()));
            }
         else
            {
            // object located in another file
            String objectFileName = UriUtils.decodePercent(ChmPaths.normalize(StringUtils2.toUpperAscii(objectFieldCode.getAddress())));
            // URI-like addresses are left unchanged.
            if (StringUtils3.isNotEmpty(objectFileName) && !UriUtils.isUriLike(objectFileName))
               {
               String absoluteFileName = ChmPaths.resolve(fileName, objectFileName);
               // A linked file is queued only if the directory holds it and it has not been
               // imported; duplicates in newFiles are harmless because processTopics skips visited
               // paths.
               if (this.chunkIndex.contains(absoluteFileName) && !this.visitedFiles.contains(absoluteFileName) && absoluteFileName.length() > 1)
                  {
                  Lists.addAndGetIndex(newFiles, absoluteFileName);
                  }
               // With an anchor, the link targets that file's bookmark; without one, it targets
               // the topic bookmark made by attachTopic. Clearing the address makes the link point
               // inside the merged document.
               objectFieldCode.setAnchor(StringUtils3.isNotEmpty(objectFieldCode.getAnchor()) ? this.bookmarkName(absoluteFileName, objectFieldCode.getAnchor()) : this.uniqueTopicName(absoluteFileName));
               objectFieldCode.setAddress("");
               }
            }
         hyperlinkText.setText(objectFieldCode.toFieldCode());
         }
      }

   private void attachTopic(StyledBox anchor, String fileName)
      {
      // Both inserts use the same topic name, and the BookmarkField goes in last, so it ends up
      // first in the paragraph. Registering it stops resolveTopicLinks from renaming it.
      String bookmarkName = this.uniqueTopicName(fileName);
      anchor.insertBefore(new NamedOption2(this.engine.getDocument(), bookmarkName), anchor.getFirstChild());
      BookmarkField topicBookmark = new BookmarkField(this.engine.getDocument(), bookmarkName, 0);
      anchor.insertBefore(topicBookmark, anchor.getFirstChild());
      this.registeredLinks.add(topicBookmark);
      }

   private void parseIndexFile(String indexFileName, ArrayList<String> newFiles, TextEncoding textEncoding)
      {
      ChmReader.isHhcFile(indexFileName);
      // The .hhc path is resolved against an empty base; a missing entry or null data leaves
      // newFiles unchanged.
      String indexPath = UriUtils.resolve("", indexFileName);
      DirectoryEntry hhcEntry = this.findEntry(indexPath);
      if (hhcEntry != null)
         {
         byte[] hhcData = this.readEntry(hhcEntry);
         if (hhcData != null)
            {
            HhcReader.readTopics(hhcData, newFiles, textEncoding);
            }
         }
      }

   private String bookmarkName(String fileName, String bookmarkName)
      {
      // The key joins file and anchor, so equal anchors in different files get different names.
      // With the map empty, "/A.HTM#top" becomes "chmbookmark" followed by 1, and every later call
      // with that key returns the same name.
      String bookmarkTarget = fileName + "#" + bookmarkName;
      String result = null;
      ArrayAccessor<String> record = new ArrayAccessor<String>(null);
      boolean added = !MapUtil.applyIfPresent(this.bookmarkNames, bookmarkTarget, record);
      result = record.get();
      if (added)
         {
         result = "chmbookmark" + NumberFormatHelper.intToString(this.bookmarkNames.size() + 1);
         MapUtil.add(this.bookmarkNames, bookmarkTarget, result);
         }
      return result;
      }

   private void processTopics(ArrayList<String> files)
      {
      // Each pass imports every unvisited HTML file in files at the document end, then walkTopics
      // collects files linked from that content; passes repeat until none are found. The empty
      // check can fire only on the first pass, because later passes run only when files is
      // non-empty.
      do
         {
         if (files.size() == 0)
            {
            this.reportMessage(0x1000000, "No topic files were found in the CHM document.");
            return;
            }
         ResourceLoader3 resolver = new ResourceLoader3(this, this.engine.getDocument().getExporterValue());
         // This is true only before any topic has been imported, so only the very first topic of
         // the whole import starts without a page break.
         boolean firstFile = this.visitedFiles.getCount() == 0;
         ArrayList<String> topicsProcessedInThisPass = new ArrayList<String>();
         // fileNodes holds the starting node of each topic inserted in this pass
         ArrayList<Node2> fileNodes = new ArrayList<Node2>();
         for (String topicName: files)
            {
            // topic names may repeat across passes
            String topicUri = UriUtils.resolveAndDecode("", topicName);
            if (this.visitedFiles.contains(topicUri)) continue;
            DirectoryEntry entry = this.findEntry(topicUri);
            if (entry == null) continue;
            // Only names ending in "html" or "htm" are imported. This check follows the lookup, so
            // a missing file reports not-found rather than the skip message.
            if (!StringUtils2.endsWithMode(topicUri, "html", SequenceConstants.FIVE) && !StringUtils2.endsWithMode(topicUri, "htm", SequenceConstants.FIVE))
               {
               reportMessage(1, StringUtils2.format("The topic file '{0}' was skipped, because it is not a HTML document.", topicUri));
               continue;
               }
            byte[] html = this.readEntry(entry);
            // Each topic after the first starts on a new page (break type 1).
            if (!firstFile)
               {
               this.engine.insertBreak(1, false);
               }
            // The path is marked visited before the import, so links inside the topic back to
            // itself are not queued again.
            this.visitedFiles.add(topicUri);
            Lists.addAndGetIndex(topicsProcessedInThisPass, topicUri);
            StyledBox placeholder = this.engine.getCursorParagraph();
            ContentNode4 placeholderContainer = placeholder;
            // remember the node preceding the insertion point before the import
            Node2 oldNode = placeholderContainer.getPreviousSibling();
            this.currentTopic = topicUri;
            try
               {
               // HTML load options carry the import switches; any other options import with none set.
               LoadOptions loadOptions = this.host.getLoadOptions();
               RenderFlags flags = loadOptions instanceof RenderOptions ? ((RenderOptions)loadOptions).toOptions() : new RenderFlags();
               HtmlImporter htmlImport = new HtmlImporter(flags, 53, resolver);
               htmlImport.loadDocumentInternal(new Buffer2(html), this.topicEncoding, this.engine, false);
               }
            finally
               {
               this.currentTopic = null;
               }
            // The next topic goes after everything imported so far.
            this.engine.moveToDocumentEnd();
            // If the import removed the original cursor paragraph, the paragraph under the cursor
            // at the document end stands in for it.
            if (placeholderContainer.getParentNode() == null)
               {
               placeholder = this.engine.getCursorParagraph();
               placeholderContainer = placeholder;
               }
            // Comparing with oldNode ensures the table was inserted by this topic's import and was
            // not already in the document.
            if (placeholder.getPreviousSibling() != oldNode && placeholder.getPreviousSibling() != null && placeholder.getPreviousSibling().getNodeType() == 5)
               {
               // A type-5 node is a table: the bookmark goes into the last paragraph of the first
               // cell of its last row.
               placeholderContainer = (DocumentContext3)placeholder.getPreviousSibling();
               placeholder = ((DocumentContext3)placeholder.getPreviousSibling()).getLastRow().getFirstCell().getLastStyledBox();
               }
            this.attachTopic(placeholder, topicUri);
            // fileNodes records the container (the table when redirected) as this topic's start
            // node for walkTopics.
            Lists.addAndGetIndex(fileNodes, placeholderContainer);
            firstFile = false;
            }
         // walkTopics receives only this pass's topics, so earlier content is not rescanned.
         files = this.walkTopics(topicsProcessedInThisPass, fileNodes);
         }
      while (files.size() > 0);
      }

   public final int measure(BinaryBlob3 resource)
      {
      // The resource name is resolved against the topic being imported and upper-cased to match
      // the keys used in entryCache and link handling.
      String resourceUri = StringUtils2.toUpperAscii(ChmPaths.resolve(this.currentTopic, resource.getName()));
      DirectoryEntry entry = this.findEntry(resourceUri);
      if (entry == null)
         {
         // A resource missing from the archive gets null data; the return value is 2 on this path
         // and on success.
         resource.setData(null);
         return 2;
         }
      // cache decompressed resources
      if (this.entryCache == null) this.entryCache = new HashMap<String, byte[]>();
      byte[] data = null;
      ArrayAccessor<byte[]> record = new ArrayAccessor<byte[]>(null);
      boolean added = !MapUtil.applyIfPresent(this.entryCache, resourceUri, record);
      data = record.get();
      if (added)
         {
         try
            {
            data = this.readEntry(entry);
            }
         catch (IllegalStateException ex)
            {
            // A read failure is rethrown when the resource has a nonzero length. Otherwise a stub
            // image stands in and is cached, so later requests for that path reuse it.
            if (resource.getLength() != 0) throw ex;
            // if image could not be decompressed, assign the "not found" stub
            data = ImageFormats.getNoImageBytes();
            }
         MapUtil.add(this.entryCache, resourceUri, data);
         }
      resource.setData(data);
      return 2;
      }
   }
