package app.layout;

import app.text.codec.ByteEncoder;

class ValueRecord2 extends BiffRecord {
/** Creates a record whose data holds a 20-byte header followed by the given values */
ValueRecord2(byte[] values) {
super();
setType(6);
// The size is a short, so values longer than 32747 bytes do not fit.
setLength((short) (20 + values.length));
data = new byte[getLength()];
data[19] = -1;
System.arraycopy(values, 0, data, 20, values.length);
}
/**
 * The value kind comes from length, not from the type of obj. obj must be the matching Double,
 * Boolean, Byte or Integer or the cast throws.
 */
void fillData(int col, byte xf, int row, int length, Object obj, byte flag) {
//-----------common part of record
System.arraycopy(ByteEncoder.toBytes(col), 0, data, 0, 2);
data[2] = xf;
System.arraycopy(ByteEncoder.toBytes(row), 0, data, 4, 2);
// OR keeps flag bits already set in byte 14.
data[14] |= flag;//other flags
//---------specific value part---------------
switch (length) { //==case: 1-numeric, 2-boolean, 3-byte code, 4-blank, 6-converted integer
case 1: { //special value type 1 - numeric
System.arraycopy(ByteEncoder.toBytes((Double) obj), 0, data, 6, 8);
} break;
case 2: { //special value type 2 - boolean
data[6] = 1;
if (((Boolean) obj).booleanValue()) {
data[8] = 1;
} else {
data[8] = 0;
}
// Every non-numeric kind sets bytes 12 and 13 to 0xFF and puts its kind code in byte 6.
data[12] = (byte) 0xFF;
data[13] = (byte) 0xFF;
} break;
case 3: { //special value type 3 - byte code
data[12] = (byte) 0xFF;
data[13] = (byte) 0xFF;
byte errorCode = ((Byte) obj).byteValue();
// 0xFE is stored as kind 3, the same as unknown kinds, with nothing written to byte 8.
if ((byte) 0xfe == errorCode) {
data[6] = 3;

} else {
data[6] = 2;
data[8] = errorCode;
}
} break;
case 4: { //special value type 4 - blank
data[6] = 0;
data[12] = (byte) 0xFF;
data[13] = (byte) 0xFF;
} break;
case 6: { //special value type 6 - integer converted before encoding
    System.arraycopy(ByteEncoder.toBytes(AngleMath.toDouble((Integer)obj)), 0, data, 6, 8);
} break;
default: //any other type
        data[6] = 3;
        data[12] = (byte) 0xFF;
        data[13] = (byte) 0xFF;
} //switch
} // fillData
} // class
