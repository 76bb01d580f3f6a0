package app.font.cff;

import app.layout.Point;
import app.layout.Rect3;
import app.layout.Size;
import app.layout.Transform;

/**
 * Turns a metafile image (an enhanced metafile or a placeable Windows metafile) into drawing
 * layers placed where the image was: the records are played onto a group whose transform maps the
 * picture's frame onto the image's bounds.
 */
public class MetafileTransformer {
    private final NameMapper fontNames;

    /**
     * fontNames maps the font names of the metafiles to the fonts of the target (null keeps them).
     */
    public MetafileTransformer(NameMapper fontNames) {
        this.fontNames = fontNames;
    }

    /**
     * The drawing of the metafile of shape over shape's bounds; an empty group for data that is
     * no metafile.
     */
    public DrawGroup transform(PlacedShape shape, PlaybackSettings options) {
        byte[] data = shape.getImageData();
        DrawGroup group = new DrawGroup();
        int format = ImageFactory.detectFormat(data);
        if (format == ImageFactory.EMF) {
            this.playEnhanced(data, shape.getBounds(), options, group);
        } else if (format == ImageFactory.WMF) {
            this.playWindows(data, shape.getBounds(), group);
        }
        return group;
    }

    private static int readInt(byte[] data, int offset) {
        return ValueParser.readInt(data, offset);
    }

    private static int readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    /**
     * The records of an enhanced metafile: type, size (header included), data; the header first.
     * A record whose size runs past the data ends the list.
     */
    public static Interrupter readEnhancedRecords(byte[] data) {
        Interrupter records = new Interrupter(new Size(0, 0));
        int offset = 0;
        while (offset + 8 <= data.length) {
            int type = readInt(data, offset);
            int size = readInt(data, offset + 4);
            if (size < 8 || offset + size > data.length) {
                break;
            }
            byte[] body = new byte[size - 8];
            System.arraycopy(data, offset + 8, body, 0, body.length);
            records.add(new Operator(type, body));
            offset += size;
            if (type == 14) {
                break;
            }
        }
        return records;
    }

    /**
     * True when a comment record carries EMF+ records (identifier "EMF+" after its data size).
     */
    private static boolean hasEmbeddedContent(Interrupter records) {
        for (int i = 0; i < records.getCount(); i++) {
            Operator op = records.get(i);
            if (op.getType() == 70 && op.getSize() >= 8 && readInt(op.getData(), 4) == 0x2B464D45) {
                return true;
            }
        }
        return false;
    }

    /**
     * The frame of an enhanced metafile in device units: the header's frame (0.01 mm) at the
     * reference device's resolution, or its bounds when the frame is empty.
     */
    private static Rect3 frameOf(byte[] data) {
        float left = readInt(data, 24);
        float top = readInt(data, 28);
        float right = readInt(data, 32);
        float bottom = readInt(data, 36);
        float devW = readInt(data, 72);
        float devH = readInt(data, 76);
        float mmW = readInt(data, 80);
        float mmH = readInt(data, 84);
        if (right > left && bottom > top && devW > 0 && devH > 0 && mmW > 0 && mmH > 0) {
            float px = devW / mmW / 100f;
            float py = devH / mmH / 100f;
            return new Rect3(left * px, top * py, (right - left) * px, (bottom - top) * py);
        }
        float boundsLeft = readInt(data, 8);
        float boundsTop = readInt(data, 12);
        return new Rect3(boundsLeft, boundsTop, readInt(data, 16) - boundsLeft + 1, readInt(data, 20) - boundsTop + 1);
    }

    private static Transform placing(Rect3 frame, Rect3 target) {
        float sx = frame.getWidth() == 0 ? 1f : target.getWidth() / frame.getWidth();
        float sy = frame.getHeight() == 0 ? 1f : target.getHeight() / frame.getHeight();
        return new Transform(sx, 0f, 0f, sy, target.getX() - frame.getX() * sx, target.getY() - frame.getY() * sy);
    }

    private void playEnhanced(byte[] data, Rect3 target, PlaybackSettings options, DrawGroup group) {
        if (data.length < 88) {
            return;
        }
        Interrupter records = readEnhancedRecords(data);
        ProcessingContext context = new ProcessingContext(records);
        // EMF+ drawing stands in for the GDI records only in a metafile that carries it
        boolean embedded = hasEmbeddedContent(records);
        context.settings().setEmbeddedContentSupported(embedded && (options == null || options.supportsEmbeddedContent()));
        context.settings().setEmbeddedContentEnabled(options == null || options.isEmbeddedContentEnabled());
        RenderOptions device = new RenderOptions(group);
        device.setFontNames(this.fontNames);
        device.getState().setTransform(placing(frameOf(data), target));
        new Codec(context, device).process();
    }

    /**
     * The records of a Windows metafile after its header (and the placeable header before it):
     * size in 16-bit words (header included), function, parameters. The record list's size is the
     * placeable bounding box, or 0 by 0 without one.
     */
    public static Interrupter readWindowsRecords(byte[] data) {
        int offset = 0;
        Size size = new Size(0, 0);
        if (data.length >= 22 && readInt(data, 0) == 0x9AC6CDD7) {
            size = new Size(readShort(data, 10) - readShort(data, 6), readShort(data, 12) - readShort(data, 8));
            offset = 22;
        }
        Interrupter records = new Interrupter(size);
        if (offset + 18 > data.length) {
            return records;
        }
        int headerWords = readShort(data, offset + 2) & 0xFFFF;
        offset += headerWords * 2;
        while (offset + 6 <= data.length) {
            long words = readInt(data, offset) & 0xFFFFFFFFL;
            int function = readShort(data, offset + 4) & 0xFFFF;
            if (words < 3 || offset + words * 2 > data.length) {
                break;
            }
            byte[] body = new byte[(int) (words * 2 - 6)];
            System.arraycopy(data, offset + 6, body, 0, body.length);
            records.add(new Operator(function, body));
            offset += (int) (words * 2);
            if (function == 0) {
                break;
            }
        }
        return records;
    }

    private void playWindows(byte[] data, Rect3 target, DrawGroup group) {
        Interrupter records = readWindowsRecords(data);
        ProcessingContext context = new ProcessingContext(records);
        Size picture = records.getSize();
        context.setOrigin(new Point(0, 0));
        context.setExtent(picture);
        MetafileSink sink = new MetafileSink(context, group, this.fontNames);
        Rect3 frame = new Rect3(0, 0, picture.getWidth(), picture.getHeight());
        sink.setTransform(placing(frame, target));
        new CommandInterpreter(context, sink).run(new Point(0, 0), picture);
    }
}
