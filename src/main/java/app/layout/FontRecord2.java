package app.layout;

import app.text.codec.ByteEncoder;

class FontRecord2 extends BaseRecord {
    FontRecord2() {
        this.sid = 43;
    }

    void writeRecord(TextRun fragment, Context2 context) {
        // The record is 25 fixed bytes plus 2 per name character, with the name at offset 21. Flag
        // 2 marks italic and flag 8 strikeout. Bytes 7 and 11 stay zero.
        this.data = new byte[fragment.getName().length() * 2 + 25];
        System.arraycopy(ByteEncoder.toBytes(fragment.getHeight()), 0,
                data, 0, 2);
        int flags;
        if (fragment.isItalic())
            flags = 2;
        else
            flags = 0;
        System.arraycopy(ByteEncoder.toBytes(fragment.isStrikeout() ? flags | 8 : flags), 0,
                data, 2, 2);
        System.arraycopy(ByteEncoder.toBytes(fragment.getColor()), 0, data, 4, 2);
        data[6] = fragment.getWeight();
        data[8] = (byte) Bytes.codeOf(fragment.getScript());
        data[9] = fragment.getUnderline();
        data[10] = (byte) fragment.getFamily();
        BaseRecord.writeNumber(data, 12,
                fragment.getFontSize(), 64, context);
        data[20] = Bytes.byteOf(fragment.getCharset());
        ByteWriter.writeText(data, 21, fragment.getName());
    }
}
