package app.layout;

/**
 * A blip store entry (EntryList) that stands for a picture another entry already holds: the store
 * keeps the shared PictureRecord once and this entry refers to it, answering as it does. It is not
 * dirty -- BlockWriter writes the shared record in its place (unwrap).
 */
class Wrapper extends AbstractByteWriter {

    private final PictureRecord picture;

    Wrapper(PictureRecord picture) {
        this.picture = picture;
        this.flags = picture.flags;
        this.sizeHint = picture.sizeHint;
        this.countHint = picture.countHint;
    }

    /** The shared picture this entry stands for. */
    PictureRecord unwrap() {
        return this.picture;
    }

    @Override
    void setMode(int mode) {
        this.picture.setMode(mode);
    }

    @Override
    void writeText(byte[] bytes, int offset, int length, String text) {
        this.picture.writeText(bytes, offset, length, text);
    }

    @Override
    int getSize() {
        return this.picture.getSize();
    }

    @Override
    int getLength() {
        return this.picture.getLength();
    }

    @Override
    byte getType() {
        return this.picture.getType();
    }

    @Override
    int readAt(int index) {
        return this.picture.readAt(index);
    }

    @Override
    byte[] getHeader() {
        return this.picture.getHeader();
    }

    @Override
    byte[] getData() {
        return this.picture.getData();
    }

    @Override
    byte[] getBuffer() {
        return this.picture.getBuffer();
    }

    @Override
    boolean isDirty() {
        return false;
    }
}
