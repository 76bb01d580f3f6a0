package app.layout;

/**
 * An embedded or linked OLE object on a sheet (OBJ type 24 in the drawing layer; the BIFF reader
 * makes one for a picture backed by an embedded storage "MBD<id>"): the id of its storage, its
 * alternative text, the class id and file type of the embedded object, its label (the name shown
 * for a packaged file), its data (the object's bytes: the Ole10Native stream, the package, or the
 * whole storage as a compound file), whether it is linked rather than embedded, whether its data
 * still has to be loaded, and the picture shown for it (its bytes or its 1-based index in the
 * workbook's image store).
 */
class ImageObject extends SheetContext {

    /** The label of a packaged file (the name the object shows); null when none. */
    String label;

    /** The embedded object's bytes; null until loaded. */
    byte[] data;

    private int storageId;
    private String altText;
    private Guid classId;
    private int fileType = 255;
    private boolean linked;
    private boolean needsLoad = true;
    private boolean ole10Native;
    private app.core.StorageDirectory storage;
    private byte[] imageData;
    private int imageIndex;

    ImageObject(Container container) {
        super(container, 24, container);
    }

    /** The id of the object's storage (its storage is named "MBD" + the id in hex). */
    int getObjectId() {
        return this.storageId;
    }

    void setStorageId(int storageId) {
        this.storageId = storageId;
    }

    String getAltText() {
        return this.altText;
    }

    void setAltText(String altText) {
        this.altText = altText;
    }

    Guid getClassId() {
        return this.classId;
    }

    void setClassId(Guid classId) {
        this.classId = classId;
    }

    /** The detected file type of the embedded object (255: not known yet). */
    int getFileType() {
        return this.fileType;
    }

    void setFileType(int fileType) {
        this.fileType = fileType;
    }

    boolean isEmbedded() {
        return !this.linked;
    }

    @Override
    boolean isLinked() {
        return this.linked;
    }

    /** Whether the object's data has been loaded (or need not be). */
    boolean isLoaded() {
        return !this.needsLoad;
    }

    void setNeedsLoad(boolean needsLoad) {
        this.needsLoad = needsLoad;
    }

    boolean isOle10Native() {
        return this.ole10Native;
    }

    void setOle10Native(boolean ole10Native) {
        this.ole10Native = ole10Native;
    }

    /** Takes the object's data (buffer, when given), the storage it was read from and whether it is linked. */
    void setOleData(ByteBuffer2 buffer, app.core.StorageDirectory storage, boolean linked) {
        if (buffer != null) {
            this.data = buffer.toByteArray();
        }
        this.storage = storage;
        this.linked = linked;
    }

    app.core.StorageDirectory getStorage() {
        return this.storage;
    }

    @Override
    byte[] getImageData() {
        return this.imageData;
    }

    void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /** The 1-based index of the picture shown for the object in the workbook's image store; 0 when none. */
    int getImageIndex() {
        return this.imageIndex;
    }

    void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }
}
