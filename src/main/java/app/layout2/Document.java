/*
 * Root of a document tree that reads content from a file or stream, keeps per-document state,
 * builds page layout on demand and writes itself out in a configured save format. Reading goes
 * from the constructors to loadFromStream and then loadInternal, which detects the format when
 * none is given, runs a reader and finishes with a conversion pass. An empty stream falls back to
 * initDefaults, which reads a built-in resource instead. Writing goes from loadWithOptions or
 * loadWithStream through loadDocument to processLoad, which picks a factory by save format. The
 * built layout is cached in layoutState and dropped by clearCaches and clearLayoutState.
 * beginUpdate and endUpdate keep two nesting counters that isMultiPart and allowsChildren read, so
 * every begin needs its matching end.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.Casts;
import app.core.ChildList;
import app.core.CoordinateCodec;
import app.core.FileStream2;
import app.core.FileStreams;
import app.core.FontLoader;
import app.core.ItemList;
import app.core.MapUtils;
import app.core.PageInfo2;
import app.core.PathUtils;
import app.core.Preconditions;
import app.core.StorageDirectory;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UriUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Root node of the document object model; represents a single document.
 */
public class Document extends DocumentNode2<Node2> implements IndexedStore2
{
    /**
     * Format object kept only through its setter and getter.
     */
    private Config docFormat;
    private byte[] footerBytes;
    private Buffer2 streamSource;
    private byte[] headerBytes;
    private byte[] extraBytes;
    /**
     * Set by setAnnotations; hasAnnotations treats a null list and an empty list the same.
     */
    private ArrayList<RawData> annotations;
    private ArrayList<KeyMapData> pendingItems;
    /**
     * Plain flag word, read and written only through setLoadFlags and getLoadFlags.
     */
    private int loadFlags;
    /**
     * Created by setEncryptionKey; whether it is non-null is what hasEncryption reports.
     */
    private VbaProject keyStore;
    private String lastSourceName;
    /**
     * Numeric format code, either taken from the load options or detected; a value of 0 in the
     * options makes loadInternal run detection.
     */
    private int loadFormat;
    private PageSetup pageSetup;
    /**
     * Created on first use by getSections and cleared in copies, so a clone builds its own list
     * bound to itself.
     */
    private ParagraphList sectionCollection;
    private ParagraphContext listManager;
    /**
     * Cached layout; null means no layout has been built. initLayout sets it, clearCaches and
     * clearLayoutState drop it, and copies never share it.
     */
    private LayoutBuilder2 layoutState;
    /** Layout entity of the reference being reported to the paragraph listener; none by default. */
    private LayoutEntity session;
    /**
     * Created on first use by getPropertyMap and discarded each time a new layout is built or
     * caches are cleared, so entries never outlive a layout.
     */
    private Map<ShapeBase, CacheEntry> propertyMap;
    private ChildList<Object> pendingData;
    private ConfigPropertyAdapter fontHelper;
    private ValueProxy layoutHelper;
    private BookmarkCollection bookmarkHelper;
    /**
     * Created only by putObjectData; getObjectData returns null while it is absent.
     */
    private HashMap<GroupNode2, NamedSource> objectMap;
    private FieldSettings tableHelper;
    private StyleSheetRecord styleData;
    /**
     * Combined with parseDepth in isMultiPart; it is false by default.
     */
    private boolean inRenderPass;
    private boolean revisionViewEnabled = true;
    /**
     * Nesting depth of update state 0: beginUpdate(0) raises it, endUpdate(0) lowers it, and
     * isMultiPart needs it at zero.
     */
    private int parseDepth;
    /**
     * Nesting depth of update state 1, which allowsChildren needs at zero.
     */
    private int suspendDepth;
    private NamedRef protection;
    private ServiceLocator2 renderOptions;
    private FontResolver renderHelper;
    private PageExtractor sectionBuilder;
    /**
     * Created in loadInternal from the stream position after detection; the public constructors
     * read its segment index for the usage count, so a load must run before that read.
     */
    private MemoryMonitor positionTracker;
    private NumberingState watermarkHelper;
    private DataSourceBinding dataSource;
    private TextRunStyle writerHelper;
    private NodeList2 exporter2;
    private Theme propertyStore;
    private columnMode documentProps = new columnMode();
    private ItemList2 propertyBag = new ItemList2();
    private ItemList styles = new ItemList();
    private ItemListHolder saveContext = new ItemListHolder();
    private SourceData lifecycleHook = new SourceData();
    private ParagraphProps eventHub2 = new ParagraphProps();
    /**
     * Source of nextId: each call returns the current value and then advances it, so the first two
     * calls give 256000000 and 256000001.
     */
    private int nextId2 = 256000000;
    /**
     * Starts at DEFAULT_DATE, which getLocale treats as unset and replaces with the current date
     * on first read.
     */
    private CalendarDate localeSettings = CalendarDate.DEFAULT_DATE;
    private int revision = 0;
    private SheetValueHolder customProperties = new SheetValueHolder();
    private WarningList warningLog = new WarningList();
    private String fileName2;
    private String baseDirectory;
    private String baseUri;
    private PageSettings layoutSettings;
    private PackageXmlCleaner cacheHolder;
    private FontRunSplitter splitter;

    /**
     * Creates a new document with minimal default content.
     */
    public Document()
    {
        // Mode 1 loads the default content and applies section defaults before the usage count
        // below reads positionTracker.
        this(1);

        // positionTracker was set by the default load inside this(1), so its segment index is
        // available here.
        UsageCounter.getInstance().addCount(this.positionTracker.getSegmentIndex(), true);
    }

    Document(int increaseDocCount)
    {
        // Only mode 1 fills in default content; any other value, such as the 0 the loading
        // constructors pass, leaves the document empty for the stream they read next.
        switch (increaseDocCount)
        {
            case 1:
                initDefaults(null);
                initChildren();
                break;
        }
    }

    Document(ByteSink2 stream, LoadOptions loadOptions, boolean allowUpdateDocCount)
    {
        // Starts empty so that only the stream's content ends up in the document.
        this(0);
        Objects.requireNonNull(stream, "stream");
        loadFromStream(stream, loadOptions);

        // applyTemplate passes false, so loading a template document does not add to the usage
        // count.
        if (allowUpdateDocCount)
        {
            UsageCounter.getInstance().addCount(this.positionTracker.getSegmentIndex(), true);
        }
    }

    /**
     * Opens an existing document from a file.
     *
     * @param fileName The file name of the document to load.
     */
    public Document(String fileName)
    {
        this(fileName, null);
    }

