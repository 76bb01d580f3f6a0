/*
 * Reads a chain of fixed-length chunks from a stream into a map of directory entries keyed by
 * path, then answers lookups from that map. load takes the starting chunk number from the header's
 * getDataSize and the chunk length from getIndexCount, read as unsigned. It locates each chunk
 * from the stream position at the time of the call. PMGI chunks step on to the next number, PMGL
 * chunks yield entries and name the next chunk, and a negative number ends the chain. lookup and
 * contains only read the finished map.
 */
package app.layout2;

import app.core.DataReader;
import app.core.MapUtil;
import app.core.StringUtils3;
import app.core.ArrayAccessor;
import java.util.HashMap;
import java.util.HashSet;

final class ChunkIndex {
    private HashMap<String, DirectoryEntry> entries;

    private ChunkIndex(HashMap<String, DirectoryEntry> entries) {
        this.entries = entries;
    }

    static ChunkIndex load(DataReader reader, DirectoryHeader requestedSection) {
        HashMap<String, DirectoryEntry> allEntries = new HashMap<>();

        int currentType = requestedSection.getDataSize();

        long baseOffset = reader.getStream().getPosition();

        HashSet<Integer> visitedChunks = new HashSet<>();

        // PMGI chunks are skipped, PMGL chunks hold the directory entries
        while (currentType >= 0) {
            // A chunk number seen before throws, so a chain that points back on itself cannot loop
            // forever.
            if (!visitedChunks.add(currentType)) {
                throw new IllegalStateException("Chunk chain loops.");
            }
            // The mask reads the int as unsigned. Example: base 100, chunk length 4096 and chunk 2
            // give offset 100 + 8192 = 8292.
            long indexOffset = baseOffset + (0xFFFFFFFFL & requestedSection
                                                                   .getIndexCount()) * currentType;
            reader.getStream().seek(indexOffset);

            String chunkName = new String(reader.readBytes(4));

            if ("PMGI".equals(chunkName)) {
                // Skips the rest of the chunk past its four tag bytes, landing where the next
                // chunk starts.
                reader.getStream().seek(
                        reader.getStream().getPosition() + ((0xFFFFFFFFL &
                                requestedSection.getIndexCount()) - 4L));
                currentType++;
                continue;
            }
            if ("PMGL".equals(chunkName)) {

                Dimensions3 header = Dimensions3.read(reader);

                // Entries are read up to the chunk end less the header's first value, so that
                // trailing span is never parsed as entries.
                long chunkEnd = indexOffset + (0xFFFFFFFFL & requestedSection.getIndexCount()) - header.getFirst();

                while (reader.getStream().getPosition() < chunkEnd) {
                    DirectoryEntry entry = DirectoryEntry.read(reader);

                    // Entries whose path fails isNotEmpty are dropped and never reach the map.
                    if (!StringUtils3.isNotEmpty(entry.getPath())) {
                        continue;
                    }

                    MapUtil.add(allEntries, entry.getPath(), entry);
                }
                currentType = header.getSecond();
                continue;
            }
            // Any other four-byte tag stops the whole load.
            throw new IllegalStateException("Unknown chunk type.");

        }

        return new ChunkIndex(allEntries);
    }

    /**
     * Returns null for a path that fails isNotEmpty or is absent from the map; otherwise returns
     * the entry the map helper stored into the holder.
     */
    final DirectoryEntry lookup(String path) {
        int result;
        ArrayAccessor<DirectoryEntry> holder = new ArrayAccessor<>(null);
        HashMap<String, DirectoryEntry> entries = this.entries;
        if (StringUtils3.isNotEmpty(path) &&
                MapUtil.applyIfPresent(entries, path, holder)) {
            result = 0;
        } else {
            result = 1;
        }
        DirectoryEntry e = (DirectoryEntry) holder.get();

        return (result != 0) ? null : e;
    }

    final boolean contains(String path) {
        return (lookup(path) != null);
    }
}
