/*
 * Base for savers that write a document's resources. Subclasses supply the resource key, the
 * context and the image transform, while this class writes bytes, resolves names and tracks fonts.
 * saveBytes offers each resource to the document's handler as a FootnoteNode, which may supply its
 * own stream or URI; otherwise the bytes go to a file in the resource folder. Fonts are grouped in
 * resources by getResourceKey, and getFontId numbers those keys for reference.
 */
package app.core;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class ResourceSaver {
    private XmlWriter2 options;
    private ElementLayout document;
    private ErrorListener info;
    private Visitor handler;
    private ImageProcessor2 context;

    private int mode;

    private StringTable helper;
    private StringKeyedMap<ResourceEntry> resources = new StringKeyedMap<ResourceEntry>();
    /** The font ids handed out by getFontId, by resource key, numbered in order of first use. */
    private final java.util.HashMap<String, String> fontIds = new java.util.HashMap<String, String>();

    /**
     * info and handler are read from the document once, here.
     */
    protected ResourceSaver(XmlWriter2 options, ElementLayout document, int format) {
        this.options = options;
        this.document = document;
        mode = format;
        info = document.getErrorListener();
        handler = document.getHandler();
        helper = new StringTable();
    }

    abstract void prepare();

    final ErrorListener getInfo() {
        return info;
    }

    /**
     * Runs the data through the context's ensureSupported before the subclass transform.
     */
    final String encode(byte[] data, Insets extension) {
        byte[] converted = getContext().ensureSupported(data);
        return transform(converted, extension);
    }

    protected abstract String transform(byte[] data, Insets extension);

    public String getString(int key) {
        return helper.get(key);
    }

    protected abstract ImageProcessor2 createContext();

    abstract String getResourceKey(FontProgram data);

    final void writeInfo(int infoType, String value) {
        info.onMessage(infoType, mode, value);
    }

    /**
     * The handler sees the node before anything is written, so it can redirect the output. Only
     * when it leaves no stream is a resource folder required, and it is created if missing.
     */
    final String saveBytes(String id, byte[] data, boolean exactNames) {
        try {
            String fileName = resolveFileName(id, exactNames);

            FootnoteNode result = new FootnoteNode(id, fileName);

            handler.visit(result);

            OutputStream imageStream;

            if (result.hasOutputStream()) {
                imageStream = result.getOutputStream();
            } else {
                checkResourcesWritable();

                if (!DirectoryUtils.exists(document.getResourceFolder())) {
                    DirectoryUtils.createDirectory(document.getResourceFolder());
                }

                String filePath = PathUtils.resolvePath(document.getResourceFolder(), result.getFileName());

                imageStream = new FileOutputStream(filePath);
            }

            // a stream supplied by the callback is left open
            if (result.isEmbedded()) {
                imageStream.write(data, 0, data.length);
            } else {
                try {
                    imageStream.write(data, 0, data.length);
                } finally {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                }
            }

            // Returns the handler's URI when it set one. Otherwise it resolves the node's file
            // name again, which the handler may have changed.
            if (result.isUriSpecified()) {
                return result.getFileUri();
            } else
                return resolveFileName(result.getFileName(), exactNames);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * A path with a drive spec is returned unchanged. Otherwise exact names keep only the file
     * name, and other names are resolved against the document's base URI.
     */
    private String resolveFileName(String filePathOrName, boolean useFileNameOnly) {
        if (UriUtils.hasDriveSpec(filePathOrName)) {
            return filePathOrName;
        } else if (useFileNameOnly) {
            return PathUtils.getFileName(filePathOrName);
        } else
            return UriUtils.resolveAgainstBase(document.getBaseUri(), filePathOrName);
    }

    private void checkResourcesWritable() {
        if (!StringUtils3.isNotEmpty(document.getResourceFolder()))
            throw new IllegalStateException("Resource file(s) cannot be written to disk. When saving the document to a stream either ResourceFolder should be specified or ExportEmbeddedImages, ExportEmbeddedFonts, ExportEmbeddedCss, and ExportEmbeddedSvg should be set or custom streams should be provided via ResourceSavingCallback.");
    }

    /**
     * Entries are shared by resource key, so fonts with the same key collect all their file names
     * in one entry.
     */
    public void addResource(String fileName, FontProgram data, boolean exactName) {
        String resourceKey = getResourceKey(data);
        ResourceEntry resource = MapUtils.getOrNullByName(resources, resourceKey);

        if (resource == null) {
            resource = new ResourceEntry(data);
            resources.put(resourceKey, resource);
        }

        resource.add(fileName, exactName);
    }

    /**
     * The id of the font's resource: "font" and its number in order of first use.
     * The font is registered on first use.
     */
    final String getFontId(FontProgram font) {
        String resourceKey = getResourceKey(font);
        if (MapUtils.getOrNullByName(resources, resourceKey) == null) {
            resources.put(resourceKey, new ResourceEntry(font));
        }
        // Fonts registered only through addResource get no id until passed here, so numbering
        // follows calls to this method.
        String id = fontIds.get(resourceKey);
        if (id == null) {
            id = "font" + (fontIds.size() + 1);
            fontIds.put(resourceKey, id);
        }
        return id;
    }

    /** The font's resource entry, registered on first use. */
    final ResourceEntry getFontEntry(FontProgram font) {
        getFontId(font);
        return MapUtils.getOrNullByName(resources, getResourceKey(font));
    }

    /** Same as {@link #getContext()}: converts images to the formats the output takes. */
    final ImageProcessor2 getImageEncoder() {
        return getContext();
    }

    /** Same as {@link #encode(byte[], Insets)}: makes the image a resource and returns its reference. */
    final String registerImage(byte[] data, Insets crop) {
        return encode(data, crop);
    }

    /** Same as {@link #writeInfo(int, String)}. */
    final void report(int infoType, String value) {
        writeInfo(infoType, value);
    }

    /**
     * Order follows iteration of resources, and each entry contributes its font data once.
     */
    protected final FontResources[] getResources() {
        ArrayList<FontResources> fonts = new ArrayList<FontResources>(resources.getCount());

        for (ResourceEntry pair : resources.values()) {
            Lists.addAndGetIndex(fonts, pair.getFontData());
        }

        return (FontResources[]) fonts.toArray(new FontResources[0]);
    }

    /**
     * createContext runs on the first call, and a non-null result is reused afterwards.
     */
    final ImageProcessor2 getContext() {
        if (context == null) {
            context = createContext();
        }

        return context;
    }

    final XmlWriter2 getOptions() {
        return options;
    }

    public final ElementLayout getDocument() {
        return document;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
