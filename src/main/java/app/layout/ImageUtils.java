package app.layout;

import app.font.cff.ImageFactory;
import app.font.cff.ImageSize;
import app.text.codec.Geometry;

/**
 * Picture payload helpers of the OfficeArt BLIP records (PictureRecord): the format of a picture
 * from its first bytes (ImageFactory's codes: 2 EMF, 3 WMF, 5 JPEG, 6 PNG, 7 TIFF, 66 GIF, 67 BMP,
 * 0 unknown; here also 4 PICT and 68 SVG, which a BLIP cannot hold), its size from its header,
 * the preparation of a picture for storage, and a stored device-independent bitmap made a BMP file
 * again.
 */
final class ImageUtils {

    static final int PICT = 4;

    static final int SVG = 68;

    private ImageUtils() {
    }

    /** The format code of the picture data (ImageFactory.detectFormat). */
    static int detectFormat(byte[] data) {
        return ImageFactory.detectFormat(data);
    }

    /**
     * The size in points of the picture data of format (a detectFormat code), read from its header:
     * raster pictures by their pixel size and resolution (96 dpi when they give none), metafiles by
     * their frame or placeable bounds. Throws IllegalArgumentException when the header cannot be read.
     */
    static ImageSize readSize(byte[] data, int format) {
        switch (format) {
            case ImageFactory.PNG:
                return pngSize(data);
            case ImageFactory.JPEG:
                return jpegSize(data);
            case ImageFactory.GIF:
                check(data, 10);
                return ImageSize.fromPixels(u16le(data, 6), u16le(data, 8), 96f, 96f);
            case ImageFactory.BMP:
                return bmpSize(data);
            case ImageFactory.TIFF:
                return tiffSize(data);
            case ImageFactory.EMF:
            case ImageFactory.WMF: {
                int[] pt = Geometry.measure(format == ImageFactory.EMF, data, 72);
                if (pt[0] == 0 && pt[1] == 0) {
                    throw new IllegalArgumentException("The metafile header gives no size.");
                }
                return new ImageSize(pt[0], pt[1]);
            }
            default:
                throw new IllegalArgumentException("Unknown picture format.");
        }
    }

