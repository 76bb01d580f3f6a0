package app.layout2;

interface IndexMapper {
    BlipStoreEntry getEntry(int index);

    int indexOf(BlipStoreEntry entry);

}
