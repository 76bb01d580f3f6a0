package app.layout2;

import app.core.DataReader;

/**
 * The OfficeArt blip store (OfficeArtBStoreContainer, record type 0xF001): one BlipRecord child per
 * picture, addressed by 1-based blip ids. In a Word file the picture bytes of each entry stand in
 * the delay stream, so they are read and written apart from the records.
 */
final class StoreContainerRecord extends ContainerNode3 implements IndexMapper {
    StoreContainerRecord() {
        super(61441);
    }

    /**
     * Indexes are 1-based, matching the value add returns. An index above the count returns the
     * last entry; an empty store returns null.
     */
    @Override
    public final BlipRecord get(int index) {
        int count = this.getChildCount();
        if (count == 0) {
            return null;
        }
        return (BlipRecord) this.getChild((index > count ? count : index) - 1);
    }

    /** Appends the entry and returns its blip id (the new count). */
    @Override
    public final int add(BlipRecord entry) {
        this.getChildren().add(entry);
        return this.getChildCount();
    }

    /** Reads the picture of every entry from the delay stream. */
    final void paint(DataReader delayStream) {
        for (int i = 0; i < this.getChildCount(); i++) {
            ((BlipRecord) this.getChild(i)).readImageData(delayStream);
        }
    }

    /** Writes the picture of every entry to the delay stream, recording where each one starts. */
    final void layout(SpanWriter delayStream) {
        for (int i = 0; i < this.getChildCount(); i++) {
            ((BlipRecord) this.getChild(i)).writeSize(delayStream);
        }
    }
}
