/*
 * Holds static helpers for binary output. alignTo4 pads a stream length up to a multiple of four,
 * and toXmlString writes a node tree through BinaryXmlWriter into a buffer, then decodes the
 * result with the options' encoding.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteWriter;
import app.core.StreamUtil;

final class SerializationUtil {
    /**
     * Writes zero bytes up to the next multiple of 4; a size of 10 leaves remainder 2 and gets 2
     * padding bytes, and a size of 12 gets none.
     */
    static void alignTo4(ByteWriter writer, int size) {
        int align = 4;
        int remainder = size % align;
        if (remainder == 0) {
            return;
        }

        for (int i = 0; i < align - remainder; i++) {
            writer.writeByte((byte) 0);
        }
    }

    static String toXmlString(LayoutNode7 root, HtmlSaveOptions options) {
        Buffer2 byteWriter = new Buffer2();
        try {
            BinaryXmlWriter xmlWriter = new BinaryXmlWriter(byteWriter, options);
            root.accept(xmlWriter);
            xmlWriter.finish();

            byte[] bytes = StreamUtil.toByteArray(byteWriter);
            // The decoded text has every " />" turned into "/>", so empty elements close without a
            // space.
            return options.getEncoding().decodeBytes(bytes)
                    .replace(" />", "/>");
        }
        finally {
            // The buffer is closed even if writing or decoding throws.
            byteWriter.close();
        }
    }
}
