/*
 * Loads resource bytes or text by URI, with two caches. resolveResource is the shared path. An
 * empty URI yields an empty block, and a data URI is decoded in place. Any other URI is resolved
 * against the base and offered to the optional loader, which may rename it, supply the data, or
 * return a state. When the state is 0, the bytes come from the pending cache, then the memory
 * cache, then a stream read capped at maxBytes. Mode 0 results are gunzipped. loadBytes and
 * applyGeometry use mode 0, loadText uses mode 1 and loadRaw uses mode 2. Failed loads are
 * reported through the logger when one is set.
 */
package app.layout2;

import app.core.MathUtil;

import java.util.HashMap;
import app.core.ArrayOps;
import app.core.ByteSink2;
import app.core.FontLoader;
import app.core.ImageFormats;
import app.core.MapUtil;
import app.core.PageBox;
import app.core.StreamUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UriUtils;

final class ResourceLoader3 {

    /**
     * Keyed by the resolved URI. A failed fetch is stored as null too, so a later request for the
     * same URI gets null from the cache without a new read.
     */
    private HashMap<String, byte[]> memoryCache;
    /**
     * Filled by putPending and keyed by the unresolved URI. It is checked before the memory cache.
     */
    private HashMap<String, byte[]> pendingCache;
    /**
     * The size limit passed to FontLoader.loadStream. It is 100000 unless setMaxBytes changes it.
     */
    private int maxBytes;
    private SizeMeasurer loader;
    private EventHandler logger;

    ResourceLoader3(SizeMeasurer loader, EventHandler logger) {
        memoryCache = new HashMap<>();
        pendingCache = new HashMap<>();
        maxBytes = 100000;
        this.loader = loader;
        this.logger = logger;
    }

    /**
     * With no loader, resolveResource skips the loader step. With no logger, failures are not
     * reported.
     */
    ResourceLoader3() {
        memoryCache = new HashMap<>();
        pendingCache = new HashMap<>();
        maxBytes = 100000;
    }

    /**
     * Long URIs are cut in the message. For example, a 300-character URI shows its first 256
     * characters followed by "...".
     */
    private void reportLoadFailure(String resourceUri) {
        if (logger == null) {
            return;
        }
        int previewLimit = 256;
        String preview = (resourceUri.length() > previewLimit)
                ? (resourceUri.substring(0, previewLimit) + "...")
                : resourceUri;
        String message = "Couldn't load a resource from '" + preview + "'.";
        FormatMapper record = new FormatMapper((int)1,
                (int)16,
                message);
        logger.handle(record);
    }

