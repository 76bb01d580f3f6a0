/*
 * Serializes a TextRun as a font record with sid 43. The payload is 25 fixed bytes plus two per
 * name character. It holds height at 0, flags at 2, weight at 4, then single bytes for script,
 * underline, family and charset at 6, 8, 9 and 10. The colour goes at 12, the scheme at 20 and the
 * name text from 21. colorOf chooses between palette and RGB colour.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FontRecord2 extends BaseRecord {
    FontRecord2() {
        this.sid = 43;
    }

    void writeRecord(TextRun fragment, Context2 context) {
        // For example, a 5-character name such as "Arial" gives 35 bytes.
        this.data = new byte[fragment.getName().length() * 2 + 25];
        System.arraycopy(ByteEncoder.toBytes(fragment.getHeight()), 0,
                data, 0, 2);
        int flags;
        if (fragment.isItalic())
            flags = 2;
        else
            flags = 0;
        // Italic sets 2 and strikeout adds 8, so an italic struck-out run writes 10.
        System.arraycopy(ByteEncoder.toBytes(fragment.isStrikeout() ? flags | 8 : flags), 0,
                data, 2, 2);
        System.arraycopy(ByteEncoder.toBytes((short) fragment.getWeight()), 0, data, 4, 2);
        data[6] = (byte) fragment.getScript();
        data[8] = (byte) fragment.getUnderline();
        data[9] = (byte) fragment.getFamily();
        data[10] = (byte) fragment.getCharset();
        BaseRecord.writeColor(data, 12,
                FontRecord2.colorOf(fragment), 64, context);
        data[20] = (byte) fragment.getScheme();
        ByteWriter.writeText(data, 21, fragment.getName());
    }

    /**
     * The font colour as the XLSB Color of the record: its palette index when it has one below 64,
     * else its RGB value; null (automatic, system colour 64) when it has neither.
     */
    private static ColorSpec colorOf(TextRun run) {
        int index = run.getColorIndex();
        if (index >= 0 && index < 64) {
            return new ColorSpec(false, 3, index);
        }
        app.core.Color2 color = run.getColor();
        if (color != null) {
            // Packs the channels as 0xRRGGBB. For example, red 255, green 128 and blue 0 give
            // 0xFF8000.
            return new ColorSpec(false, 2, ((color.getRed() & 0xFF) << 16) | ((color.getGreen() & 0xFF) << 8) | (color.getBlue() & 0xFF));
        }
        return null;
    }
}