    /**
     * Looks at the picture in buffer (from its start) for storing it in a BLIP and fills out: [0] its
     * format code (PICT when formatName says so, SVG for SVG text), [1]/[2] its width and height in
     * pixels at dpiX/dpiY, [3] the units per inch of a placeable WMF (96 for every other picture),
     * [4] 1 when the size was read from the picture, 0 when it must be measured after conversion.
     * The buffer is left where the stored bytes start: after the placeable header of a WMF, after the
     * 512-byte header of a PICT, else at 0. Returns the bytes to keep as the picture's source when
     * they differ from the buffer's; null when the buffer's own bytes are the source.
     */
    static byte[] prepare(String formatName, ByteBuffer2 buffer, int dpiX, int dpiY, int[] out) {
        buffer.setPosition(0L);
        byte[] data = new byte[(int) buffer.getLength()];
        int read = 0;
        while (read < data.length) {
            int n = buffer.read(data, read, data.length - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        buffer.setPosition(0L);
        int format = detectFormat(data);
        if (format == 0 && formatName != null) {
            String name = formatName.toLowerCase(java.util.Locale.ROOT);
            if (name.contains("pict") || name.endsWith("pct")) {
                format = PICT;
            } else if (name.contains("svg")) {
                format = SVG;
            }
        }
        if (format == 0 && looksLikeSvg(data)) {
            format = SVG;
        }
        out[0] = format;
        out[3] = 96;
        out[4] = 1;
        float xs = (dpiX > 0 ? dpiX : 96) / 72f;
        float ys = (dpiY > 0 ? dpiY : 96) / 72f;
        try {
            switch (format) {
                case ImageFactory.WMF:
                    if (data.length >= 22 && (data[0] & 0xFF) == 0xD7 && (data[1] & 0xFF) == 0xCD) {
                        int inch = u16le(data, 14);
                        out[3] = inch > 0 ? inch : 96;
                        buffer.setPosition(22L);
                    }
                    sizeInto(readSize(data, format), xs, ys, out);
                    break;
                case PICT: {
                    check(data, 522);
                    // picFrame after the 512-byte header and the 2-byte picSize: top, left, bottom, right at 72 dpi
                    int top = (short) u16be(data, 514);
                    int left = (short) u16be(data, 516);
                    int bottom = (short) u16be(data, 518);
                    int right = (short) u16be(data, 520);
                    sizeInto(new ImageSize(Math.abs(right - left), Math.abs(bottom - top)), xs, ys, out);
                    buffer.setPosition(512L);
                    break;
                }
                case SVG:
                    out[4] = 0;
                    break;
                case 0:
                    out[4] = 0;
                    break;
                default:
                    sizeInto(readSize(data, format), xs, ys, out);
                    break;
            }
        } catch (RuntimeException e) {
            // the header does not tell the size: it is measured from the converted picture
            out[4] = 0;
        }
        return null;
    }

    /**
     * A BLIP's device-independent bitmap (a BITMAPINFOHEADER and its pixels, MS-ODRAW
     * OfficeArtBlipDIB) as a BMP file: the 14-byte BITMAPFILEHEADER in front, its pixel offset after
     * the header, the colour masks and the palette.
     */
    static byte[] convertPayload(byte[] dib) {
        if (dib == null || dib.length < 16) {
            return dib;
        }
        int headerSize = i32le(dib, 0);
        int bitCount = headerSize == 12 ? u16le(dib, 10) : u16le(dib, 14);
        int compression = headerSize >= 20 ? i32le(dib, 16) : 0;
        int colorsUsed = headerSize >= 36 ? i32le(dib, 32) : 0;
        int paletteEntries = colorsUsed != 0 ? colorsUsed : (bitCount <= 8 ? 1 << bitCount : 0);
        int paletteBytes = paletteEntries * (headerSize == 12 ? 3 : 4);
        // BI_BITFIELDS with the 40-byte header keeps its three masks after the header
        int masks = headerSize == 40 && (compression == 3 || compression == 6) ? (compression == 3 ? 12 : 16) : 0;
        int offBits = 14 + headerSize + masks + paletteBytes;
        byte[] out = new byte[14 + dib.length];
        out[0] = 'B';
        out[1] = 'M';
        putI32le(out, 2, out.length);
        putI32le(out, 10, offBits);
        System.arraycopy(dib, 0, out, 14, dib.length);
        return out;
    }

    private static void sizeInto(ImageSize size, float xs, float ys, int[] out) {
        out[1] = (int) (Math.abs(size.getWidth()) * xs + 0.5f);
        out[2] = (int) (Math.abs(size.getHeight()) * ys + 0.5f);
    }

    private static boolean looksLikeSvg(byte[] data) {
        int n = Math.min(data.length, 1024);
        String head = new String(data, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1);
        return head.contains("<svg");
    }

    private static ImageSize pngSize(byte[] d) {
        check(d, 24);
        int w = i32be(d, 16);
        int h = i32be(d, 20);
        float dpiX = 96f;
        float dpiY = 96f;
        int pos = 8;
        while (pos + 8 <= d.length) {
            int len = i32be(d, pos);
            String type = new String(d, pos + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            if ("pHYs".equals(type) && pos + 17 <= d.length && d[pos + 16] == 1) {
                int px = i32be(d, pos + 8);
                int py = i32be(d, pos + 12);
                if (px > 0 && py > 0) {
                    dpiX = px * 0.0254f;
                    dpiY = py * 0.0254f;
                }
                break;
            }
            if ("IDAT".equals(type) || "IEND".equals(type) || len < 0) {
                break;
            }
            pos += 12 + len;
        }
        return ImageSize.fromPixels(w, h, dpiX, dpiY);
    }

    private static ImageSize jpegSize(byte[] d) {
        float dpiX = 96f;
        float dpiY = 96f;
        int pos = 2;
        while (pos + 4 <= d.length) {
            if ((d[pos] & 0xFF) != 0xFF) {
                pos++;
                continue;
            }
            int marker = d[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                pos++;
                continue;
            }
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                pos += 2;
                continue;
            }
            int len = u16be(d, pos + 2);
            if (marker == 0xE0 && pos + 16 <= d.length && d[pos + 4] == 'J' && d[pos + 5] == 'F' && d[pos + 6] == 'I'
                    && d[pos + 7] == 'F') {
                int units = d[pos + 11] & 0xFF;
                int xd = u16be(d, pos + 12);
                int yd = u16be(d, pos + 14);
                if (units == 1 && xd > 0 && yd > 0) {
                    dpiX = xd;
                    dpiY = yd;
                } else if (units == 2 && xd > 0 && yd > 0) {
                    dpiX = xd * 2.54f;
                    dpiY = yd * 2.54f;
                }
            }
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                check(d, pos + 9);
                int h = u16be(d, pos + 5);
                int w = u16be(d, pos + 7);
                return ImageSize.fromPixels(w, h, dpiX, dpiY);
            }
            pos += 2 + len;
        }
        throw new IllegalArgumentException("No JPEG frame header.");
    }

    private static ImageSize bmpSize(byte[] d) {
        check(d, 26);
        int headerSize = i32le(d, 14);
        int w;
        int h;
        float dpiX = 96f;
        float dpiY = 96f;
        if (headerSize == 12) {
            w = u16le(d, 18);
            h = u16le(d, 20);
        } else {
            w = i32le(d, 18);
            h = Math.abs(i32le(d, 22));
            if (d.length >= 46) {
                int px = i32le(d, 38);
                int py = i32le(d, 42);
                if (px > 0 && py > 0) {
                    dpiX = px * 0.0254f;
                    dpiY = py * 0.0254f;
                }
            }
        }
        return ImageSize.fromPixels(w, h, dpiX, dpiY);
    }

    private static ImageSize tiffSize(byte[] d) {
        check(d, 8);
        boolean le = d[0] == 'I';
        int ifd = rd32(d, 4, le);
        check(d, ifd + 2);
        int count = rd16(d, ifd, le);
        int w = 0;
        int h = 0;
        float xr = 0;
        float yr = 0;
        int unit = 2;
        for (int i = 0; i < count; i++) {
            int e = ifd + 2 + i * 12;
            if (e + 12 > d.length) {
                break;
            }
            int tag = rd16(d, e, le);
            int type = rd16(d, e + 2, le);
            int value = type == 3 ? rd16(d, e + 8, le) : rd32(d, e + 8, le);
            if (tag == 256) {
                w = value;
            } else if (tag == 257) {
                h = value;
            } else if ((tag == 282 || tag == 283) && type == 5 && value + 8 <= d.length) {
                long num = rd32(d, value, le) & 0xFFFFFFFFL;
                long den = rd32(d, value + 4, le) & 0xFFFFFFFFL;
                float r = den == 0 ? 0 : (float) num / den;
                if (tag == 282) {
                    xr = r;
                } else {
                    yr = r;
                }
            } else if (tag == 296) {
                unit = value;
            }
        }
        if (w <= 0 || h <= 0) {
            throw new IllegalArgumentException("No TIFF image size.");
        }
        float dpiX = xr > 0 ? (unit == 3 ? xr * 2.54f : xr) : 96f;
        float dpiY = yr > 0 ? (unit == 3 ? yr * 2.54f : yr) : 96f;
        if (unit == 1) {
            dpiX = 96f;
            dpiY = 96f;
        }
        return ImageSize.fromPixels(w, h, dpiX, dpiY);
    }

    private static void check(byte[] d, int length) {
        if (d == null || d.length < length) {
            throw new IllegalArgumentException("The picture header is cut short.");
        }
    }

    private static int u16le(byte[] d, int p) {
        return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8;
    }

    private static int u16be(byte[] d, int p) {
        return (d[p] & 0xFF) << 8 | (d[p + 1] & 0xFF);
    }

    private static int i32le(byte[] d, int p) {
        return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8 | (d[p + 2] & 0xFF) << 16 | (d[p + 3] & 0xFF) << 24;
    }

    private static int i32be(byte[] d, int p) {
        return (d[p] & 0xFF) << 24 | (d[p + 1] & 0xFF) << 16 | (d[p + 2] & 0xFF) << 8 | (d[p + 3] & 0xFF);
    }

    private static int rd16(byte[] d, int p, boolean le) {
        return le ? u16le(d, p) : u16be(d, p);
    }

    private static int rd32(byte[] d, int p, boolean le) {
        return le ? i32le(d, p) : i32be(d, p);
    }

    private static void putI32le(byte[] d, int p, int v) {
        d[p] = (byte) v;
        d[p + 1] = (byte) (v >> 8);
        d[p + 2] = (byte) (v >> 16);
        d[p + 3] = (byte) (v >> 24);
    }
}
