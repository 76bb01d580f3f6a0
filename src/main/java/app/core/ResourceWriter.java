/*
 * Writes a document's font and image resources to streams supplied through the printer visitor or
 * to files in the resource folder. Each requested font file name or image name goes through
 * resolveResourceName, which builds a FootnoteNode, lets the visitor adjust it, and caches it
 * under the requested and the final name. saveResources later looks each cached font and image up
 * there and writes its bytes, so names must be resolved before saving.
 */
package app.core;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

final class ResourceWriter extends PdfResourceContext {
    private PrintSettings2 options;
    private Visitor context;
    private ChildList<FootnoteNode> resources = new ChildList<FootnoteNode>();
    private ChildList<String> resourceNames = new ChildList<String>();

    ResourceWriter(PrintSettings2 options) {
        // Paths resolve against the resource folder; warnings go to the settings' listener.
        super(options.getResourceFolder(), options.getZoomPercent(), options.getCalendar(), false);
        this.options = options;
        // The printer from the settings receives every new resource node in resolveResourceName.
        context = this.options.getPrinter();
    }

    private void requireResourceLocation() {
        // Called only when no output stream is attached to the resource, so a folder is needed
        // only for resources written to disk.
        if (!StringUtils3.isNotEmpty(this.options.getResourceFolder()))
            throw new IllegalStateException(
                    "Resource file(s) cannot be written to disk. When saving the document to a stream either ResourceFolder should be specified or ExportEmbeddedImages, ExportEmbeddedFonts, ExportEmbeddedCss, and ExportEmbeddedSvg should be set or custom streams should be provided via ResourceSavingCallback.");
    }

    private String resolveResourceName(String fileName) {
        // Check if resource is already handled
        if (this.resourceNames.get(fileName) != null)
            return this.resourceNames.get(fileName);

        FootnoteNode r = new FootnoteNode(PathUtils.getFileName(fileName), fileName);
        this.context.visit(r);
        String name = null;
        // A URI set by the visitor replaces the path; otherwise the possibly renamed file name
        // goes through resolvePath.
        if (r.isUriSpecified()) {
            name = r.getFileUri();
        } else {
            name = this.resolvePath(r.getFileName());
        }
        // Keyed by the final name; saveResources looks entries up by font-cache key and by image
        // name.
        this.resources.put(name, r);
        this.resourceNames.put(fileName, name);
        return name;
    }

    private OutputStream openResourceStream(FootnoteNode resource) throws FileNotFoundException {
        OutputStream stream;
        if (resource.hasOutputStream()) {
            stream = resource.getOutputStream();
        } else {
            requireResourceLocation();
            if (!DirectoryUtils.exists(this.options.getResourceFolder())) {
                DirectoryUtils.createDirectory(this.options.getResourceFolder());
            }
            String outputPath = PathUtils.resolvePath(this.options.getResourceFolder(), resource.getFileName());
            stream = new FileOutputStream(outputPath);
        }
        return stream;
    }

    final PrintSettings2 getOptions() {
        return this.options;
    }

    /**
     * Saves the document resources.
     */
    final void saveResources() {
        try {
            // Nothing is written when both caches are empty, which also skips the folder check.
            if (this.getFontCacheMap().getCount() <= 0 && this.getImageCache().size() <= 0)
                return;

            // Save font face resources
            for (Iterator<Map.Entry<String, FontResources>> iterator = this.getFontCacheMap().iterator(); iterator.hasNext();) {
                Map.Entry<String, FontResources> kvp = iterator.next();
                FontResources fontResourcesInHtml = kvp.getValue();
                FootnoteNode resource = this.resources.get(kvp.getKey());
                OutputStream stream = openResourceStream(resource);
                // The font is saved into a memory buffer first and then copied to the stream.
                Buffer2 bsi = new Buffer2();

                // Streams of embedded resources are written but left open; the others, including
                // files opened here, are closed in the finally block even when writing fails.
                if (resource.isEmbedded()) {
                    fontResourcesInHtml.save(bsi);
                    StreamCopier.copyTo(bsi, stream);
                } else {
                    try {
                        fontResourcesInHtml.save(bsi);
                        StreamCopier.copyTo(bsi, stream);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                }
            }

            // Save embedded image resources
            for (int i = 0; i < this.getImageCache().size(); i++) {
                NamedPayload image = (NamedPayload) this.getImageCache().get(i);
                FootnoteNode resource = this.resources.get(image.getName());
                OutputStream stream = openResourceStream(resource);
                if (resource.isEmbedded()) {
                    stream.write(image.getData(), 0, image.getData().length);
                } else {
                    try {
                        stream.write(image.getData(), 0, image.getData().length);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unwrapped.
            throw rethrow(thrown);
        }
    }

    protected final String getFontFileName(FontProgram font) {
        // Names from the superclass pass through resolveResourceName, so every font and image gets
        // a resource node.
        return resolveResourceName(super.getFontFileName(font));
    }

    protected final String imageName(byte[] imageBytes) {
        return resolveResourceName(super.imageName(imageBytes));
    }

    final boolean useObfuscatedFont() {
        return false;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type at the call site, and the
        // return type only lets callers write throw; the method never returns.
        throw (T) thrown;
    }
}
