package app.core;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/** The XML writer of ISO-8859-1 output: characters above U+00FF are written as character references. */
final class Latin1XmlWriter extends BufferedXmlWriter {
    Latin1XmlWriter(OutputStream out, WriterConfig config, boolean autoClose) {
        super(new OutputStreamWriter(out, StandardCharsets.ISO_8859_1), config, "ISO-8859-1", autoClose, out, 8);
    }
}