    /**
     * Opens an existing document from a file with the given load options.
     *
     * @param fileName The file name of the document to load.
     * @param loadOptions Additional load options. Can be {@code null}.
     */
    public Document(String fileName, LoadOptions loadOptions)
    {
        this(0);
        // A null or empty file name is rejected before anything is opened.
        Preconditions.requireNonEmpty(fileName, "fileName");

        this.fileName2 = fileName;
        // The folder of the file becomes the base directory that combinePath resolves relative
        // paths against; loadInternal may replace it with the header of the load options.
        this.baseDirectory = PathUtils.getParentPath(fileName);

        // The provider from the load options is used only when the name is a URI, to supply or
        // decline the data.
        SizeMeasurer template = loadOptions != null ? loadOptions.getStyle() : null;

        ByteSink2 stream = Document.getStreamFromFileName2(fileName, template, true);
        // A null stream means the provider declined or supplied nothing, so the document stays
        // empty and gets neither a usage count nor the cleaner listener.
        if (stream == null)
        {
            return;
        }

        // The finally block closes the stream even when loading throws; the usage count and
        // listener below are then skipped.
        try
        {
            loadFromStream(stream, loadOptions);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }

        UsageCounter.getInstance().addCount(this.positionTracker.getSegmentIndex(), true);

        // Only this constructor attaches the cleaner as a listener; copies create one in copyNode
        // without adding it.
        cacheHolder = new PackageXmlCleaner(this);
        addListener(cacheHolder);

    }

    /**
     * Produces the document in the save format of the config: a missing config becomes
     * SaveOptions3 without a file name or one derived from the path. A warning mapped from the
     * save format is logged, sections are flushed, the optional save visitor runs, and processLoad
     * does the writing.
     */
    private MimeResult loadDocument(ByteSink2 stream, String fileName, ConfigSource config)
    {
        if (config == null)
        {
            if (fileName == null)
            {
                config = new SaveOptions3();
            }
            else
            {
                config = ConfigSource.fromPath(fileName);
            }
        }

        // Bundles the document, target stream, name and config; processLoad reads its owner and
        // sheetData.
        SheetCalcState saveInfo = new SheetCalcState(this, stream, fileName, config);
        this.warningLog.add(FormatCodeMapper.mapSaveFormat(saveInfo.owner.getSaveFormat()));

        // Sections are flushed before the visitor or writer reads them.
        Section2.flushAll(this);

        DocumentSaveVisitor preprocessing = null;
        // When the config asks for it, the visitor processes the document first and its field map
        // is handed to the save info; its finishPass runs only after processLoad returns.
        if (config.needsSaveVisitor())
        {
            preprocessing = new DocumentSaveVisitor();
            preprocessing.processDocument(saveInfo);
            saveInfo.setStyleMap(preprocessing.getFieldMap());
        }

        MimeResult type;
        // Configs that are not self-contained need a target, either a stream or a file name.
        if (!config.isSelfContained())
        {
            // Throws when there is neither a stream nor a non-empty file name.
            if (stream == null && !StringUtils3.isNotEmpty(fileName))
            {
                throw new IllegalArgumentException("The arguments Stream and fileName cannot be null or empty string.");
            }

            if (stream == null)
            {
                String folderPath = PathUtils.getParentPath(fileName);
                // With only a file name, the missing parent folder is created first, so writing
                // into a new folder works.
                if (StringUtils3.isNotEmpty(folderPath) && !new java.io.File(folderPath).isDirectory())
                {
                    new java.io.File(folderPath).mkdirs();
                }

                // Without a document-info handler this method opens the file itself and closes it
                // after writing; with one, processLoad writes pages through the handler and no
                // stream is opened here.
                if (PageExportHelper.findDocumentInfo(config) == null)
                {
                    ByteSink2 fileStream = FileStreams.create(fileName);
                    try
                    {
                        saveInfo.sheetData = fileStream;
                        type = processLoad(saveInfo);
                    }
                    finally
                    {
                        fileStream.close();
                    }
                }
                else
                {
                    type = processLoad(saveInfo);
                }

            }
            else
            {
                type = processLoad(saveInfo);
            }
        }
        else
        {
            type = processLoad(saveInfo);
        }

        // Ends the visitor pass only after the writer has used the field map.
        if (preprocessing != null)
        {
            preprocessing.finishPass();
        }

        return type;
    }

    static ByteSink2 openFileStream(String fileName, SizeMeasurer provider)
    {
        // Same as getStreamFromFileName2 with local files allowed.
        return getStreamFromFileName2(fileName, provider, true);
    }

    // Opens a local file directly; otherwise lets the provider supply the data before opening the location.
    static ByteSink2 getStreamFromFileName2(String fileName, SizeMeasurer provider, boolean allowFile)
    {
        ByteSink2 stream;
        // A plain path, when files are allowed, is opened directly and the provider is never
        // consulted.
        if (allowFile && !UriUtils.isUri(fileName))
        {
            stream = FileStreams.openFile(fileName);
        }
        else
        {
            if (provider != null)
            {
                BinaryBlob3 request = new BinaryBlob3("", fileName, 2);
                // Action codes from the provider: 0 falls through to the default loader, 2 with
                // data returns a buffer over that data, and 1 or 2 with an empty request returns
                // null. Any other non-zero code runs the decode step below and then also returns
                // null.
                int action = provider.measure(request);
                if (action != 0)
                {
                    if (action != 1)
                    {
                        if (action != 2)
                        {
                            TextEncoding.utf8().decodeSwapped(new byte[]{});
                        }
                        else if (!request.isEmpty())
                        {
                            return new Buffer2(request.getData());
                        }
                    }
                    return null;
                }
            }
            // Reached when no provider is given or the provider answered 0.
            stream = FontLoader.loadStreamDefault(fileName);
        }
        return stream;
    }

    /**
     * Null options change nothing. A handler carried by the options becomes the document's
     * exporter; otherwise the document's current handler is copied into the options, so readers
     * and the document report to the same place.
     */
    private void applyLoadOptions(LoadOptions options)
    {
        if (options == null)
        {
            return;
        }

        if (options.getSource() != null)
        {
            setExporter(options.getSource());
        }
        else if (getExporterValue() != null)
        {
            options.setSource(getExporterValue());
        }
    }

    private void recordStreamLength(ByteSink2 stream)
    {
        // Records the stream position after reading, in the tracker loadInternal created.
        this.positionTracker.recordElapsed(stream.getPosition());
    }

    private void initChildren()
    {
        // Applies default settings to each section after the default content has loaded.
        for (FieldResult section : getSections())
        {
            section.getSettings().applyDefaults();
        }
    }

