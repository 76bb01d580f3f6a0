package app.layout;

import app.core.Color2;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Draws the data bar of a conditional-format rule for one cell: a bar in the rule's colour whose
 * length goes from the shortest length (at or below the lower point) to the longest length (at or
 * above the upper point) as percents of the cell width, growing from the left edge, or from the
 * right edge for a right-to-left bar.
 */
class DataBarRule extends BaseRenderer2 {

    /** The data bar settings of the rule. */
    final LineEntry dataBar;

    DataBarRule(EvalContext context, double value, LineEntry dataBar) {
        super(context, value);
        this.dataBar = dataBar;
    }

    @Override
    ParentEntry getOwner() {
        return this.dataBar.condition;
    }

    /**
     * The value of a point of the bar; a missing point stands for the lowest value (lower) or the
     * highest value (upper) of the rule's cells. NaN when the point gives no number.
     */
    private double pointValue(ObjectItem point, boolean upper) {
        if (point == null) {
            point = new ObjectItem(this.dataBar.condition);
            point.setType(upper ? 1 : 2);
        }
        EvalContext ctx = createEvalContext();
        Operand result = point.evaluate(ctx);
        ctx.release();
        return result instanceof NumberValue2 ? ((NumberValue2) result).doubleValue() : Double.NaN;
    }

    /**
     * The length of the bar in a cell of width cellWidth: from the shortest length at or below
     * the lower point to the longest at or above the upper point, in between by where the value
     * falls. Equal bounds give the longest bar for a value at or above them and the shortest
     * below. NaN when a point gives no number.
     */
    private double barLength(float cellWidth) {
        double min = pointValue(this.dataBar.getMinPoint(), false);
        double max = pointValue(this.dataBar.getMaxPoint(), true);
        if (Double.isNaN(min) || Double.isNaN(max)) {
            return Double.NaN;
        }
        double ratio;
        if (max == min) {
            ratio = this.value >= max ? 1.0 : 0.0;
        } else {
            ratio = Math.max(0.0, Math.min(1.0, (this.value - min) / (max - min)));
        }
        double percent = this.dataBar.getMinLength() + (this.dataBar.getMaxLength() - this.dataBar.getMinLength()) * ratio;
        return cellWidth * percent / 100.0;
    }

    /**
     * The bar colour: the rule's colour, or the application's default bar blue when it has none or
     * it cannot be resolved.
     */
    private Color2 barColor() {
        if (this.dataBar.getColor() == null) {
            return new Color2(0xFF638EC6);
        }
        Workbook2 workbook = this.context.workbook;
        try {
            return this.dataBar.getColor().resolveDefault(workbook == null ? null : workbook.getContext());
        } catch (RuntimeException e) {
            // A palette or sheet colour without a workbook to look it up in.
            return new Color2(0xFF638EC6);
        }
    }

    /**
     * The bar for rect, growing from its left edge (from its right edge for a right-to-left bar);
     * null when the bounds give no number or the bar has no length.
     */
    @Override
    public DrawGroup createShape(Rect3 rect, double[] scales, int horizontalAlignment, int verticalAlignment) {
        try {
            double length = barLength(rect.getWidth());
            if (Double.isNaN(length) || length <= 0) {
                return null;
            }
            float width = (float) length;
            float x = this.dataBar.getDirection() == 2 ? rect.getRight() - width : rect.getLeft();
            DrawGroup group = new DrawGroup();
            FilledShape shape = new FilledShape(new Rect3(x, rect.getTop(), width, rect.getHeight()));
            shape.setFill(new ColorFill(barColor()));
            group.add(shape);
            return group;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bar as an image for rect (as the HTML output places it): [PNG bytes, width, height] of a
     * bar of the rule's colour, its length in pixels as createShape computes it and the height of
     * rect; null when there is no bar.
     */
    @Override
    public ArrayList createPath(Rect3 rect) {
        double length;
        try {
            length = barLength(rect.getWidth());
        } catch (Exception e) {
            return null;
        }
        int width = Double.isNaN(length) ? 0 : (int) Math.round(length);
        int height = Math.round(rect.getHeight());
        if (width <= 0 || height <= 0) {
            return null;
        }
        ArrayList result = new ArrayList();
        result.add(new ByteBuffer2(solidPng(width, height, barColor())));
        result.add(Integer.valueOf(width));
        result.add(Integer.valueOf(height));
        return result;
    }

    /** A PNG (8-bit RGBA, no interlace) of width x height pixels all of color. */
    private static byte[] solidPng(int width, int height, Color2 color) {
        byte[] raw = new byte[height * (1 + 4 * width)];
        int pos = 0;
        for (int y = 0; y < height; y++) {
            // Each row starts with filter type 0 (none).
            raw[pos++] = 0;
            for (int x = 0; x < width; x++) {
                raw[pos++] = (byte) color.getRed();
                raw[pos++] = (byte) color.getGreen();
                raw[pos++] = (byte) color.getBlue();
                raw[pos++] = (byte) color.getAlpha();
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(chunk);
            compressed.write(chunk, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
        byte[] header = new byte[13];
        writeInt(header, 0, width);
        writeInt(header, 4, height);
        header[8] = 8; // bit depth
        header[9] = 6; // colour type RGBA
        writeChunk(out, "IHDR", header);
        writeChunk(out, "IDAT", compressed.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        writeInt(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        writeInt(sum, 0, (int) crc.getValue());
        out.write(sum, 0, 4);
    }

    /** Big-endian, as PNG stores its numbers. */
    private static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }

    @Override
    public boolean showsValue() {
        return this.dataBar.isShowValue();
    }
}
