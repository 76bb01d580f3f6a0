/*
 * Serializes one math element by placing it in the first paragraph of a new Document and writing
 * that document with WordMlWriter into a byte buffer.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.OdfOptions;
import app.core.TextEncoding;

final class DocumentSerializer {

  static byte[] renderToBytes(MathElement math, boolean encode) {
        Document document = new Document(1);
        document.getFirstSection().getBody().getFirstParagraph().appendChild(math);
        Buffer2 buffer = new Buffer2();
        WordMlWriter writer = new WordMlWriter();
        writer.markMathNamespaceUsed();
      writer.create(new SheetCalcState(document,buffer, "", ConfigSource.getOptions(31)));
      // With encode set, the bytes are transcoded to the element's charset, or to code page 1251
      // when it has none.
      if(encode)
        return TextEncoding.transcode(math.getCharset()!=null?math.getCharset():TextEncoding.forCodePage(1251), new OdfOptions(false), buffer.toBytes());
      else
         return buffer.toBytes();
    }

}
