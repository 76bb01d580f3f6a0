package app.core;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/** Tells the encoding a character writer produces, as far as the writer shows it. */
final class EncodingDetector {
    private EncodingDetector() {
    }

    /**
     * The canonical name of the encoding of an OutputStreamWriter (e.g. "UTF-8"); null for any
     * other writer, whose output encoding is not known.
     */
    static String getEncoding(Writer writer) {
        if (writer instanceof OutputStreamWriter) {
            String name = ((OutputStreamWriter) writer).getEncoding();
            if (name == null) {
                return null;
            }
            try {
                return Charset.forName(name).name();
            } catch (RuntimeException e) {
                return name;
            }
        }
        return null;
    }
}