    private void runPass()
    {
        TextEncoding.utf8().decodeSwapped(new byte[]{});

        // The lock is finished in the finally block, so it is released even when layout
        // preparation throws.
        ScopedIndexLock lock = new ScopedIndexLock(this);
        try
        {
            LayoutRoot.prepareLayout(this);
        }
        finally
        {
            lock.finish();
        }

        TextEncoding.utf8().decodeSwapped(new byte[]{});
    }

    private void flushChildren()
    {
        // Gathers child nodes of type 28 and flushes the layout of each; copyNode calls this on a
        // fresh clone.
        NodeCollection<Section2> parts = (NodeCollection<Section2>)getChildNodes(28, true);
        for (Section2 part : parts)
        {
            part.getLayout().flush();
        }
    }

    private void initDefaults(LoadOptions options)
    {
        // Clear the document so everything is reset.
        removeAllChildren();

        // Removing all children first means the built-in stream loads into an empty tree rather
        // than being appended to old content.
        ByteSink2 stream = FontLoader.loadStreamFor(TextEncoding.utf8().decodeSwapped(new byte[]{}), Document.class);
        try
        {
            LoadOptions loadOpts = new LoadOptions();
            // A fixed format index of 10 skips detection; if reading with it throws,
            // loadFromStream retries with detection.
            loadOpts.setIndex(10);
            // Marked dirty, so loadInternal logs no load-format warning for the default content.
            loadOpts.markDirty(true);
            // Only the settings of the caller's options carry over; the stream, handler and format
            // do not.
            loadOpts.setSettings(options != null ? options.getSettings() : null);

            loadFromStream(stream, loadOpts);
        }
        finally
        {
            if (stream != null)
            {
                stream.close();
            }
        }

        // Set some default document meta data.
        getDocumentProps().setTitle("");
        // Resets the descriptive properties that the built-in content may carry, so a new document
        // starts with blank metadata and default dates.
        getDocumentProps().setSubject("");
        getDocumentProps().setAccessedDate(CalendarDate.DEFAULT_DATE);
        getDocumentProps().setKeywords("");
        getDocumentProps().setCreatedDate(CalendarDate.DEFAULT_DATE);
        getDocumentProps().setApplication("Acme Writer");

        getDocumentProps().setVersion(1);

        getAttachments().clear();

        getRangeSet().compatibility.setOption66(false);

        getStyles().setTrueTypeOnly(false);
        // Cleared last, so the setup above does not count as a user change.
        getRangeSet().hasChanges = false;

    }

    /**
     * Writes the document with the factory chosen by save format: format flags are applied, the
     * target name is remembered, the requested dates are stamped with the current time and the
     * theme is ensured. Options are then applied to the layout options and an optional repair pass
     * runs. A document-info handler, when present, takes the paged route instead of the factory.
     */
    private MimeResult processLoad(SheetCalcState featureSet)
    {
        ConfigSource config = featureSet.owner;

        // A non-null handler switches to page-by-page saving below.
        ResourceListener docInfo = PageExportHelper.findDocumentInfo(config);

        if (featureSet.sheetData == null)
        {
            config.isSelfContained();
        }

        // Format flags are applied before any content is written.
        FlagUtil.applyDocumentSettings(featureSet.owner.getSaveFormat(), getExporterValue(), config.getFlags());

        this.lastSourceName = featureSet.getName();

        if (config.hasCreatedDate())
        {
            this.getDocumentProps().setCreatedDate(CalendarDate.now());
        }

        if (config.hasModifiedDate())
        {
            this.getDocumentProps().setModifiedDate(CalendarDate.now());
        }

        if (config.hasAccessedDate())
        {
            this.getDocumentProps().setAccessedDate(CalendarDate.now());
        }

        if (config.needsThemeLoad())
        {
            // Called for its side effect: creates the theme from the built-in one when the
            // document has none.
            getPropertyStore();
        }

        // Applies the save options to the layout options before any layout is prepared.
        this.lifecycleHook.applyOptions(this, config);

        // The repair pass runs only when no save visitor already processed the document and the
        // config asks for repair.
        if (config.needsSaveVisitor() == false && config.requiresRepair())
        {
            this.runPass();
        }

        ObjectFactory2 packageFactory = NodeFactory2.createByType(config.getSaveFormat());
        // Every create call goes through the wrapper rather than straight to the format factory.
        ObjectFactory2 factory = new FactoryWrapper(packageFactory);

        MimeResult sizeOfResult;
        if (docInfo != null)
        {
            sizeOfResult = PageExportHelper.savePages(docInfo, featureSet, factory);
        }
        else
        {
            sizeOfResult = factory.create(featureSet);

            // After a normal write, an existing layout is also written to the layout stream of
            // configs that are ElementBase; no layout is built just for this.
            if (this.layoutState != null)
            {
                ElementBase savableElement = Casts.castTo(config, ElementBase.class);
                if (savableElement != null)
                {
                    LayoutTreeWriter writer = new LayoutTreeWriter(this.layoutState.getEngine());
                    writer.writeLayout(savableElement.getLayoutStream());
                }
            }
        }

        return sizeOfResult;
    }

    private void runFinalize(LoadOptions loadOpts)
    {
        ConversionVisitor pass = new ConversionVisitor();
        // Attaches the conversion visitor with the document and load options; this is the last
        // step of a read.
        pass.attachContext(this, loadOpts);
    }

