/*
 * Decodes a GIF stream into a list of full-canvas bitmaps, one for each image descriptor. read
 * resets the decoder, parses the header and logical screen, and then readContents walks the block
 * sequence. Graphic control extensions set the disposal, delay and transparency for the next
 * image. Each image picks a color table, LZW-decodes its indices into pixelBuffer and is
 * composited over the earlier frames by setPixels. resetFrame copies each frame's placement into
 * the last* fields, so the next frame can apply that frame's disposal. Errors are recorded in
 * status rather than thrown.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class GifDecoder {

    private static final class Frame {
        public Bitmap image;

        public Frame(Bitmap image, int delay) {
            this.image = image;
        }
    }

    protected InputStream input;
    /**
     * 0 means no error; a failed read or a format problem sets it to 1, and readContents,
     * skipBlocks and readNetscapeExtension stop looping once it is nonzero.
     */
    protected int status;
    protected int width;
    protected int height;
    protected boolean hasGlobalColorTable;
    protected int globalColorTableSize;
    protected int[] globalColorTable;
    protected int[] localColorTable;
    protected int[] activeColorTable;
    protected int backgroundIndex;
    protected int backgroundColor;
    protected int lastBackgroundColor;
    protected boolean hasLocalColorTable;
    protected boolean interlaced;
    protected int localColorTableSize;
    protected int frameX;
    protected int frameY;
    protected int frameWidth;
    protected int frameHeight;
    protected int lastX;
    protected int lastY;
    protected int lastWidth;
    protected int lastHeight;
    protected Bitmap currentImage;
    protected Bitmap lastImage;
    /**
     * Holds the current sub-block; its length byte is at most 255, so 256 bytes are enough.
     */
    protected byte[] block = new byte[256];
    protected int blockSize = 0;
    protected int disposalMethod = 0;
    protected int lastDisposal = 0;
    protected boolean transparency = false;
    protected int delay = 0;
    protected int transparentIndex;
    /**
     * LZW string tables (prefix code and last byte for each code up to 4095) are allocated once
     * and reused for every frame.
     */
    protected short[] prefix;
    protected byte[] suffix;
    protected byte[] pixelStack;
    protected byte[] pixelBuffer;
    protected List<Frame> frames;
    protected int frameCount;

    /**
     * InputStream.read gives -1 at end of stream, and callers receive it as an ordinary value; an
     * exception sets the error status and yields 0.
     */
    private int readByte() {
        int currentByte = 0;
        try {
            currentByte = input.read();
        } catch (Exception e) {
            status = 1;
        }
        return currentByte;
    }

    private void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id += (char)readByte();
        }
        if (!id.startsWith("GIF")) {
            status = 1;
            return;
        }

        readLogicalScreen();
        if (hasGlobalColorTable && !hasError()) {
            globalColorTable = readColorTable(globalColorTableSize);
            if (globalColorTable != null) {
                backgroundColor = globalColorTable[backgroundIndex];
            }
        }
    }

    private int[] readColorTable(int ncolors) {
        // Three bytes per color are read with one read call, and a short read sets the error
        // status and returns null.
        int nbytes = 3*ncolors;
        int[] tab = null;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            n = input.read(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n < nbytes) {
            status = 1;
        } else {
            // The table always has 256 entries, so any 8-bit index stays in bounds. Colors are
            // packed as opaque ARGB; bytes FF 80 00 become 0xFFFF8000.
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors) {
                int r = ((int)c[j++]) & 0xff;
                int g = ((int)c[j++]) & 0xff;
                int b = ((int)c[j++]) & 0xff;
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return tab;
    }

    /**
     * Saves the finished frame's placement, image, disposal and background for the next setPixels
     * call. It then clears the settings that a graphic control extension sets.
     */
    private void resetFrame() {
        lastDisposal = disposalMethod;
        lastX = frameX;
        lastY = frameY;
        lastWidth = frameWidth;
        lastHeight = frameHeight;
        lastImage = currentImage;
        lastBackgroundColor = backgroundColor;

        disposalMethod = 0;
        transparency = false;
        delay = 0;
        localColorTable = null;
    }

    /**
     * Little-endian order: bytes 0x40 then 0x01 give 320.
     */
    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    private void readNetscapeExtension() {
        do {
            readBlock();
            if (block[0] == 1) {
                int b1 = ((int)block[1]) & 0xff;
                int b2 = ((int)block[2]) & 0xff;
            }
        } while (blockSize > 0 && !hasError());
    }

    private void readLogicalScreen() {
        width = readShort();
        height = readShort();
        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0;
        globalColorTableSize = 2 << (packed & 7);
        backgroundIndex = readByte();
        // pixel aspect ratio, ignored
        readByte();
    }

    private void readImageDescriptor() {
        frameX = readShort();
        frameY = readShort();
        frameWidth = readShort();
        frameHeight = readShort();
        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0;
        localColorTableSize = (int)Math.pow(2, (packed & 0x07) + 1);
        interlaced = (packed & 0x40) != 0;
        if (hasLocalColorTable) {
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable;
            // With no local table, a background index that equals the transparent index makes the
            // disposal background transparent.
            if (backgroundIndex == transparentIndex) {
                backgroundColor = 0;
            }
        }
        int save = 0;

        // The transparent entry is zeroed for this frame so that setPixels skips those pixels, and
        // it is restored once the frame is built.
        if (transparency && activeColorTable != null) {
            save = activeColorTable[transparentIndex];
            activeColorTable[transparentIndex] = 0;
        }

        if (activeColorTable == null) {
            status = 1;
        }
        // Both products are computed as long values, so an oversized frame or canvas is rejected
        // before any array is sized from it.
        if ((long)frameWidth * frameHeight > Integer.MAX_VALUE
            || (long)width * height > Integer.MAX_VALUE) {
            status = 1;
        }
        if (hasError()) {
            return;
        }

        decodeImageData();
        skipBlocks();

        if (hasError()) {
            return;
        }

        // The count is raised before setPixels because disposal method 3 depends on the new count.
        frameCount++;
        currentImage = Bitmap.createBitmap(width,
            height, Bitmap.Config.ARGB_4444);
        setPixels();
        frames.add(new Frame(currentImage, delay));

        if (transparency) {
            activeColorTable[transparentIndex] = save;
        }
        resetFrame();
    }

    private void readGraphicControl() {
        readByte();
        int packed = readByte();
        // Disposal comes from bits 2-4, and 0 becomes 1 so the previous frame stays as the
        // backdrop. Delay is stored in hundredths of a second, so multiplying by 10 gives
        // milliseconds.
        disposalMethod = (packed & 0x1c) >> 2;
        if (disposalMethod == 0) {
            disposalMethod = 1;
        }
        transparency = (packed & 1) != 0;
        delay = readShort() * 10;
        transparentIndex = readByte();
        readByte();
    }

    private void readContents() {
        boolean done = false;
        while (!done && !hasError()) {
            // 0x2C starts an image, 0x21 starts an extension whose label follows, and 0x3B ends
            // the stream. Any other byte, including -1 at end of stream, sets the error status and
            // ends the loop.
            int code = readByte();
            switch (code) {
                case 0x2C:
                    readImageDescriptor();
                    break;
                case 0x21:
                    code = readByte();
                    switch (code) {
                        case 0xf9:
                            readGraphicControl();
                            break;
                        case 0xff:
                            readBlock();
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app += (char)block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                readNetscapeExtension();
                            } else {
                                skipBlocks();
                            }
                            break;
                        default:
                            skipBlocks();
                            break;
                    }
                    break;
                case 0x3b:
                    done = true;
                    break;
                default:
                    status = 1;
                    break;
            }
        }
    }

    /**
     * Reads one length-prefixed sub-block into block and loops, because a stream read may return
     * fewer bytes than asked. A short block sets the error status, and a length of 0 is the
     * terminator.
     */
    private int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                int count = 0;
                while (n < blockSize) {
                    count = input.read(block, n, blockSize - n);
                    if (count == -1) {
                        break;
                    }
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (n < blockSize) {
                status = 1;
            }
        }
        return n;
    }

    private boolean hasError() {
        return status != 0;
    }

    private void decodeImageData() {
        final int NullCode = -1;
        int npix = frameWidth * frameHeight;
        int available, clear, code_mask, code_size, end_of_information,
            in_code, old_code, bits, code, count, i, datum, data_size,
            first, top, bi, pi;

        if (pixelBuffer == null || pixelBuffer.length < npix) {
            pixelBuffer = new byte[npix];
        }
        if (prefix == null) {
            prefix = new short[4096];
        }
        if (suffix == null) {
            suffix = new byte[4096];
        }
        if (pixelStack == null) {
            pixelStack = new byte[4097];
        }

        data_size = readByte();
        // Sizes above 11 are rejected so that the clear code and the codes after it fit in the
        // 4096-entry tables.
        if (data_size < 0 || data_size > 11) {
            status = 1;
            return;
        }
        // With minimum code size 8, clear is 256, end-of-information is 257, the first new code is
        // 258, and codes start 9 bits wide.
        clear = 1 << data_size;
        end_of_information = clear + 1;
        available = clear + 2;
        old_code = NullCode;
        code_size = data_size + 1;
        code_mask = (1 << code_size) - 1;
        for (code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte)code;
        }

        datum = bits = count = first = top = bi = pi = 0;
        for (i = 0; i < npix; ) {
            if (top == 0) {
                // Each byte is added to datum above the bits already held, so codes are taken from
                // the low end, least significant bit first.
                if (bits < code_size) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (((int)block[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;
                // A code beyond the next free slot, or the end code, stops decoding, and the loop
                // below zero-fills the pixels that remain.
                if (code > available || code == end_of_information) {
                    break;
                }
                if (code == clear) {
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = NullCode;
                    continue;
                }
                if (old_code == NullCode) {
                    pixelStack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;
                }
                in_code = code;
                // A code equal to the next free slot is not yet in the table; its string is the
                // previous string plus that string's first byte.
                if (code == available) {
                    pixelStack[top++] = (byte)first;
                    code = old_code;
                }
                // Walks the prefix chain and pushes bytes last to first, so popping them below
                // restores the order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = ((int)suffix[code]) & 0xff;
                if (available >= 4096) {
                    break;
                }
                pixelStack[top++] = (byte)first;
                prefix[available] = (short)old_code;
                suffix[available] = (byte)first;
                available++;
                // Width grows when the next free code reaches a power of two: at 512 with mask
                // 511, the mask becomes 1023 and codes are 10 bits wide, up to 12 bits.
                if ((available & code_mask) == 0 && available < 4096) {
                    code_size++;
                    code_mask += available;
                }
                old_code = in_code;
            }
            // Each pass of the outer loop emits exactly one pixel; codes are read only while the
            // stack is empty.
            pixelBuffer[pi++] = pixelStack[--top];
            i++;
        }
        for (i = pi; i < npix; i++) {
            pixelBuffer[i] = (byte)0;
        }
    }

    /**
     * Builds the whole canvas: it starts from the previous frame's pixels as its disposal
     * dictates, then draws this frame's rows on top.
     */
    private void setPixels() {
        int[] dest = new int[width * height];
        if (lastDisposal > 0) {
            if (lastDisposal == 3) {
                // With frameCount 3 the current frame is index 2, so disposal 3 restores frame 0;
                // for the second frame there is none, and the canvas starts empty.
                int n = frameCount - 2;
                lastImage = n > 0 ? getFrame(n - 1) : null;
            }
            if (lastImage != null) {
                lastImage.getPixels(dest, 0, width, 0, 0, width, height);
                // Disposal 2 fills the previous frame's rectangle, clipped to the canvas, with its
                // background color, or with 0 when the current frame is transparent.
                if (lastDisposal == 2) {
                    int c = 0;
                    if (!transparency) {
                        c = lastBackgroundColor;
                    }
                    for (int i = 0; i < lastHeight; i++) {
                        int y = lastY + i;
                        if (y < 0 || y >= height) {
                            break;
                        }
                        int rowStart = y * width;
                        int fillStart = rowStart + Math.max(lastX, 0);
                        int fillEnd = Math.min(rowStart + lastX + lastWidth,
                            rowStart + width);
                        for (int k = fillStart; k < fillEnd; k++) {
                            dest[k] = c;
                        }
                    }
                }
            }
        }
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. A 10-row frame gives rows 0, 8, 4, 2, 6, 1, 3, 5,
            // 7, 9.
            if (interlaced) {
                if (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2 :
                            iline = 4;
                            break;
                        case 3 :
                            iline = 2;
                            inc = 4;
                            break;
                        case 4 :
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameY;
            if (line < height) {
                int k = line * width;
                int dx = k + frameX;
                int dlim = dx + frameWidth;
                if ((k + width) < dlim) {
                    dlim = k + width;
                }
                int sx = i * frameWidth;
                while (dx < dlim) {
                    int index = pixelBuffer[sx++] & 0xff;
                    int c = activeColorTable[index];
                    // Color 0, the zeroed transparent entry, leaves the backdrop pixel unchanged.
                    if (c != 0) {
                        dest[dx] = c;
                    }
                    dx++;
                }
            }
        }
        currentImage = Bitmap.createBitmap(dest, width,
            height, Bitmap.Config.ARGB_4444);
    }

    private void skipBlocks() {
        do {
            readBlock();
        } while (blockSize > 0 && !hasError());
    }

    private void reset() {
        status = 0;
        frameCount = 0;
        frames = new ArrayList<>();
        globalColorTable = null;
        localColorTable = null;
    }

    public final Bitmap getFrame(int n) {
        // Indices wrap around frameCount, so n equal to frameCount returns frame 0.
        if (frameCount <= 0) {
            return null;
        }
        n = n % frameCount;
        return frames.get(n).image;
    }

    /**
     * Returns 0 when the whole stream decoded and 1 on error; frames decoded before an error can
     * still be read through getFrame.
     */
    public final int read(InputStream is) {
        reset();
        input = is;
        readHeader();
        if (!hasError()) {
            readContents();
            if (frameCount < 0) {
                status = 1;
            }
        }
        return status;
    }
}
