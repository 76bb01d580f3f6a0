/*
 * Serialises an Attribute into a record with sid 267. The constructor first sizes the buffer from
 * 12 fixed bytes, two bytes per name character and the value payload. It then writes the flag
 * byte, the data type code at offset 2, the value type at offset 4, the name from offset 8 and
 * finally the payload. Example: name ab with text xyz gives 12 + 4 + 6 + 4 = 26 bytes.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ValueRecord3 extends BaseRecord {
    ValueRecord3(Attribute attribute) {
        this.sid = 267;
        // Two bytes per name character plus 12 fixed bytes.
        int size = attribute.name.length() * 2 + 12;
        int kind = attribute.getKind();
        String myText = null;
        byte[] myRawValue = null;
        byte flags;
        int myValueType;
        // kind 1 holds text, value type 0 holds raw bytes, anything else a typed value
        if (kind == 1) {
            myText = attribute.getText();
            if (myText != null) {
                size += myText.length() * 2 + 4;
                flags = 0;
                myValueType = 1;
            } else {
                // A text kind with no text writes flag 0, value type 0 and no payload.
                flags = 0;
                myValueType = 0;
            }
        } else if (attribute.type == 0) {
            myRawValue = (byte[]) attribute.data;
            size += myRawValue.length;
            myValueType = 0;
            flags = 2;
        } else {
            if (attribute.getValue() instanceof Boolean) {
                ++size;
                myValueType = 4;
            } else if (attribute.getValue() instanceof Double) {
                size += 8;
                myValueType = 1;
            } else if (attribute.getValue() instanceof Integer) {
                // An Integer gets value type 2048 and reserves 8 payload bytes.
                myValueType = 2048;
                size += 8;
            } else if (attribute.getValue() instanceof String) {
                size += ((String) attribute.getValue()).length() * 2 + 4;
                myValueType = 2;
            } else {
                // Any other value type reserves no payload and writes only the fixed fields and
                // the name.
                myValueType = 0;
            }

            flags = 1;
        }

        this.data = new byte[size];
        // Bit 3 of the first byte (the parameter's auto-refresh flag, as the BIFF PBT has it) is
        // added on top of the kind flags.
        this.data[0] = attribute.refreshOnChange ? (byte) (flags | 8) : flags;
        System.arraycopy(ByteEncoder.toBytes(AlignmentCodes.toCode(attribute.getDataType())), 0, this.data, 2, 2);
        System.arraycopy(ByteEncoder.toBytes(myValueType), 0, this.data, 4, 4);
        // pos, the value writeString returns, is where the payload is written.
        int pos = ByteWriter.writeString(this.data, 8, attribute.name);
        if (attribute.getKind() == 1) {
            if (myText != null) {
                ByteWriter.writeString(this.data, pos, myText);
            }
        } else if (attribute.type == 0) {
            System.arraycopy(myRawValue, 0, this.data, pos, myRawValue.length);
        } else if (attribute.getValue() instanceof Boolean) {
            // A Boolean takes one byte, 1 for true and 0 for false.
            this.data[pos] = (byte) ((Boolean) attribute.getValue() ? 1 : 0);
        } else if (attribute.getValue() instanceof Double) {
            System.arraycopy(ByteEncoder.toBytes((Double) attribute.getValue()), 0, this.data, pos, 8);
        } else if (attribute.getValue() instanceof Integer) {
            // Writes four bytes into the eight-byte slot; the remaining four stay zero.
            System.arraycopy(ByteEncoder.toBytes((Integer) attribute.getValue()), 0, this.data, pos, 4);
        } else if (attribute.getValue() instanceof String) {
            ByteWriter.writeString(this.data, pos, (String) attribute.getValue());
        }
    }
}
