package app.core;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/** The XML writer of US-ASCII output: characters above U+007F are written as character references. */
final class AsciiXmlWriter extends BufferedXmlWriter {
    AsciiXmlWriter(OutputStream out, WriterConfig config, boolean autoClose) {
        super(new OutputStreamWriter(out, StandardCharsets.US_ASCII), config, "US-ASCII", autoClose, out, 7);
    }
}
