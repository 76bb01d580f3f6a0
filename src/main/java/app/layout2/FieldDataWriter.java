package app.layout2;

import app.core.Buffer2;
import app.core.BlockContainer;
import app.core.PrimitiveWriter;
import app.core.StorageDirectory;
import app.core.TextEncoding;

/**
 * Writes a LINK field whose separator carries the linked object: the field with the collected
 * instruction, then in its result the object group ({\object\objautlink{\*\objclass ..}
 * {\*\objdata ..}{\result ..). The result content follows from the document walk;
 * endFieldData closes the groups at the field end.
 */
final class FieldDataWriter {
    private FieldDataWriter() {
    }

    static void writeFieldData(ConversionContext ctx, String instruction, OleObjectWriter data) {
        RtfWriter2 writer = ctx.getFontMapper();
        writer.openNamedGroup("\\field");
        writer.openNamedGroup("\\*\\fldinst");
        writer.writeEscapedText(instruction, 0);
        writer.closeGroup();
        writer.openNamedGroup("\\fldrslt");
        writer.openNamedGroup("\\object");
        writer.writeControlWord("\\objautlink");
        String progId = getProgId(instruction);
        writer.writeGroup("\\*\\objclass", progId);
        byte[] objectData = toOle1(progId, data);
        if (objectData != null) {
            writer.openNamedGroup("\\*\\objdata");
            writer.beginBinary();
            writer.writeBytes(objectData);
            writer.closeGroup();
        }
        writer.openNamedGroup("\\result");
    }

    /** Closes the result, the object, the field result and the field groups. */
    static void endFieldData(ConversionContext ctx) {
        RtfWriter2 writer = ctx.getFontMapper();
        writer.closeGroup();
        writer.closeGroup();
        writer.closeGroup();
        writer.closeGroup();
    }

    /** The class name is the first argument of the LINK instruction (LINK Excel.Sheet.8 ...). */
    private static String getProgId(String instruction) {
        String[] words = instruction.trim().split("\\s+");
        if (words.length > 1 && "LINK".equalsIgnoreCase(words[0])) {
            return words[1].replace("\"", "");
        }
        return "";
    }

    /**
     * The object in the OLE 1 stream form RTF keeps: version 0x0501, format 2 (embedded), the
     * class name, empty topic and item names, the native data (the object's compound file), then
     * a header with format 0 for "no presentation".
     */
    private static byte[] toOle1(String progId, OleObjectWriter data) {
        if (data == null) {
            return null;
        }
        StorageDirectory storage = data.getStorage();
        if (storage == null) {
            return null;
        }
        Buffer2 nativeData = new Buffer2();
        new BlockContainer(storage).writeTo(nativeData);
        byte[] nativeBytes = nativeData.toBytes();
        Buffer2 buffer = new Buffer2();
        PrimitiveWriter out = new PrimitiveWriter(buffer);
        out.writeLittleEndianInt(0x0501);
        out.writeLittleEndianInt(2);
        byte[] name = TextEncoding.forCodePage(1252).encode(progId);
        out.writeLittleEndianInt(name.length + 1);
        out.writeBytes(name);
        out.writeByte((byte) 0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(0);
        out.writeLittleEndianInt(nativeBytes.length);
        out.writeBytes(nativeBytes);
        out.writeLittleEndianInt(0x0501);
        out.writeLittleEndianInt(0);
        return buffer.toBytes();
    }
}
