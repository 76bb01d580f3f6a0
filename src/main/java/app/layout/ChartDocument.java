/*
 * Locates, decodes and caches the resources of an archived chart document. The constructor sets up
 * the shared maps and then calls loadIndex. When the source has an "index.zip" entry, loadIndex
 * switches activeStore to an in-memory copy of it, and it then loads "Metadata" through loadNamed.
 * loadNamed passes each name once to an ArchiveParser built on this object. findResource resolves
 * a key to a pending ArchiveEntry, loading the mapping the key points to first when needed, takes
 * a segment by record code and leaves the resolved mapping in currentEntry. The decode and image
 * methods wrap those segments in TokenReaders and cache results by id.
 */
package app.layout;

import app.layout.TokenReader;

import app.layout.ArchiveIndexRef;
import app.layout.TableSource;
import app.text.codec.StreamUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ChartDocument implements ImageAccess {

    /**
     * Mappings keyed by index; findResource resolves keys through it and findEntryByName scans its
     * values.
     */
    HashMap indexEntries;
    /**
     * ArchiveEntry objects by key; a consuming take that exhausts an entry removes it, so a later
     * lookup for that key misses.
     */
    HashMap pendingResources;
    ImageDecoder decoder;
    /**
     * Same object as sourceStore unless loadIndex opened an in-memory index copy; dispose relies
     * on that identity check.
     */
    TableSource activeStore;
    CharInfo fontRegistry;
    TableSource sourceStore;
    Context2 host;
    /**
     * Mapping that the latest findResource call resolved to; it is overwritten on every call,
     * including calls that miss.
     */
    CharsetMapping currentEntry;
    /**
     * Used as a set (each value is its own key) of names already handed to ArchiveParser.
     */
    HashMap loadedNames;
    BitmapPool bitmapPool;
    HashMap imageCache;
    /**
     * Decoded results by record id; decodeImage stores null results as well, so an id that failed
     * once is not tried again.
     */
    HashMap chartCache;
    ParseContext currentDrawing;
    HashMap nameByIndex;
    HashMap lookupTable;
    HashMap colorIndexByKey; // ID => color index
    ArrayList pendingItems;
    /**
     * ByteKeyMap links scanned in list order by colorIndexFor and indexOf, so position decides
     * which of several equal tags wins.
     */
    ArrayList seriesLinks;
    FormulaRecord primaryAnchor;
    FormulaRecord secondaryAnchor;
    ChartStyleSheet styleSheet;

    /**
     * Every map and the decoder are created before loadIndex runs, because loadNamed hands this
     * half-built object to an ArchiveParser.
     */
    ChartDocument(Context2 context, TableSource store, RecordSource source) {
        host = context;
        sourceStore = store;
        fontRegistry = CharInfo.from(source);
        activeStore = sourceStore;
        bitmapPool = new BitmapPool();
        loadedNames = new HashMap();
        imageCache = new HashMap();
        chartCache = new HashMap();
        decoder = new ImageDecoder(this);
        pendingItems = new ArrayList();
        colorIndexByKey = new HashMap();
        seriesLinks = new ArrayList();
        nameByIndex = new HashMap();
        lookupTable = new HashMap();
        new HashMap();
        loadIndex();
    }

    /**
     * Treats a missing segment and a segment without data alike as absent, which lets callers fall
     * through to their next code with a single null check.
     */
    private TokenReader wrapSegment(ByteSegment segment) {
        return (segment == null || segment.data == null) ? null
                : new TokenReader(segment.data, bitmapPool);
    }

    private void loadIndex() {
        ArchiveIndexRef indexRef = sourceStore.getEntry("index.zip");
        if (indexRef != null) {
            ByteStream stream = sourceStore.openStream(indexRef);
            ByteBuffer2 out = new ByteBuffer2();
            StreamUtils.copyStream(stream, out);
            // Moves the copied buffer back to offset 0 so that TableSource.open reads the index
            // from its first byte.
            out.seek(0L, 0);
            activeStore = TableSource.open(out);
        }
        // Both maps are created here, after the optional store switch and before Metadata is
        // loaded, so parsing always starts from empty tables.
        pendingResources = new HashMap();
        indexEntries = new HashMap();
        loadNamed("Metadata", null);
    }

    /**
     * Linear scan in HashMap order; returns null when nothing matches, and with duplicate names
     * which match is returned is not fixed.
     */
    CharsetMapping findEntryByName(String name) {
        Iterator iter = indexEntries.values().iterator();
        while (iter.hasNext()) {
            CharsetMapping entry = (CharsetMapping) iter.next();
            if (StringUtil.areEqual(entry.name, name)) {
                return entry;
            }
        }
        return null;
    }

    CellStyle2 decodeImage(FormulaRecord ref, CharsetMapping entry) {
        if (ref == null) {
            return null;
        }
        if (chartCache.containsKey(ref.id)) {
            return (CellStyle2) chartCache.get(ref.id);
        }
        // Tried in this order: the first code that yields a readable segment is used. Every
        // attempt is a consuming take.
        int codes[] = { 6004, 2022, 2021 };
        ByteSegment resource = findResource(ref.id, codes[0], entry, true);
        TokenReader reader = wrapSegment(resource);
        if (reader == null) {
            for (int i = 1; i < codes.length; ++i) {
                resource = findResource(ref.id, codes[i], entry, true);
                reader = wrapSegment(resource);
                if (reader != null) {
                    break;
                }
            }
        }
        if (reader == null) {
            return null;
        }
        // Decoding starts at the segment's start offset within the wrapped bytes.
        CellStyle2 image = decoder.decode(reader, resource.start);
        chartCache.put(ref.id, image);
        return image;
    }

    String nameFor(int key) {
        return (String) nameByIndex.get(key);
    }

    void loadEntry(CharsetMapping entry) {
        String name = (entry.value == null) ? entry.name : entry.value;
        loadNamed(name, entry);
    }

    /**
     * The name is marked before parsing begins, so a request for the same name made while parsing
     * returns at once instead of loading it twice.
     */
    void loadNamed(String name, CharsetMapping entry) {
        if (loadedNames.get(name) != null) {
            return;
        }
        loadedNames.put(name, name);
        new ArchiveParser(this, entry).loadIndex(name);
    }

    /**
     * Reads "Data/" plus the context's value (or its name when value is null) from sourceStore,
     * never from the index copy; returns null when there is no such entry.
     */
    byte[] readDataBytes(DrawContext context) {
        String name = (context.value != null) ? context.value : context.name;
        ArchiveIndexRef indexRef = sourceStore.getEntry("Data/" + name);
        if (indexRef == null) {
            return null;
        }
        return StreamUtils.readBytes(sourceStore.openStream(indexRef), true);
    }

    /**
     * Uses the first link whose tag equals id. The index stored under that link's record id wins;
     * otherwise the palette lookup below is the fallback.
     */
    int colorIndexFor(TagSkipper id) {
        Iterator it = seriesLinks.iterator();

        FormulaRecord ref = null;
        while (it.hasNext()) {
            ByteKeyMap link = (ByteKeyMap) it.next();
            if (link.tag != null && link.tag.equals(id)) {
                ref = link.record;
                break;
            }
        }

        if (ref != null && colorIndexByKey.containsKey(ref.id)) {
            return (Integer) colorIndexByKey.get(ref.id);
        }
        return host.getWorkbook().getPalette().findColor(host.getWorkbook().getBaseColor(), 65535, 65535);
    }

    ByteSegment findResource(int expectedKey, int code, CharsetMapping entry, boolean consume) {
        // Set before any early return, so after a miss currentEntry is the entry that was passed
        // in.
        currentEntry = entry;
        // A key not yet pending is resolved first. Example: key 5 is not pending, entry.entries
        // maps 5 to 12 and indexEntries holds 12, so mapping 12 becomes currentEntry and its name
        // is loaded before the second check.
        if (!pendingResources.containsKey(expectedKey)) {
            if (entry == null) {
                return null;
            }

            if (entry.entries.containsKey(expectedKey)) {
                // A redirect to an index that indexEntries lacks is a miss, even when indexEntries
                // holds the key itself.
                int idx = AngleMath.toInt(entry.entries.get(expectedKey));
                if (!indexEntries.containsKey(idx)) {
                    return null;
                } else {
                    currentEntry = (CharsetMapping) indexEntries.get(idx);
                }
            } else if (indexEntries.containsKey(expectedKey)) {
                currentEntry = (CharsetMapping) indexEntries.get(expectedKey);
            } else {
                return null;
            }

            // Nullable mappings are never loaded and always miss.
            if (currentEntry.nullable) {
                return null;
            }
            String name = (currentEntry.value == null) ? currentEntry.name : currentEntry.value;
            loadNamed(name, currentEntry);
        }
        // This is a second check rather than an else branch, so a key registered by the load just
        // above is found in the same call.
        if (pendingResources.containsKey(expectedKey)) {
            ArchiveEntry resource = (ArchiveEntry) pendingResources.get(expectedKey);
            if (resource.entry != null) {
                currentEntry = resource.entry;
            }
            ByteSegment segment = resource.take(code, consume);
            // Only consuming takes remove an exhausted resource; a non-consuming take leaves it in
            // the map.
            if (resource.isExhausted() && consume) {
                pendingResources.remove(Integer.valueOf(expectedKey));
            }
            return segment;
        }
        return null;
    }

    /**
     * Replaces currentDrawing on each call; the new context starts disabled.
     */
    ParseContext createDrawing() {
        currentDrawing = new ParseContext(host, 1, false, host.getOptions());
        currentDrawing.enabled = false;
        return currentDrawing;
    }

    @Override
    public void dispose() {
        // Only the in-memory index copy is closed here; sourceStore came from the caller.
        if (activeStore != sourceStore) {
            activeStore.close();
        }
    }


    /**
     * Takes the first segment of this code from any pending entry, in HashMap order. When the take
     * consumes the entry's last segment, that entry is removed under its own id.
     */
    ByteSegment takePending(int code, boolean consume) {
        Iterator iter = pendingResources.values().iterator();
        ArchiveEntry ref = null;
        ByteSegment segment = null;
        while (iter.hasNext()) {
            ref = (ArchiveEntry) iter.next();
            segment = ref.take(code, consume);
            if (segment != null) {
                break;
            }
        }
        if (consume && segment != null) {
            if (ref.isExhausted()) {
                pendingResources.remove(Integer.valueOf(ref.id));
            }
        }
        return segment;
    }

    TokenReader loadBitmap(int expectedKey, int code, CharsetMapping entry, boolean consume) {
        ByteSegment segment = findResource(expectedKey, code, entry, true);
        return wrapSegment(segment);
    }

    /**
     * Only non-null images are cached, so a key that failed is tried again on the next call.
     */
    ChartImage loadChartImage(int expectedKey, int code, CharsetMapping entry, boolean consume) {
        if (imageCache.containsKey(expectedKey)) {
            return (ChartImage) imageCache.get(expectedKey);
        }
        TokenReader reader = loadBitmap(expectedKey, code, entry, consume);
        if (reader == null) {
            return null;
        }
        ChartImage image = ChartImage.create(this, reader, -1);
        if (image != null) {
            imageCache.put(expectedKey, image);
        }
        return image;
    }

    /**
     * Serves the first pending segment with record code 11006, from whichever entry holds one.
     */
    TokenReader loadDefaultImage(int code, boolean consume) {
        ByteSegment segment = takePending(11006, true);
        return wrapSegment(segment);
    }

    /**
     * codes must have at least one element, since codes[0] is read first; later codes are tried in
     * order only while no reader has been found.
     */
    TokenReader loadFirstAvailable(int expectedKey, int[] codes, CharsetMapping entry,
            boolean consume) {
        ByteSegment segment = findResource(expectedKey, codes[0], entry, true);
        TokenReader reader = wrapSegment(segment);
        if (reader == null && codes.length > 1) {
            for (int i = 1; i < codes.length; ++i) {
                segment = findResource(expectedKey, codes[i], entry, true);
                reader = wrapSegment(segment);
                if (reader != null) {
                    break;
                }
            }
        }
        return reader;
    }

    /**
     * The position of the series link whose tag equals id (the sheet the linked table was read
     * into, as the formula references count sheets); -1 when no link has that tag.
     */
    int indexOf(TagSkipper id) {
        // First match wins, which is the same link that colorIndexFor picks when tags repeat.
        for (int i = 0; i < seriesLinks.size(); i++) {
            ByteKeyMap link = (ByteKeyMap) seriesLinks.get(i);
            if (link.tag != null && link.tag.equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
