package app.layout;

/**
 * A picture on a sheet (BIFF OBJ type 8): the image it shows (its file bytes, or its 1-based index
 * in the workbook's image store), the file it is linked to (a linked picture), whether it takes its
 * picture from a formula (a camera picture; the tokens are the object's formula) and its picture
 * settings (PictureTransform).
 */
class PictureCell extends SheetContext {

    /** Whether the picture has a formula (its tokens are the object's formula). */
    boolean hasFormula;

    private byte[] imageData;
    private int pictureIndex;
    private String sourcePath;
    private boolean linkedToFile;
    private final PictureTransform transform = new PictureTransform();

    PictureCell(Container container) {
        super(container, 8, container);
    }

    @Override
    byte[] getImageData() {
        return this.imageData;
    }

    void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /** The 1-based index of the picture in the workbook's image store; 0 when it has none. */
    int getPictureIndex() {
        return this.pictureIndex;
    }

    void setPictureIndex(int pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    /** The file the picture is linked to; null when it is not linked. */
    String getSourcePath() {
        return this.sourcePath;
    }

    /** Links the picture to a file (null: not linked). */
    void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
        this.linkedToFile = sourcePath != null;
    }

    /** Whether the picture is linked to a file rather than stored in the workbook. */
    @Override
    boolean isLinked() {
        return this.linkedToFile;
    }

    PictureTransform getTransform() {
        return this.transform;
    }

    void setVisible(boolean visible) {
        this.setHidden(!visible);
    }
}
