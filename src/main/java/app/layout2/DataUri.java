/*
 * Parses data URI text into raw bytes plus an optional charset name, and can re-encode those bytes
 * to UTF-8. parse splits the header from the payload, percent-decodes the payload, reads a base64
 * flag and the first charset parameter, then builds the bytes by base64 decoding or by taking each
 * character as one byte.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UriUtils;

final class DataUri {
    /**
     * Shared instance returned for the empty and malformed cases, so callers get the same object
     * each time.
     */
    private static DataUri EMPTY = new DataUri(new byte[0], "");
    private byte[] data;
    private String charset;

    private DataUri(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }

    static DataUri parse(String value) {
        DataUri result;
        String charset;
        boolean hasBase64;
        if (value == null) {
            return null;
        }
        String text = StringUtils2.trim(value);
        if (!StringUtils2.contains(text, "data:", SequenceConstants.SIX)) {
            return null;
        }
        // Searches for character code 44 from index 5, just past "data:"; without it there is no
        // payload, so the result is empty.
        int commaIdx = text.indexOf(44, 5);
        if (commaIdx < 0) {
            return EMPTY;
        }
        String encoded = text.substring(commaIdx + 1);
        if (encoded.length() == 0) {
            return EMPTY;
        }
        encoded = UriUtils.decodePercent(encoded);
        // The header runs from index 5 up to the separator; its first segment is the media type,
        // which the loop skips by starting at 1.
        String header = text.substring(5, commaIdx - 5 + 5);
        String[] parts = StringUtils2.splitChar(header, ';');
        hasBase64 = false;
        charset = "";
        for (int i = 1; i < parts.length; ++i) {
            String part = parts[i];
            if (StringUtils2.equalsMode(StringUtils2.trim(part), "base64", SequenceConstants.SIX)) {
                hasBase64 = true;
                continue;
            }
            int eqIdx = part.indexOf(61);
            if (eqIdx < 0) continue;
            // A key followed by character code 61 with nothing after it makes the whole URI empty.
            if (eqIdx > 0 && eqIdx == part.length() - 1) {
                return EMPTY;
            }
            // Only the first parameter whose percent-decoded, upper-cased key is CHARSET sets the
            // charset; later ones are ignored. Example: a segment "charset=utf-8" gives "UTF-8".
            if (!"".equals(charset) || !"CHARSET".equals(StringUtils2.toUpperAscii(UriUtils.decodePercent(part.substring(0, eqIdx + 0))))) continue;
            charset = StringUtils2.toUpperAscii(UriUtils.decodePercent(part.substring(eqIdx + 1)));
        }
        if (hasBase64) {
            result = DataUri.fromBase64(encoded, charset);
        } else {
            result = DataUri.fromLatin1(encoded, charset);
        }
        return result;
    }

    private static TextEncoding parseOrNull(String name) {
        try {
            return TextEncoding.forName(name);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static DataUri fromLatin1(String text, String charset) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            // A character above 0xFF can't fit in one byte, so it empties the whole result.
            if (ch > '\u00ff') {
                return EMPTY;
            }
            bytes[i] = (byte)ch;
        }
        return new DataUri(bytes, charset);
    }

    private static DataUri fromBase64(String encoded, String charset) {
        byte[] bytes = StringUtils3.decodeBase64(encoded);
        if (bytes.length == 0) {
            return EMPTY;
        }
        return new DataUri(bytes, charset);
    }

    final byte[] getData() {
        return this.data;
    }

    final byte[] getDecodedData() {
        TextEncoding enc;
        byte[] utf8 = this.data;
        // Transcodes only when the charset names an encoding that TextEncoding knows and it isn't
        // UTF-8; unknown names leave the bytes unchanged.
        if (StringUtils3.isNotEmpty(this.charset) && (enc = DataUri.parseOrNull(this.charset)) != null && !enc.equals(TextEncoding.utf8())) {
            utf8 = TextEncoding.transcode(enc, TextEncoding.utf8(), utf8);
        }
        return utf8;
    }
}