    /**
     * loadOptions must be non-null here; loadFromStream guarantees that. Checked exceptions reach
     * the caller through sneakyThrow without being declared.
     */
    private void loadInternal(ByteSink2 stream, LoadOptions loadOptions)
    {
        try
        {
            try
            {
                // Rewind a stream that is positioned at its end.
                if (stream.getPosition() == stream.getLength())
                {
                    // For example a stream of length 500 at position 500 is read from 0; a stream
                    // positioned mid-way is read from where it stands.
                    stream.seek(0);
                }

                applyLoadOptions(loadOptions);

                loadOptions.getSection();

                // The provider and render options from the load options replace the document's,
                // including with null when the options carry none.
                setOptions(loadOptions.getStyle());

                setRenderOptions(loadOptions.getFrame());

                // A non-empty header overrides the base directory the file constructor set.
                if (StringUtils3.isNotEmpty(loadOptions.getHeader()))
                {
                    this.baseDirectory = loadOptions.getHeader();
                }

                BlockParserState loadFmtState = null;

                this.loadFormat = loadOptions.getIndex();
                // 0 means detect: the detector inspects the stream and its block type becomes the
                // format.
                if (this.loadFormat == 0)
                {
                    FormatDetector helper = new FormatDetector();
                    loadFmtState = helper.detect(stream, loadOptions.getMetrics());
                    this.loadFormat = loadFmtState.getBlockType();

                    if (this.loadFormat == 255)
                    {
                        // Clarify format regarding stream type
                        String ext;
                        // Only a file stream yields an extension; any other stream gives an empty
                        // one, which leaves the detected state untouched.
                        FileStream2 fs = Casts.castTo(stream, FileStream2.class);
                        if (fs != null)
                        {
                            ext = PathUtils.getFileExtension(fs.getPath()).toLowerCase();
                        }
                        else
                        {
                            ext = ""; // If we can't get filename/extension - do nothing, keep initial state
                        }

                        if (!"".equals(ext) &&
                            !"".equals(ext) &&
                            !"".equals(ext))
                        {
                            loadFmtState.setBlockType(62);
                            loadFmtState.setContent(helper.getOptions());
                        }
                    }

                    // Re-read, since the branch above may have changed the block type.
                    this.loadFormat = loadFmtState.getBlockType();
                }

                // Format settings are applied with the final format, whether given or detected.
                FlagUtil.applyFormatSettings(this.loadFormat, loadOptions.getSource(), loadOptions.getSettings());

                // Created from the stream position after detection, before the reader consumes
                // data.
                this.positionTracker = new MemoryMonitor(stream.getPosition());

                // Create the appropriate reader.
                StreamSource reader = FormatReaderFactory.create(stream, loadOptions, this.loadFormat, loadFmtState, this);

                // The finally block finishes the calculator on every path, including the early
                // return.
                LifecycleHook calculator = new LifecycleHook(this);
                try
                {
                    // An empty reader hands over an inner stream: this method recurses on it with
                    // the same options, and the inner call sets loadFormat, the tracker and the
                    // rest.
                    if (reader.isEmpty())
                    {
                        this.loadInternal(reader.readNext(), loadOptions);
                        return;
                    }

                    // Dirty loads, such as the default content, skip the format warning.
                    if (loadOptions.isDirty() == false)
                    {
                        this.warningLog.add(FormatCodeMapper.mapLoadFormat(this.loadFormat));
                    }

                    reader.reset();

                    // Called after reset, so the recorded position reflects the consumed stream.
                    this.recordStreamLength(stream);

                    this.runFinalize(loadOptions);

                    // Layout is finished during load only when the options require it.
                    if (loadOptions.isRequired())
                    {
                        LayoutRoot.finishLayout(this);
                    }

                }
                finally
                {
                    calculator.finish();
                }
                return;
            }
            catch (Exception e)
            {
                // A cancellation carrying a cause rethrows that cause unchanged; every other
                // exception is wrapped by CodeTables.
                ProcessingCanceledException exn = Casts.tryCast(e, ProcessingCanceledException.class);
                if (exn != null && exn.getCause() != null)
                {
                    throw (Exception)exn.getCause();
                }

                throw CodeTables.wrapException(e);
            }
        }
        catch (Throwable undeclared)
        {
            // Lets the checked exceptions above escape without being declared on this method.
            throw sneakyThrow(undeclared);
        }
    }

    public TextRunStyle getWriterHelper()
    {
        // Created on first use and kept; copies receive a duplicate rebound to the copy.
        if (this.writerHelper == null)
        {
            this.writerHelper = new TextRunStyle(this);
        }

        return this.writerHelper;
    }

    public ItemList2 getPropertyBag()
    {
        return this.propertyBag;
    }

    final PageInfo2 renderSingle(int pageIndex, RangeRenderer renderer)
    {
        // Asking for the layout builds it first when none exists.
        ObjectLayout page = getLayoutStateOrCreate(true).getPage(pageIndex);
        return renderer.renderSingle(page, this.lifecycleHook);
    }

    /**
     * Gets the zoom factor stored in twentieths.
     */
    public double getZoomFactor()
    {
        // The stored value is in twentieths, so 2000 gives 100.0.
        return getRangeSet().zoomBaseValue / 20.0d;
    }

    final PageInfo2 renderRange(PageRange3 range, long readOffset, int mode, RangeRenderer renderer)
    {
        // Pages at or past the page count are passed as null; with 3 pages, a range of 2 to 5
        // passes page 2 and null. Each check calls getPageCount, which builds the layout if
        // needed.
        PageInfo2 result = renderer.renderSpan(
                range.getFirstPage() < getPageCount() ? getLayoutStateOrCreate(true).getPage(range.getFirstPage()) : null,
                range.getSecondPage() < getPageCount() ? getLayoutStateOrCreate(true).getPage(range.getSecondPage()) : null,
                readOffset, mode, this.lifecycleHook);

        return result;
    }

    public ItemListHolder getSaveContext()
    {
        return this.saveContext;
    }

    public ValueProxy getLayoutHelper()
    {
        if (this.layoutHelper == null)
        {
            this.layoutHelper = new ValueProxy(this);
        }

        return this.layoutHelper;
    }

    public FieldSettings getTableHelper()
    {
        if (this.tableHelper == null)
        {
            this.tableHelper = new FieldSettings(this);
        }

        return this.tableHelper;
    }

    final NamedSource getObjectData(GroupNode2 date)
    {
        // Returns null both when the map was never created and when the key is absent.
        return this.objectMap == null ? null : MapUtils.mapGetOrNull(this.objectMap, date);
    }

    /**
     * Returns the first section in this document.
     */
    public FieldResult getFirstSection()
    {
        // First child of node type 2, the only type canInsertChild admits, or null when there is
        // none.
        return (FieldResult)getChild(2, 0, false);
    }

    final void putObjectData(GroupNode2 key, NamedSource data)
    {
        if (this.objectMap == null)
        {
            // Created only on first insertion; clearObjectMap and clearCaches drop it entirely.
            this.objectMap = new HashMap<>();
        }

        this.objectMap.put(key, data);
    }

    public ServiceLocator2 getRenderOptions()
    {
        return this.renderOptions;
    }

    final void setDocumentFormat(Config value)
    {
        this.docFormat = value;
    }

    public ConfigPropertyAdapter getFontHelper()
    {
        if (this.fontHelper == null)
        {
            this.fontHelper = new ConfigPropertyAdapter(this);
        }

        return this.fontHelper;
    }

