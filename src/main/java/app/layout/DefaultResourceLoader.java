/*
 * Resolves a reference string to bytes: a data: URI is decoded from its own text, while a file:
 * URI or a plain path is read whole from disk. A URL with another scheme, or any failure, gives a
 * ResourceData with null data and null media type. load trims the reference and dispatches on its
 * prefix; decodeDataUri splits the header from the payload, and percentDecode handles payloads
 * that are not base64. Every exception inside load is caught and turned into empty data, so a
 * caller never sees a throw from it.
 */
package app.layout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The resource loader an SVG renderer starts with: data: URIs (RFC 2397, base64 or percent-encoded)
 * are decoded in place, file: URIs and plain paths are read from the file system. Nothing is
 * fetched over the network; such a reference, a missing file or a malformed URI gives empty data.
 */
final class DefaultResourceLoader implements ResourceLoader {

    @Override
    public ResourceData load(ImageAccess owner, String uri) {
        if (uri == null) {
            return new ResourceData(null, null);
        }
        String ref = uri.trim();
        try {
            // The prefix check ignores case, so "DATA:" and "File:" are accepted.
            if (ref.regionMatches(true, 0, "data:", 0, 5)) {
                return decodeDataUri(ref);
            }
            String path = ref;
            if (ref.regionMatches(true, 0, "file:", 0, 5)) {
                path = URLDecoder.decode(ref.substring(5).replaceFirst("^//(localhost)?", "").replace("+", "%2B"), "UTF-8");
            } else if (ref.indexOf("://") > 0) {
                return new ResourceData(null, null);
            }
            File file = new File(path);
            // Directories and missing files both fail this check and give empty data.
            if (!file.isFile()) {
                return new ResourceData(null, null);
            }
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new ResourceData(out.toByteArray(), null);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new ResourceData(null, null);
        }
    }

    /** data:[mediatype][;base64],payload */
    private static ResourceData decodeDataUri(String ref) throws Exception {
        int comma = ref.indexOf(',');
        if (comma < 0) {
            return new ResourceData(null, null);
        }
        // The header excludes the "data:" prefix. For "data:image/png;base64,AAA" it is
        // "image/png;base64" and the payload is "AAA".
        String header = ref.substring(5, comma);
        String payload = ref.substring(comma + 1);
        boolean base64 = false;
        String mediaType = null;
        String[] parts = header.split(";");
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i].trim();
            if (p.equalsIgnoreCase("base64")) {
                base64 = true;
            } else if (i == 0 && p.length() > 0) {
                mediaType = p;
            }
        }
        byte[] data;
        if (base64) {
            // white space may break up the payload in a document
            data = AngleMath.decodeBase64(payload.replaceAll("\\s", ""));
        } else {
            data = percentDecode(payload);
        }
        return new ResourceData(data, mediaType);
    }

    /** Each %XX escape gives one byte; other characters are taken as UTF-8. */
    private static byte[] percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) == '%') {
                // Two characters must follow '%', so a trailing "%4" throws here, and load then
                // returns empty data.
                int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
                int lo = i + 2 < s.length() ? Character.digit(s.charAt(i + 2), 16) : -1;
                if (hi < 0 || lo < 0) {
                    throw new IllegalArgumentException("bad escape in data URI");
                }
                out.write((hi << 4) | lo);
                i += 3;
            } else {
                // Encodes the whole run up to the next '%' at once, so multi-byte characters keep
                // their full UTF-8 sequence.
                int j = s.indexOf('%', i);
                if (j < 0) {
                    j = s.length();
                }
                byte[] b = s.substring(i, j).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i = j;
            }
        }
        return out.toByteArray();
    }
}
