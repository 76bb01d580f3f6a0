package app.layout;

/**
 * The blip store of a drawing group (MS-ODRAW OfficeArtBStoreContainer) as a PartBuilder keeps it
 * (its stringTable) and BlockWriter writes it: one entry per stored picture, in store order, so an
 * entry's position + 1 is the blip index shapes refer to. BlockWriter reads the entries as picture
 * entries (a PictureRecord, or a wrapper around a shared one); pictures appended from raw bytes
 * are kept as {@link Blip} until that entry model exists.
 */
class EntryList extends AbstractItemList {

    /** A picture appended from its bytes: the blip data and the name it was stored under. */
    static final class Blip {
        final byte[] data;
        final String name;

        Blip(byte[] data, String name) {
            this.data = data;
            this.name = name;
        }
    }

    EntryList() {
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    /** The entry at index (store order). */
    Object getEntry(int index) {
        return this.items.get(index);
    }

    /**
     * Appends a picture given by its bytes under name and returns its position in the store (the
     * blip index minus 1).
     */
    int appendString(byte[] data, String name) {
        ListUtil.add(this.items, new Blip(data, name));
        return this.items.size() - 1;
    }
}
