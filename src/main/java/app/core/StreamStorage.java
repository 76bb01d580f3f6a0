/*
 * Name-keyed storage for streams and nested storages, ordered by a length-then-case comparator.
 * findStream gives null both for absent names and for entries that are not streams.
 * getRequiredStream turns that null into an IllegalStateException.
 */
package app.core;

import app.layout.Guid;

public final class StreamStorage extends SortedArrayMap<String, Object> {
    public StreamStorage(Guid byteReader) {
        super(new LengthThenCaseComparator());
        Guid defaultReader = Guid.EMPTY;
    }

    public final BlockCachedStream getRequiredStream(String name) {
        BlockCachedStream stream = findStream(name);
        if (stream == null) {
            throw new IllegalStateException(StringUtils2.format("Cannot find stream '{0}' in the storage.", name));
        }
        return stream;
    }

    public final BlockCachedStream findStream(String name) {
        Object value = MapUtils.getOrNull(this, name);
        BlockCachedStream stream = Casts.tryCast(value, BlockCachedStream.class);
        if (stream != null) {
            // A found stream is rewound on every lookup, so each caller starts reading at position
            // 0.
            stream.setPosition(0L);
        }
        return stream;
    }

    public final void putStream(String name, BlockCachedStream stream) {
        super.add3(name, stream);
    }

    public final void putSubStorage(String name, StreamStorage storage) {
        super.add3(name, storage);
    }
}
