/*
 * Fills a record of type 0x0041 with a 10-byte payload built from a FieldInfo: split x and y, top
 * row and left column as two-byte fields at offsets 0, 2, 4 and 6, then the active pane at byte 8.
 * Both encode methods write this same layout and replace any earlier data, and byte 9 stays zero.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ImageDescriptorRecord extends BiffRecord
{
    ImageDescriptorRecord()
    {
        setType(0x0041);
    }

    void encodeHeader(FieldInfo imgInfo)
    {
        // Length and the new array are set together so the record length always matches the data.
        setLength(10);
        data = new byte[10];

        byte[] tmp = ByteEncoder.toBytes(imgInfo.getSplitX());
        System.arraycopy(tmp, 0, data, 0, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getSplitY());
        System.arraycopy(tmp, 0, data, 2, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getTopRow());
        System.arraycopy(tmp, 0, data, 4, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getLeftColumn());
        System.arraycopy(tmp, 0, data, 6, 2);
        data[8] = imgInfo.getActivePane();

    }

    void encodeHeaderCopy(FieldInfo imgInfo)
    {

        setLength(10);
        data = new byte[10];

        byte[] tmp = ByteEncoder.toBytes(imgInfo.getSplitX());
        System.arraycopy(tmp, 0, data, 0, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getSplitY());
        System.arraycopy(tmp, 0, data, 2, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getTopRow());
        System.arraycopy(tmp, 0, data, 4, 2);
        tmp = ByteEncoder.toBytes(imgInfo.getLeftColumn());
        System.arraycopy(tmp, 0, data, 6, 2);
        data[8] = imgInfo.getActivePane();
    }

}