    @Override
    final void endUpdate(int state)
    {
        // Must mirror an earlier beginUpdate with the same state; any state other than 0 or 1
        // throws.
        switch (state)
        {
            case 0:
                --this.parseDepth;
                break;
            case 1:
                --this.suspendDepth;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public Config getDocumentFormat()
    {
        return this.docFormat;
    }

    /**
     * Merges styles from the attached template: the path comes from the options or, failing that,
     * the stored template name. An empty path is logged and nothing changes. Load failures,
     * including a stream that is not a leaf block, are logged and leave the styles untouched.
     */
    final void applyTemplate(ConfigSource options)
    {
        String path;

        if (StringUtils3.isNotEmpty(options.getTemplatePath()))
        {
            path = options.getTemplatePath();
        }
        else
        {
            path = this.getRangeSet().templateName;
        }

        if (!StringUtils3.isNotEmpty(path))
        {
            DiagnosticLog.logMessage(getExporterValue(), 1, 17,
                                     "Attached template path is empty, styles were not updated.");
            return;
        }

        Document tmpl = null;

        try
        {
            // Opened with the document's provider, so URI templates go through the same provider
            // rules as documents.
            ByteSink2 tmplStream = getStreamFromFileName2(path, getOptionsValue(), true);
            try
            {
                FormatDetector helper = new FormatDetector();
                BlockParserState state = helper.detect(tmplStream, null);
                if (state.isLeafBlock())
                {
                    // Loaded without updating the usage count.
                    tmpl = new Document(tmplStream, null, false);
                }
                else
                {
                    throw new IllegalStateException();
                }
            }
            finally
            {
                if (tmplStream != null)
                {
                    tmplStream.close();
                }
            }
        }
        catch (Exception e)
        {
            // Every exception, whether from opening, detecting or loading, ends here and leaves
            // tmpl null.
            DiagnosticLog.logFormatted(getExporterValue(), 1, 17,
                                       "Attached template could not be loaded at {0}.", path);
        }

        if (tmpl != null)
        {
            this.getAttachments().mergeStylesFrom(tmpl);
        }
    }

    @Override
    final void beginUpdate(int state)
    {
        // Counterpart of endUpdate; each increment here needs one decrement there with the same
        // state.
        switch (state)
        {
            case 0:
                ++this.parseDepth;
                break;
            case 1:
                ++this.suspendDepth;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public NodeList2 getExporter()
    {
        return this.exporter2;
    }

    final void setEncryptionKey(StorageDirectory docRoot, byte[] secKey)
    {
        // A null root leaves any existing key store in place.
        if (docRoot != null)
        {
            this.keyStore = new VbaProject(docRoot);
            this.keyStore.setProjectBytes(secKey);
        }
    }

    /**
     * Sets the property with the given key on the document and on all its sections.
     */
    @Override
    @Deprecated
    public void put(int key, Object value)
    {
        // Stored once on the document and once on each section, so sections read the same value.
        this.getRangeSet().properties.setProperty(key, value);

        for (FieldResult section : this.getSections())
        {
            section.setProperty(key, value);
        }
    }

    public EncryptionSettings getPrintSettings()
    {
        return this.getRangeSet().printSettings;
    }

    /**
     * Loads the entire document from the stream.
     */
    final void loadFromStream(ByteSink2 stream, LoadOptions loadOptions)
    {
        // An empty stream yields the default document.
        if (stream.getLength() <= 0)
        {
            initDefaults(loadOptions);
            return;
        }

        // Null options are replaced with defaults, so loadInternal always gets an object.
        if (loadOptions == null)
        {
            loadOptions = new LoadOptions();
        }

        if (loadOptions.getSource() != null)
        {
            setExporter(loadOptions.getSource());
        }

        // An explicit format is tried first; if reading with it throws, a copy of the options set
        // to 0 is used, so the caller's object keeps its format. The stream is sought back to its
        // starting position and the context reset before detection runs; an exception from that
        // second attempt propagates.
        if (loadOptions.getIndex() != 0)
        {
            long position = stream.getPosition();
            try
            {
                this.loadInternal(stream, loadOptions);
                return;
            }
            catch (Exception e1)
            {
                // Auto-detect file format again.
                loadOptions = loadOptions.copy();
                loadOptions.setIndex(0);
                stream.seek(position);
                resetContext();
            }
        }

        this.loadInternal(stream, loadOptions);
    }

    /**
     * Returns the last section in this document.
     */
    public FieldResult getLastSection()
    {
        // Index -1 selects the last child of node type 2, or null when there is none.
        return (FieldResult)getChild(2, -1, false);
    }

    final void setStyleData(StyleSheetRecord list)
    {
        this.styleData = list;
    }

    public ParagraphProps getEventHub2()
    {
        return this.eventHub2;
    }

    final void setWatermarkHelper(NumberingState helper)
    {
        this.watermarkHelper = helper;
    }

    public ParagraphContext getListManager()
    {
        if (this.listManager == null)
        {
            this.listManager = new ParagraphContext(this);
        }

        return this.listManager;
    }

    final void setDataSource(DataSourceBinding data)
    {
        this.dataSource = data;
    }

    /**
     * The page settings view of the document; the document itself stores the values.
     */
    public PageSettings getLayoutSettings()
    {
        if (this.layoutSettings == null)
        {
            // Built on first use over the range set and attachments, so it stores nothing itself.
            this.layoutSettings = new PageSettings(this, this.getRangeSet(), this.getAttachments(), this);
        }

        return this.layoutSettings;
    }

    /**
     * Returns the file name the document was opened from.
     */
    public String getFileName()
    {
        return this.fileName2;
    }

    final void setPendingItems(ArrayList<KeyMapData> urls)
    {
        this.pendingItems = urls;
    }

    /**
     * Returns the format in which the document was loaded.
     */
    public int getLoadFormat()
    {
        return this.loadFormat;
    }

    final void setAnnotations(ArrayList<RawData> links)
    {
        this.annotations = links;
    }

    public ItemList getStyles2()
    {
        return this.styles;
    }

    final WarningList getWarningLog()
    {
        return this.warningLog;
    }

    /**
     * Gets the number of pages in the formatted document.
     */
    public int getPageCount()
    {
        // Building the layout may be expensive; this call triggers it when none exists.
        return this.getLayoutStateOrCreate(true).getPageCount();
    }

    final DataSourceBinding getDataSource()
    {
        return this.dataSource;
    }

    /**
     * Each section has one body.
     */
    public int getBodyCount()
    {
        return this.getSections().getCount();
    }

    final CalendarDate getLocale()
    {
        // The first call after the date is still DEFAULT_DATE stores the current date, and later
        // calls return that same stored value.
        return CalendarDate.isSameDate(this.localeSettings, CalendarDate.DEFAULT_DATE) ? (this.localeSettings = CalendarDate.now()) : this.localeSettings;
    }

    /**
     * Provides access to the bookmarks collection for this document.
     */
    public BookmarkCollection getBookmarks()
    {
        if (this.bookmarkHelper == null)
        {
            this.bookmarkHelper = new BookmarkCollection(this);
        }

        return this.bookmarkHelper;
    }

    final void clearObjectMap()
    {
        this.objectMap = null;
    }

    @Override
    final void clearCaches()
    {
        // Drops the object map, the property map and the layout at once, so each is rebuilt on
        // next use.
        this.objectMap = null;
        this.propertyMap = null;
        this.layoutState = null;
    }

    /**
     * True when changes to the document are recorded as revisions (w:trackRevisions, which the
     * settings readers and writer keep in lockAnnotations).
     */
    public boolean isTrackingRevisions()
    {
        return this.getRangeSet().lockAnnotations;
    }

    public int getRevision2()
    {
        return revision;
    }

    final ChildList<Object> getPendingData()
    {
        if (pendingData == null)
        {
            // Created on first use; never null for callers.
            this.pendingData = new ChildList<>();
        }

        return this.pendingData;
    }

    /**
     * Gets the collection of sections in the document.
     */
    public ParagraphList getSections()
    {
        if (this.sectionCollection == null)
        {
            this.sectionCollection = new ParagraphList(this);
        }

        return this.sectionCollection;
    }

    final Map<ShapeBase, CacheEntry> getPropertyMap()
    {
        if (propertyMap == null)
        {
            this.propertyMap = new HashMap<>();
        }

        return this.propertyMap;
    }

    /**
     * Gets the property with the given key, falling back to its default value.
     */
    @Override
    @Deprecated
    public Object get(int key)
    {
        Object property = peek(key);
        // A stored null falls back to the default that fetch returns.
        return property != null ? property : fetch(key);
    }

    /**
     * Gets the document theme, creating it from the built-in one on first use.
     */
    public Theme getPropertyStore()
    {
        if (this.propertyStore == null)
        {
            // A copy is used so changes never touch the built-in theme; setPropertyStore links the
            // copy back to this document.
            this.setPropertyStore(Theme.getBuiltIn().copy());
        }

        return this.propertyStore;
    }

    final SourceData getLifecycleHook()
    {
        return this.lifecycleHook;
    }

    /**
     * The insertion revision given to what the document builder adds while changes are tracked
     * (kind 0, an insertion): by the last author of the document, dated now.
     */
    final CloneableNode getRevisionInfo()
    {
        return new CloneableNode(0, getDocumentProps().getLastAuthor(), CalendarDate.now());
    }

    /** The shape framing the comment balloons of the layout (ObjectLayout.hasFrame); none unless set. */
    private ChartPart frameShape;

    final ChartPart getFrameShape()
    {
        return this.frameShape;
    }

    /** The layout options of the document (what the page layout shows, how revisions look). */
    public SourceData getLayoutOptions()
    {
        return this.lifecycleHook;
    }

    public VbaProject getKeyStore()
    {
        return this.keyStore;
    }

    /**
     * Builds the document layout state if needed.
     */
    final LayoutBuilder2 getLayoutState()
    {
        return this.getLayoutStateOrCreate(true);
    }

    /** The layout entity ParagraphContext unlinks once a reference start/end is reported. */
    final LayoutEntity getSession()
    {
        return this.session;
    }

    public LayoutOptions getNotesSettings()
    {
        return this.getRangeSet().layoutOptions;
    }

    final boolean hasLayoutState()
    {
        // The hasLayout check runs first, so isStale is never called on a null layout.
        return this.hasLayout() && this.layoutState.isStale();
    }

    @Override
    final boolean allowsChildren()
    {
        // Requires isMultiPart and no open update of state 1.
        return this.isMultiPart() && this.suspendDepth == 0;
    }

    public SheetValueHolder getCustomProperties()
    {
        return this.customProperties;
    }

    /**
     * Checks if layout is available.
     */
    final boolean hasLayout()
    {
        return this.layoutState != null;
    }

    @Override
    final boolean isMultiPart()
    {
        // True only outside every open update of state 0 and while the render flag is set.
        return this.parseDepth == 0 && this.inRenderPass;
    }

    public boolean hasEncryption()
    {
        return this.keyStore != null;
    }

    final void clearLayoutState()
    {
        this.layoutState = null;
    }

    /**
     * Gets the property with the given key as stored in the document, or {@code null}.
     */
    @Override
    @Deprecated
    public Object peek(int key)
    {
        return this.getRangeSet().properties.getRawProperty(key);
    }

    public boolean hasBookmarks()
    {
        // Creates the bookmark collection if needed just to count it.
        return this.getBookmarks().getCount() != 0;
    }

    final boolean hasCoverPage()
    {
        NodeCollection<Section2> collection = (NodeCollection<Section2>)this.getChildNodes(28, true);
        for (Section2 child : collection)
        {
            // A section counts only if it is visible, has a body and its title matches exactly.
            if (child.isSectionVisible() && child.getBody() != null && "Cover Pages".equals(child.getTitle()))
            {
                return true;
            }
        }

        return false;

    }

    public MimeResult load(String fileName)
    {
        // Without options, loadDocument derives the config from the file name.
        return this.loadWithOptions(fileName, null);
    }

    public MimeResult loadWithOptions(String fileName, ConfigSource options)
    {
        // Only configs that are not self-contained need a non-empty file name; with null options
        // no check runs here.
        if (options != null && options.isSelfContained() == false)
        {
            Preconditions.requireNonEmpty(fileName, "fileName");
        }

        return this.loadDocument(null, fileName, options);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor)
    {
        return acceptChildren(visitor);
    }

    @Override
    final boolean canInsertChild(Node2 node)
    {
        // Only node type 2 may be inserted directly under the document.
        return node.getNodeType() == 2;
    }

    final NumberingState getWatermarkHelperValue()
    {
        return this.watermarkHelper;
    }

    final void setBaseDirectory(String dir)
    {
        this.baseDirectory = dir;
    }

    /**
     * Sets the zoom factor; negative values are rejected.
     */
    public void setZoom(double value)
    {
        // Zero is accepted; only negative values throw.
        if (value < 0.0d)
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: value");

        // The value is normalized before being stored in the range set, which getZoomFactor
        // divides by 20.
        this.getRangeSet().zoomBaseValue = CoordinateCodec.normalize(value);
    }

    final PageSetup getPageSetup()
    {
        return pageSetup;
    }

    @Override
    final int visitStart(NodeVisitor9 visitor)
    {
        return visitor.visitDocumentBefore(this);
    }

    public void setRenderOptions(ServiceLocator2 value)
    {
        this.renderOptions = value;
    }

    final NamedRef getProtection()
    {
        return this.protection;
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor)
    {
        return visitor.visitDocumentAfter(this);
    }

    @Override
    @Deprecated
    public Object fetch(int key)
    {
        // The default comes from ColumnInfo, not from anything stored in the document.
        return ColumnInfo.getSetting(key);
    }

    public void setExporter(NodeList2 value)
    {
        // The value must be non-null, since it is told its container right away.
        this.exporter2 = value;
        this.exporter2.setContainer(this);
    }

    /** Whether the document has a shape that floats (is not inline with the text). */
    final boolean hasFloatingShapes()
    {
        // Returns true at the first matching node of types 18 or 17 that is not inline; every
        // match is cast to ShapeBase.
        for (Object node : this.findMatching(new int[]{18, 17}))
        {
            if (!((ShapeBase) node).isInline())
            {
                return true;
            }
        }
        return false;
    }

    /** Lays the pages out, so the floating shapes get the positions the writers read. */
    final void arrangeFloatingShapes()
    {
        // Always rebuilds, even when a layout already exists.
        this.initLayout();
    }

    /** Rebuilds the layout after the content changed; nothing happens while no layout was built. */
    public void updateLayout()
    {
        // Rebuilds only when a layout was built before; otherwise the next request builds it.
        if (this.hasLayout())
        {
            this.initLayout();
        }
    }

    /**
     * Rebuilds the list label text of every list paragraph (FieldStackVisitor keeps the numbering
     * of paragraphs inside fields apart).
     */
    public void updateFields()
    {
        FieldStackVisitor.visitDocument(this);
    }

    final int nextId()
    {
        // Returns the current value, then advances it by one.
        return this.nextId2++;
    }

    /**
     * Builds the document layout.
     */
    public void initLayout()
    {
        // An existing layout in build state 1 makes this throw instead of starting another build.
        if (this.layoutState != null && this.layoutState.getBuildState() == 1)
        {
            throw new IllegalStateException(
                    TextEncoding.utf8().decodeSwapped(new byte[]{}));
        }

        // Property entries belong to the old layout, so they are discarded before the new build.
        this.propertyMap = null;

        // The layout options are reset for this document before the builder receives them.
        this.lifecycleHook.reset(this);

        LayoutBuilder2 builder = new LayoutBuilder2(this, this.lifecycleHook);

        // Assigned before build, so code reached during the build sees this builder through
        // layoutState instead of starting a nested build.
        this.layoutState = builder;

        builder.build();

        this.layoutState = builder;
    }

    final StyleSheetRecord getStyleData()
    {
        return this.styleData;
    }

    @Override
    public int getNodeType()
    {
        return 1;
    }

    final void setLoadFlags(int value)
    {
        this.loadFlags = value;
    }

    final ServiceLocator2 getRenderOptionsOrDefault()
    {
        // Falls back to the shared instance when no render options were set.
        return this.renderOptions != null ? this.renderOptions : ServiceLocator2.getInstance();
    }

    final String combinePath(String path)
    {
        // A null base directory counts as empty, so the path is resolved as given and then
        // canonicalized.
        return PathUtils.canonicalize(PathUtils.resolvePath(this.baseDirectory == null ? "" : this.baseDirectory, path));
    }

    final String getLastSourceName()
    {
        return lastSourceName;
    }

    final void setStreamSource(Buffer2 value)
    {
        streamSource = value;
    }

    final int getLoadFlags()
    {
        return this.loadFlags;
    }

    @Override
    final Node2 copyNode(boolean isSparse, PairVisitor contextVisitor)
    {
        // The copy gets its own properties, writer helper, handler, theme, numbering state,
        // property bag, style list, key store, event hub and layout options. Lazily created
        // helpers are cleared so the copy rebuilds them bound to itself.
        Document doc = (Document)super.copyNode(isSparse, contextVisitor);

        doc.documentProps = (columnMode)this.documentProps.copy();

        doc.writerHelper = (TextRunStyle)this.getWriterHelper().duplicate();
        // The duplicate must point at the copy, not at this document.
        doc.writerHelper.setSourceDoc(doc);

        if (this.exporter2 != null)
        {
            // Copied through setExporter, so the copied handler is told the copy is its container.
            doc.setExporter((NodeList2)this.exporter2.copyNode(true, contextVisitor));
        }

        if (this.propertyStore != null)
        {
            doc.propertyStore = this.propertyStore.copy();
        }

        if (this.watermarkHelper != null)
        {
            doc.watermarkHelper = this.watermarkHelper.copy();
        }

        doc.propertyBag = this.propertyBag.copy();
        doc.styles = new ItemList();
        doc.styles.getItems().addAll(this.styles.getItems());

        if (this.keyStore != null)
        {
            doc.keyStore = this.keyStore.copy();
        }

        doc.eventHub2 = this.eventHub2.deepCopy();
        doc.lifecycleHook = this.lifecycleHook.copy();

        // Reset/clear any temporary values we don't want cloned.
        doc.sectionCollection = null;
        // These helpers and caches hold references to this document, so the copy rebuilds them on
        // demand.
        doc.listManager = null;
        doc.layoutState = null;
        doc.propertyMap = null;
        doc.fontHelper = null;
        doc.layoutHelper = null;
        doc.bookmarkHelper = null;
        doc.sectionBuilder = null;
        doc.renderHelper = null;
        doc.objectMap = null;
        doc.layoutSettings = null;

        if (this.protection != null)
        {
            // Rebuilt from name and reference, so the copy owns its protection object.
            doc.protection = new NamedRef(this.protection.getName(), this.protection.getReference());
        }

        // Flushes the section layouts of the copy after its tree is in place.
        doc.flushChildren();

        // Mail merge settings get their own copy in the copy's range set.
        doc.getRangeSet().mailMerge = this.getRangeSet().mailMerge.copy();
        doc.cacheHolder = new PackageXmlCleaner(doc);
        return doc;
    }

    final LayoutBuilder2 getLayoutStateOrCreate(boolean allowCreate)
    {
        // With allowCreate false this may return null.
        if (this.hasLayout() == false && allowCreate)
        {
            this.initLayout();
        }

        return this.layoutState;
    }

    final ArrayList<KeyMapData> getPendingItems()
    {
        return pendingItems;
    }

    final ArrayList<RawData> getAnnotations()
    {
        return annotations;
    }

    final byte[] getExtraBytes()
    {
        return extraBytes;
    }

    @Override
    final FontResolver getSettings()
    {
        // Created on first use; getFontSettings returns the same instance.
        if (this.renderHelper == null)
        {
            this.renderHelper = new FontResolver(this);
        }

        return this.renderHelper;
    }

    /**
     * The document's font settings, where a reader looks up whether a font is installed (the RTF
     * reader's font table asks FontMapper.isFontPresent); same as {@link #getSettings()}.
     */
    final FontResolver getFontSettings()
    {
        return getSettings();
    }

    final byte[] getHeaderBytes()
    {
        return headerBytes;
    }

    @Override
    final Theme getLayoutEngine()
    {
        return this.propertyStore;
    }

    final void setPropertyStore(Theme value)
    {
        this.propertyStore = value;
        // Links the theme to this document; a null value throws here.
        this.propertyStore.setThemeDocument(this);
    }

    final Buffer2 getStreamSource()
    {
        return streamSource;
    }

    /**
     * Makes sure the document has its default styles and a first section, then initializes it. The
     * styles it has are kept (an extracted page range keeps the source's styles).
     */
    public void addDefaultSection()
    {
        // Default styles are added first; existing styles remain, and a first section is appended
        // only when none exists.
        getAttachments().addDefaultStyles();
        FieldResult section = this.getFirstSection();
        if (section == null)
        {
            section = (FieldResult)this.appendChild(new FieldResult(this));
        }
        // Runs on the found or new section, so the first section always meets its minimum content.
        section.ensureMinimum();
    }

    final byte[] getFooterBytes()
    {
        return footerBytes;
    }

    /**
     * Extracts a range of pages into a new document.
     *
     * @param index Zero-based index of the first page.
     * @param count Number of pages.
     */
    public Document extractPages(int index, int count)
    {
        // Converts a zero-based index and a count to an inclusive 1-based range: index 2 and count
        // 3 give pages 3 to 5. The extractor is created once and reused, but copies start without
        // one.
        int start = index + 1;
        int end = count + start - 1;
        if (this.sectionBuilder == null)
        {
            this.sectionBuilder = new PageExtractor(this);
        }
        return this.sectionBuilder.layoutPages(start, end);
    }

    final void setLifecycleHook(SourceData value)
    {
        this.lifecycleHook = value;
    }

    /** Sets the splitter that puts characters the run fonts lack into fallback font runs (text load). */
    final void setSplitter(FontRunSplitter value)
    {
        this.splitter = value;
    }

    /**
     * Whether the loaded text ended inside a paragraph that the reader closed itself (RTF text
     * without a final paragraph mark).
     */
    private boolean endsWithParagraph;

    final void setEndsWithParagraph(boolean value)
    {
        this.endsWithParagraph = value;
    }

    final boolean isEndsWithParagraph()
    {
        return this.endsWithParagraph;
    }

    /** The subdocuments (RTF \subdocument) read into the document, by their index. */
    private java.util.HashMap<Integer, SingleNodeHolder> subDocuments;

    final java.util.HashMap<Integer, SingleNodeHolder> getSubDocuments()
    {
        if (this.subDocuments == null)
        {
            // Created on first use; never null for callers.
            this.subDocuments = new java.util.HashMap<Integer, SingleNodeHolder>();
        }
        return this.subDocuments;
    }

    /** The handler that load and render warnings of this document go to (set with setExporter). */
    final EventHandler getEventHandler()
    {
        return getExporterValue();
    }

    final boolean hasPendingItems()
    {
        // A null list and an empty list both count as none.
        return this.pendingItems != null && this.pendingItems.size() > 0;
    }

    /**
     * Gets the path of the attached template.
     */
    public String getTemplatePath()
    {
        return this.getRangeSet().templateName;
    }

    final void setExtraBytes(byte[] bytes)
    {
        this.extraBytes = bytes;
    }

    final boolean hasAnnotations()
    {
        return annotations != null && annotations.size() > 0;
    }

    final String getBaseDirectory()
    {
        return baseDirectory;
    }

    final void setHeaderBytes(byte[] bytes)
    {
        this.headerBytes = bytes;
    }

    final boolean hasExtraBytes()
    {
        // A null array and an empty array both count as none.
        return extraBytes != null && extraBytes.length > 0;
    }

    // Adds a warning for every modified section.
    @Deprecated
    public void reportModifiedSections()
    {
        // Adds warning code 27 once for each modified section, so two modified sections add it
        // twice.
        ParagraphList sections = this.getSections();

        for (FieldResult section : sections)
        {
            if (section.isModified())
            {
                this.warningLog.add(27);
            }
        }

    }

    @Override
    public AttributeMap getRangeMeta()
    {
        return super.getRangeMeta();
    }

    public columnMode getDocumentProps()
    {
        return this.documentProps;
    }

    final void setFooterBytes(byte[] bytes)
    {
        this.footerBytes = bytes;
    }

    final boolean hasAnyPending()
    {
        // True when any of the extra bytes, annotations or pending items is present and non-empty.
        return hasExtraBytes() || hasAnnotations() || hasPendingItems();
    }

    /**
     * True while the layout shows revision markup (on by default); FrameLayouter switches it off
     * while it lays out a floating element and back on afterwards.
     */
    final boolean isRevisionViewEnabled()
    {
        return this.revisionViewEnabled;
    }

    final void setRevisionViewEnabled(boolean value)
    {
        this.revisionViewEnabled = value;
    }

    public CompatSettings getViewSettings()
    {
        return this.getRangeSet().compatibility;
    }

    /**
     * The compatibility options kept in the document settings; their version tells which Word
     * release the document targets.
     */
    public CompatSettings getCompatibilityOptions()
    {
        return this.getRangeSet().compatibility;
    }

    /**
     * The tracked changes of the document in document order (insertions, deletions, moves and
     * formatting changes of runs, shapes and paragraph marks), collected anew on each call.
     */
    final RevisionList getRevisions()
    {
        return RevisionList.collect(this);
    }

    /** The document variables (w:docVars), the name/value map the settings readers fill. */
    public AttributeMap getVariables()
    {
        return this.getRangeMeta();
    }

    /**
     * Base address against which relative links of a loaded page are resolved; null when none.
     */
    public String getBaseUri()
    {
        return this.baseUri;
    }

    public void setBaseUri(String value)
    {
        this.baseUri = value;
    }

    final MimeResult loadWithStream(ByteSink2 stream, ConfigSource config)
    {
        if (config.isSelfContained() == false)
        {
            Objects.requireNonNull(stream, "stream");
        }

        return this.loadDocument(stream, null, config);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T is erased, so any throwable, checked or not, is thrown without
        // being declared; the return type lets callers write throw sneakyThrow(e) so the compiler
        // sees the path ends.
        throw (T)thrown;
    }
}
