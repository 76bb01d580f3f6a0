/*
 * Turns a shape's fill settings into the byte array data of a record whose sid is 45. Each call to
 * writeHeader replaces data, using a gradient layout when a gradient is present and a plain-fill
 * layout otherwise.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class HeaderWriter2 extends BaseRecord {

    protected Context2 context;

    HeaderWriter2(Context2 context) {
        super();
        this.sid = 45;
        this.context = context;
    }

    void writeHeader(CellDataReader graphicProperties) {
        int index = 0;

        Gradient layoutNode = graphicProperties.gradient;

        // 68 fixed bytes, plus 16 bytes per color stop
        this.data = new byte[(layoutNode != null ? (layoutNode.colors.length * 16) : 0)
                + 68];


        // Gradient layout: single bytes at offsets 0, 5, 13 and 20, five 8-byte values at 24..63,
        // the stop count at 64..67, then 16 bytes per stop from 68; with 3 stops the writes end at
        // 68 + 48 = 116, the array's length.
        if (layoutNode != null) {

            this.data[index++] = 40;
            index += 4;

            this.data[index++] = 64;
            index += 7;
            this.data[index++] = 64;
            index += 6;


            // Gives 1 only for a type exactly equal to "path"; any other value, null included,
            // gives 0.
            this.data[index++] = (byte) ("path".equals(layoutNode.type) ? 1 : 0);
            index += 3;

            System.arraycopy(ByteEncoder.toBytes(layoutNode.angle), 0, this.data, index, 8);
            index += 8;

            System.arraycopy(ByteEncoder.toBytes(layoutNode.startX), 0, this.data, index, 8);
            index += 8;

            System.arraycopy(ByteEncoder.toBytes(layoutNode.startY), 0, this.data, index, 8);
            index += 8;

            System.arraycopy(ByteEncoder.toBytes(layoutNode.endX), 0, this.data, index, 8);
            index += 8;

            System.arraycopy(ByteEncoder.toBytes(layoutNode.endY), 0, this.data, index, 8);
            index += 8;


            int color_stops = layoutNode.colors.length;
            System.arraycopy(ByteEncoder.toBytes(color_stops), 0, this.data, index, 4);  // Num color-stop
            index += 4;

            // stops must hold at least as many entries as colors, or stops[k] throws.
            for (int k = 0; k < color_stops; k++) {
                BaseRecord.writeColor(this.data, index, layoutNode.colors[k], 64, this.context);
                index += 8;
                System.arraycopy(ByteEncoder.toBytes(layoutNode.stops[k]), 0, this.data, index, 8);    // Relative position
                index += 8;
            }

        } else {
            // Plain fill: mapped color type at 0..3, foreground at 4..11, background at 12..19;
            // the rest of the 68 bytes stay zero because Java zero-fills new arrays.
            System.arraycopy(ByteEncoder.toBytes(Bytes.mapColorType(ColorFormat.parseColorType(graphicProperties.fill.type))), 0, this.data, index, 4);
            index += 4;

            if (!"none".equals(graphicProperties.fill.type)) {
                writeColor(this.data, index, graphicProperties.fill.foreground, 64, this.context);
                index += 8;
                // When the parsed type is 1 the background is not written, so bytes 12..19 stay
                // zero.
                if (ColorFormat.parseColorType(graphicProperties.fill.type) != 1) {
                    writeColor(this.data, index, graphicProperties.fill.background, 65, this.context);
                }
            } else {
                writeColor(this.data, index, null, 64, this.context);
                index += 8;
                writeColor(this.data, index, null, 65, this.context);
            }
        }
    }

}
