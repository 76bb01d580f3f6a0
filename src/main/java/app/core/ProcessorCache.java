/*
 * Caches per-font writers keyed by font key and form names keyed by a byte key plus insets,
 * building each entry on its first request. flush writes every font writer to one sink in sorted
 * key order. A single ImageFormWriter is created on the first form-name miss and reused for later
 * misses. nextId hands out consecutive ints starting at 0.
 */
package app.core;

import java.util.HashMap;

final class ProcessorCache {
    private ByteKeyCache<String> strings = new ByteKeyCache<>();
    private HashMap<String, CidFontWriter2> entries = new HashMap<>();
    private PostScriptWriter context;
    private ErrorException config;
    private ImageFormWriter sharedIndex;
    private int counter;

    ProcessorCache(final PostScriptWriter builder, final ErrorException config) {
        this.context = builder;
        this.config = config;
    }

    private ImageFormWriter getIndexer() {
        if (this.sharedIndex == null) {
            this.sharedIndex = new ImageFormWriter(this);
        }
        return this.sharedIndex;
    }

    /**
     * Sorting the keys makes output order independent of HashMap iteration order.
     */
    public final void flush(final ByteSink2 buffer) {
        final int len = this.entries.size();
        final String[] entries = new String[len];
        Lists.copySetToArray(this.entries.keySet(), entries);
        ArrayUtils.sortStrings(entries);
        for (int i = 0; i < len; ++i) {
            final String key = entries[i];
            final CidFontWriter2 entry = this.entries.get(key);
            entry.write(buffer);
        }
    }

    /**
     * Returns the existing writer for the font's key, so repeated calls with the same key share
     * one instance.
     */
    final CidFontWriter2 getEntry(final FontProgram info) {
        CidFontWriter2 e = MapUtils.mapGetOrNull(this.entries, info.getKey());
        if (e == null) {
            e = new CidFontWriter2(info);
            MapUtil.add(this.entries, info.getKey(), e);
        }
        return e;
    }

    /**
     * A cached value that fails isNotEmpty counts as a miss; the form is then written through the
     * shared indexer and its name stored under the same key pair.
     */
    final String lookup(final byte[] charKey, final Insets drawInfo) {
        String ret = this.strings.get(charKey, drawInfo);
        if (!StringUtils3.isNotEmpty(ret)) {
            final ImageEncoder doc = ImageEncoder.createDefault(this, charKey, drawInfo);
            ret = this.getIndexer().writeFormXObject(doc);
            this.strings.put(charKey, drawInfo, ret);
        }
        return ret;
    }

    final ErrorException getConfig() {
        return this.config;
    }

    final PostScriptWriter getContext() {
        return this.context;
    }

    /**
     * Post-increment, so the first call returns 0, the next 1.
     */
    final int nextId() {
        return this.counter++;
    }
}
