package app.layout;

/**
 * Writes a colour as the 16-byte CFColor structure of the BIFF8 future records (SheetExt, CF12,
 * ...): the colour type (4 bytes: 0 automatic, 1 indexed, 2 RGB, 3 theme), the value (4 bytes: the
 * palette or theme index, or red, green, blue and alpha) and the tint (an 8-byte double, -1 darker
 * to 1 lighter; 0 none).
 */
final class ColorEncoder {

    private ColorEncoder() {
    }

    static void write(ColorSpec color, byte[] data, int offset) {
        int type = color == null ? 0 : color.getType();
        int colorType;
        switch (type) {
            case 2:
                colorType = 2;
                int rgb = color.getColorRef();
                data[offset + 4] = (byte) (rgb >> 16);
                data[offset + 5] = (byte) (rgb >> 8);
                data[offset + 6] = (byte) rgb;
                data[offset + 7] = (byte) 0xFF;
                break;
            case 3:
                colorType = 1;
                System.arraycopy(app.text.codec.ByteEncoder.toBytes(color.getColorRef()), 0, data, offset + 4, 4);
                break;
            case 4:
                colorType = 3;
                System.arraycopy(app.text.codec.ByteEncoder.toBytes(color.getColorRef()), 0, data, offset + 4, 4);
                break;
            default:
                colorType = 0;
                break;
        }
        System.arraycopy(app.text.codec.ByteEncoder.toBytes(colorType), 0, data, offset, 4);
        double tint = color == null ? 0.0D : color.getAmount();
        System.arraycopy(app.text.codec.ByteEncoder.toBytes(tint), 0, data, offset + 8, 8);
    }
}
