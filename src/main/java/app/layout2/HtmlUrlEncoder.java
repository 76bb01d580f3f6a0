package app.layout2;

import java.nio.charset.StandardCharsets;

/**
 * Makes a file name or path safe to write as an href or src value: characters that may stand in a
 * URL as they are (letters, digits and the URL delimiters) are kept, every other character is
 * written as the %XX escapes of its UTF-8 bytes. "my pic.png" becomes "my%20pic.png".
 */
final class HtmlUrlEncoder {
    private static final String KEPT = "-_.~!*'();:@&=+$,/?#[]%";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private HtmlUrlEncoder() {
    }

    static String encode(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || KEPT.indexOf(c) >= 0) {
                sb.append(c);
                continue;
            }
            // A surrogate pair is encoded as one code point.
            int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
            for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
