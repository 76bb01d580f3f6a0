package app.layout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The typeface table FontFace's registry is read from: a package holding typefaces.xml, whose
 * root element lists the known typefaces (one child element each, read by FontFace.loadEntry).
 * The table of the original library is an asset this build does not have, so the package made
 * here holds an empty table: faces get no registry defaults (family, rank, fallback name) and keep
 * what their readers set.
 */
final class FontData {

    private FontData() {
    }

    /** The bytes of the typeface package (a zip archive with typefaces.xml). */
    static byte[] load() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("typefaces.xml"));
            zip.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><typefaces/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
