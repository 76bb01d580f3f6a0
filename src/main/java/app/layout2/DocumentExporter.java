/*
 * Builds an export result from a document's pages. create makes an export context, turns the
 * document's built-in properties (and custom ones when asked) into ElementOptions, hands them to
 * prepareDocument, emits page records, then returns createResult. Pages go out as ranges built
 * from the first section's page setup when the document's range set is enabled and the owner
 * carries the checked flag. Otherwise they go out one by one over indices from the owner's paint
 * mode. Each page passes through emitRecord to the abstract emit, so subclasses see
 * prepareDocument before any emit and createResult after the last.
 */
package app.layout2;

import app.core.Casts;
import app.core.ElementOptions;
import app.core.PageInfo2;
import app.core.PathUtils;
import app.core.StringUtils3;
import app.core.TextElement2;
import app.core.TextRunMerger;

abstract class DocumentExporter implements ObjectFactory2 {
   /**
    * True only when the owner casts to an ElementBase that reports it is exporting; a null cast
    * result gives false. The answer decides whether emitRecord merges each page's text runs.
    */
   private static boolean isWithinTable(ConfigSource owner) {
      ElementBase element = Casts.cast(owner, ElementBase.class);
      return element != null && element.isExporting();
   }

   /**
    * Renders and emits one page for each index the owner's paint-mode iterator yields over the
    * document's page count, in iterator order.
    */
   private void addNumberedItems(SheetCalcState state, ExportContext context) {
      ColumnSpec spec = ((ElementBase)state.owner).getPaintMode();
      Document document = state.workbook;
      IterableBase pages = spec.getImpl().openIterator(document.getPageCount());
      pages.iterator();

      while(pages.hasNext()) {
         this.emitRecord(document.renderSingle(pages.next().intValue(), context), isWithinTable(state.owner), document.isRevisionViewEnabled());
      }

   }

   /**
    * PdfExportOptions is tested first and reports its book-fold flag, SaveOptions reports its
    * fallback flag, and any other owner gives false, which keeps create on the page-by-page path.
    */
   private static boolean hasDecorationFlag(ConfigSource owner) {
      return owner instanceof PdfExportOptions ? ((PdfExportOptions)owner).isBookFoldUsed() : (owner instanceof SaveOptions ? ((SaveOptions)owner).isFallbackEnabled() : false);
   }

   /**
    * The document information of the output (as DocumentInfo and XmpMetadata write it: system id
    * = /Title, name = /Subject, prefix = /Author, namespace uri = /Keywords, qualified name =
    * /Creator, end style = /CreationDate, fill style = /ModDate) from the built-in properties.
    */
   private static ElementOptions toDocumentOptions(columnMode source, TextRunStyle style, boolean addCreator, boolean includeProperties) {
      ElementOptions options = new ElementOptions();
      options.setSystemId(source.getTitle());
      options.setName(source.getSubject());
      options.setPrefix(source.getAuthor());
      options.setNamespaceUri(source.getKeywords());
      options.setBaseUri(source.getHyperlinkBase());
      options.setEncodingName(source.getComments());
      options.setXmlVersion(Integer.toString(source.getVersion()));
      options.setValue(source.getCompany());
      options.setStartStyle(source.getPrinted());
      options.setEndStyle(source.getCreated());
      options.setFillStyle(source.getRevised());
      options.setQualifiedName(source.getApplication());
      // includeProperties comes from shouldSkip, which returns false unless a subclass overrides
      // it, so by default no custom properties are copied into the entries.
      if (includeProperties) {
         for (NamedProperty property : style) {
            options.getEntries().put(property.getName(), property.getValue());
         }
      }

      // The creator id is a fixed string and is set only when the owner has attribution enabled.
      if (addCreator) {
         options.setPublicId("Aspose.Words for Android via Java 23.3.0");
      }

      return options;
   }

   /**
    * Fills in a missing class name and id from the element's own id or from a file path. Example:
    * with no class name, an empty id and a path, the class name becomes the path with its
    * extension stripped and the id becomes that stripped name resolved against the path's parent.
    * With a non-empty id, the id is kept and also becomes the class name if none was set. With an
    * empty id and an empty path, both values are written back unchanged.
    */
   protected static void applyFontFallback(TextElement2 element, String path) {
      String id = element.getId();
      String className = element.getClassName();
      if (element.getClassName() == null) {
         if (StringUtils3.isNotEmpty(element.getId())) {
            className = element.getId();
         } else if (StringUtils3.isNotEmpty(path)) {
            className = PathUtils.stripExtension(path);
         }
      }

      if (!StringUtils3.isNotEmpty(element.getId()) && StringUtils3.isNotEmpty(path)) {
         String parent = PathUtils.getParentPath(path);
         String baseName = PathUtils.stripExtension(path);
         id = PathUtils.resolvePath(parent, baseName);
      }

      element.setId(id);
      element.setClassName(className);
   }

   /**
    * When merge is set the page is replaced by the root TextRunMerger extracts, with
    * keepFormatting taken from the document's revision view flag; either way exactly one page
    * reaches emit per call.
    */
   private void emitRecord(PageInfo2 page, boolean merge, boolean keepFormatting) {
      if (merge) {
         page = (PageInfo2)TextRunMerger.extractRoot(page, keepFormatting);
      }

      this.emit(page);
   }

   protected abstract void emit(PageInfo2 page);

   /**
    * Splits the pages into ranges from the page count and the first section's header and document
    * page counts, then renders each range with the document's aspect scale and the first section's
    * paper type, emitting them in array order.
    */
   private void addSequence(SheetCalcState state, ExportContext context) {
      Document document = state.workbook;
      PageSettings settings = document.getFirstSection().getPageSetup();
      PageRange3[] ranges = TileMath.buildSegmentPairs(document.getPageCount(), settings.getHeaderCount(), settings.getDocumentPageCount());
      long scale = TileMath.computeAspectScale(document);
      int paperType = document.getFirstSection().getPageSetup().getPaperType();

      for (PageRange3 range : ranges) {
         this.emitRecord(document.renderRange(range, scale, paperType, context), isWithinTable(state.owner), document.isRevisionViewEnabled());
      }

   }

   /**
    * Hook for subclasses; the context returned here is shared by every page rendered in one create
    * call.
    */
   protected ExportContext createContext(SheetCalcState state) {
      return new ExportContext();
   }

   protected boolean shouldSkip(ConfigSource owner) {
      return false;
   }

   @Override
   public final MimeResult create(SheetCalcState state) {
      Document document = state.workbook;
      ExportContext context = this.createContext(state);
      columnMode props = document.getDocumentProps();
      TextRunStyle style = document.getWriterHelper();
      boolean addCreator = state.owner.isAttributionEnabled();
      boolean includeProperties = this.shouldSkip(state.owner);
      ElementOptions options = toDocumentOptions(props, style, addCreator, includeProperties);
      // prepareDocument runs before any page is emitted, so subclasses can set up their output
      // with the document information first.
      this.prepareDocument(state, options);
      // Ranges are used only when both the document's range set is enabled and hasDecorationFlag
      // holds for the owner; otherwise every page is rendered on its own.
      boolean bySequence = state.workbook.getRangeSet().isEnabled() && hasDecorationFlag(state.owner);
      if (bySequence) {
         this.addSequence(state, context);
      } else {
         this.addNumberedItems(state, context);
      }

      return this.createResult();
   }

   protected abstract void prepareDocument(SheetCalcState state, ElementOptions options);

   protected abstract MimeResult createResult();
}
