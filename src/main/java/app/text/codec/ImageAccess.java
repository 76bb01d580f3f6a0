package app.text.codec;

import app.core.Color2;
import app.layout.ByteStream;

/**
 * An editable image that is saved into a stream: pixels set one at a time, the file format it was
 * read in (5 JPEG, 6 PNG, 66 GIF, 67 BMP, 0 for a new image), and release once done.
 */
public interface ImageAccess {

    void release();

    int getPageCount();

    void transform(int x, int y, Color2 color);

    void save(ByteStream byteStream, int imageFormat);
}
