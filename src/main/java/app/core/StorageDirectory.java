package app.core;

import app.layout.Guid;

public class StorageDirectory
    extends OrderedMap
{
    /**
     * Used when no access mode is given. The constructor that takes one replaces it.
     */
    private Guid defaultAccess = Guid.EMPTY;

    public StorageDirectory()
    {
        this(Guid.EMPTY);
    }

    /**
     *
     * @param defaultAccess define how to access streams in the storage
     */
    public StorageDirectory(final Guid defaultAccess)
    {
        // Names are matched through KeyComparer.
        super(new KeyComparer());
        this.defaultAccess = defaultAccess;
    }

    public final void setDefaultAccess(final Guid access)
    {
        defaultAccess = access;
    }

    /**
     * Gets the stream with the specified name.
     * @param streamName name of the stream
     * @return the stream, rewound to its start.
     */
    public final Buffer2 getRequiredStream(final String streamName)
    {
        // Throws when the lookup yields null. The stream it returns is already rewound to position
        // 0.
        Buffer2 result = this.openStream(streamName);
        if (result == null)
        {
            throw new IllegalStateException(StringUtils2.format("Cannot find stream '{0}' in the storage.", streamName));
        }

        return result;
    }

    /**
     * Unlike openStream, this does not rewind the stream.
     */
    public final Buffer2 getStreamOrNull(final String streamName)
    {
        Object o = MapUtil.getOrNull(this, streamName);
        return Casts.cast(o, Buffer2.class);
    }

    public final Buffer2 openStream(final String streamName)
    {
        final Object result = MapUtil.getOrNull(this, streamName);
        final Buffer2 stream = Casts.cast(result, Buffer2.class);
        if (stream != null)
        {
            // Rewinds every time, so repeated opens share one stream object that starts at
            // position 0.
            stream.seek(0L);
        }

        return stream;
    }

    public final StorageDirectory getRequiredStorage(final String storageName)
    {
        StorageDirectory storage = getStorageOrNull(storageName);
        if (storage == null)
        {
            throw new IllegalStateException(StringUtils2.format("Cannot find storage '{0}'.", storageName));
        }

        return storage;
    }

    public final StorageDirectory getStorageOrNull(final String storageName)
    {
        Object o = MapUtil.getOrNull(this, storageName);
        return Casts.cast(o, StorageDirectory.class);
    }

    /**
     * Storages and streams are both added through add3, so they share a single name space.
     */
    public final void addStorage(final String storageName, final StorageDirectory storage)
    {
        super.add3(storageName, storage);
    }

    public final void addStream(final String streamName, final Buffer2 stream)
    {
        super.add3(streamName, stream);
    }

    /** Sets the stream of that name, replacing any stream or storage it had. */
    public final void putStream(final String streamName, final Buffer2 stream)
    {
        super.put(streamName, stream);
    }

    /** Sets the storage of that name, replacing any stream or storage it had. */
    public final void putStorage(final String storageName, final StorageDirectory storage)
    {
        super.put(storageName, storage);
    }

    /** Same as {@link #addStream(String, Buffer2)}. */
    public final void addBytes(final String streamName, final Buffer2 stream)
    {
        addStream(streamName, stream);
    }

    /** Same as {@link #putStream(String, Buffer2)}. */
    public final void writeStream(final String streamName, final Buffer2 stream)
    {
        putStream(streamName, stream);
    }

    /** Same as {@link #putStream(String, Buffer2)}. */
    public final void setStream(final String streamName, final Buffer2 stream)
    {
        putStream(streamName, stream);
    }

    /** Same as {@link #putStorage(String, StorageDirectory)}. */
    public final void putDirectory(final String storageName, final StorageDirectory storage)
    {
        putStorage(storageName, storage);
    }

    /** Same as {@link #openStream(String)}. */
    public final Buffer2 openBuffer(final String streamName)
    {
        return openStream(streamName);
    }

    /** Same as {@link #getStreamOrNull(String)}. */
    public final Buffer2 getChild(final String streamName)
    {
        return getStreamOrNull(streamName);
    }

    /** Same as {@link #getDefaultAccess()}: the class id of the storage. */
    public final Guid getClassId()
    {
        return getDefaultAccess();
    }

    /** Same as {@link #setDefaultAccess(Guid)}: sets the class id of the storage. */
    public final void setClassId(final Guid classId)
    {
        setDefaultAccess(classId);
    }

    /** Same as {@link #addStorage(String, StorageDirectory)}. */
    public final void addEntry(final String storageName, final StorageDirectory storage)
    {
        addStorage(storageName, storage);
    }

    /** True when a stream of that name is in this storage. */
    public final boolean hasStream(final String streamName)
    {
        return getStreamOrNull(streamName) != null;
    }

    /** True when a stream or storage of that name is in this storage. */
    public final boolean hasEntry(final String name)
    {
        return containsKey(name);
    }

    /** The number of streams and storages. */
    public final int getCount()
    {
        return size();
    }

    /** The (name, stream or storage) entries in order. */
    public final java.util.Iterator<java.util.Map.Entry<String, Object>> iterator()
    {
        return ((java.util.Map<String, Object>) this).entrySet().iterator();
    }

    @Override
    public final Object getName(final int index) {
        return getNameAt(index);
    }

    @Override
    public final Object getValueAt(final int index) {
        // Indexes follow the order of values(), and getNameAt uses the order of keyList().
        return valueList().get(index);
    }

    /**
     * @return the access mode for streams in this storage
     */
    public final Guid getDefaultAccess()
    {
        return defaultAccess;
    }

    public final String getNameAt(final int index) {
        return (String)keyList().get(index);
    }

    /** Same as {@link #openStream(String)}: the stream rewound to its start, or null. */
    public final Buffer2 getStream(final String streamName)
    {
        return openStream(streamName);
    }

    /** Same as {@link #getStorageOrNull(String)}: the child storage, or null. */
    public final StorageDirectory getStorage(final String storageName)
    {
        return getStorageOrNull(storageName);
    }

    /**
     * The stream or storage of that name, as the type the caller expects (a Buffer2 for a stream,
     * a StorageDirectory for a storage), or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public final <T> T getEntry(final String name)
    {
        return (T) MapUtil.getOrNull(this, name);
    }

    /**
     * Sets the entry of that name to value -- a stream (Buffer2) or a storage (StorageDirectory),
     * as getEntry gave it -- replacing any entry it had.
     */
    public final void setEntry(final String name, final Object value)
    {
        super.put(name, value);
    }

    /** The name the workbook stream of this storage was found under ("Workbook", "WORKBOOK" or "Book"); null when not set. */
    private String streamName;

    public final String getStreamName()
    {
        return streamName;
    }

    public final void setStreamName(final String streamName)
    {
        this.streamName = streamName;
    }

    /** Removes the stream or storage of that name; nothing happens when there is none. */
    public final void removeEntry(final String name)
    {
        remove(name);
    }

    /** Same as {@link #getCount()}. */
    public final int getEntryCount()
    {
        return getCount();
    }

    /** Same as {@link #getStorageOrNull(String)}. */
    public final StorageDirectory findStorage(final String storageName)
    {
        return getStorageOrNull(storageName);
    }

    /** Same as {@link #getEntryNames()}. */
    public final java.util.List<String> entryNames()
    {
        return getEntryNames();
    }

    /** The names of the streams and storages, in order. */
    public final java.util.List<String> getEntryNames()
    {
        java.util.List<String> names = new java.util.ArrayList<String>(getCount());
        for (int i = 0; i < getCount(); i++)
        {
            names.add(getNameAt(i));
        }
        return names;
    }
}