    /**
     * Any exception while opening or reading yields null, and so does an empty stream (size 0).
     * Both cases are reported.
     */
    private byte[] readResource(String uri) {
        byte[] data = null;
        try {
            ByteSink2 stream = FontLoader.loadStream(uri, maxBytes);
            try {
                if (stream.size() > 0L) {
                    data = StreamUtil.readAll(stream);
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception ignored) {
        }
        if (data == null) {
            reportLoadFailure(uri);
        }
        return data;
    }

    /**
     * The pending cache is looked up by the original URI, but the memory cache is looked up and
     * filled by the resolved URI.
     */
    private byte[] loadCached(String cacheKey,
                              String uri,
                              int loadMode) {
        byte[] cached = null;
        if (pendingCache.containsKey(cacheKey)) {
            cached = pendingCache.get(cacheKey);
        } else if (memoryCache.containsKey(uri)) {
            cached = memoryCache.get(uri);
        } else {
            cached = fetchBytes(uri, loadMode);
            memoryCache.put(uri, cached);
        }
        return cached;
    }

    private ByteBlock resolveResource(String baseUrl,
                                      String uri,
                                      int loadMode) {
        // An empty URI gives a block with null data and state 0, without touching the loader or
        // the caches.
        if (!(StringUtils3.isNotEmpty(uri))) {
            return new ByteBlock(null, (int)0);
        } else {
            ByteBlock inlined = loadBuiltin(uri, loadMode);
            if (inlined != null) {
                return inlined;
            } else {
                String lookupUri = UriUtils.resolveAndDecode(baseUrl, uri);
                byte[] data = null;
                int state = 0;
                if (loader != null) {
                    BinaryBlob3 request = new BinaryBlob3(lookupUri,
                            uri,
                            loadMode);
                    // The loader's return value becomes the state. The loader may also change the
                    // request's name and fill in its data.
                    state = loader.measure(request);
                    if (!(StringUtils2.equalsNullSafe(request.getName(), lookupUri))) {
                        lookupUri = request.getName();
                        // When the loader renames the resource and leaves state 0, the new name is
                        // tried as a data URI first. If it is one, its block is returned directly.
                        if (state == 0) {
                            inlined = loadBuiltin(request.getName(), loadMode);
                            if (inlined != null) {
                                return inlined;
                            }
                        }
                    }
                    if (state == 2) {
                        data = request.getData();
                    }
                }
                // Only state 0 reads from the caches or the stream. Any other state keeps the
                // loader's data (state 2) or null.
                if (state == 0) {
                    data = loadCached(uri, lookupUri, loadMode);
                }
                // In mode 0, data from either source passes through decompressGzip before the
                // block is built.
                if (loadMode == 0) {
                    data = ValueFormatter.decompressGzip(data);
                }
                return new ByteBlock(data, state);
            }
        }
    }

    private byte[] reloadPending(String baseUrl,
                                 String cacheKey) {
        byte[] result = null;
        if (pendingCache.containsKey(cacheKey)) {
            // The entry is removed first so that resolveResource skips the pending bytes and goes
            // on to the memory cache or a fresh read.
            MapUtil.remove(pendingCache, cacheKey);
            result = resolveResource(baseUrl, cacheKey, (int)0)
                    .getData();
        }
        return result;
    }

    private byte[] fetchBytes(String uri,
                              int loadMode) {
        byte[] bytes = null;
        switch (loadMode) {
            case 0: {
                // In mode 0, content-id URIs are not read and give null. Modes 1 and 2 always
                // read. Any other mode gives null.
                if (!UriUtils.isContentId(uri)) {
                    bytes = readResource(uri);
                }
                break;
            }
            case 1:
            case 2: {
                bytes = readResource(uri);
                break;
            }
            default:
                break;
        }
        return bytes;
    }

    /**
     * Returns null when the URI is not a data URI, so the caller goes on to the normal lookup. A
     * data URI with an empty payload is reported and gives null data with state 2.
     */
    private ByteBlock loadBuiltin(String uri,
                                  int loadMode) {
        DataUri dataUri = DataUri.parse(uri);
        ByteBlock inlined = null;
        if (dataUri != null) {
            if (dataUri.getData().length == 0) {
                reportLoadFailure(uri);
                return new ByteBlock(null, (int)2);
            }
            byte[] data = dataUri.getDecodedData();
            // In mode 0, the decoded bytes are kept only when they are SVG. Otherwise the data
            // URI's getData bytes are used.
            if (loadMode == 0 && !(ImageFormats.isSvgBytes(data))) {
                data = dataUri.getData();
            }
            inlined = new ByteBlock(data, (int)2);
        }
        return inlined;
    }

    final int getMaxBytes() {
        return maxBytes;
    }

    final void putPending(String uri, byte[] bytes) {
        pendingCache.put(uri, bytes);
    }

    final byte[] loadBytesRequired(String baseUrl, String uri) {
        return loadBytes(baseUrl, uri, true);
    }

    final void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    final void applyGeometry(ChartPart shapeOptions) {
        // The image's alt text is used as the URI. The method returns early when the alt text is
        // empty or when no bytes are found.
        if (!(app.core.StringUtils3.isNotEmpty(shapeOptions.getImageData().getAltText()))) {
            return;
        }
        ByteBlock imageData = resolveResource("",
                shapeOptions.getImageData().getAltText(),
                (int)0);
        if (!(ArrayOps.isNotEmpty(imageData.getData()))) {
            return;
        }
        // State 2 stores the bytes as the picture and falls through to the state 0 case. Both
        // states then set the size from the image's pixel size and resolution.
        switch (imageData.getLength()) {
            case (int)2: {
                shapeOptions.getImageData().setPictureBytes(imageData.getData());
            }
            case (int)0: {
                PageBox geometry = ImageFormats.readImageInfo(imageData.getData());
                shapeOptions
                        .setSize(MathUtil.pixelsToPoints(geometry
                                .getWidth(), geometry.getXResolution()), MathUtil
                                .pixelsToPoints(geometry.getHeight(), geometry
                                        .getYResolution()));
                break;
            }
            default:
                break;
        }
    }

    final byte[] loadBytes(String baseUrl,
                           String uri,
                           boolean allowPlaceholder) {
        ByteBlock resolved = resolveResource(baseUrl, uri, (int)0);
        // getLength returns the state passed to the block. State 1 ends the load with null,
        // without a placeholder.
        if (resolved.getLength() == (int)1) {
            return null;
        }
        byte[] data = resolved.getData();
        if (FontSniffer.isFontBytes(data)) {
            return data;
        }
        // When the first result is not font data, state 0 retries once after dropping any pending
        // bytes for the URI.
        if (resolved.getLength() == (int)0) {
            data = reloadPending(baseUrl, uri);
            if (FontSniffer.isFontBytes(data)) {
                return data;
            }
        }
        // When allowPlaceholder is set, the fallback is the no-image bytes; otherwise it is null.
        if (allowPlaceholder) {
            return ImageFormats.getNoImageBytes();
        }
        return null;
    }

    final byte[] loadRaw(String baseUrl, String uri) {
        return resolveResource(baseUrl, uri, (int)2).getData();
    }

    final String loadText(String baseUrl, String uri) {
        ByteBlock resolved = resolveResource(baseUrl, uri, (int)1);
        // Null data stays null; otherwise the bytes are decoded as UTF-8.
        return (resolved.getData() == null)
                ? null
                : TextEncoding.utf8().decodeBytes(resolved.getData());
    }

}
