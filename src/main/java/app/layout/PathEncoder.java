package app.layout;

import app.core.TextUtil;

class PathEncoder {
    static boolean isAbsoluteUrl(String s) {
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("file://") || s.startsWith("ftp://");
    }

    // Percent-encodes unsafe characters unless preceded by a double backslash
    static String encodeFragment(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            // A double backslash exempts only the single character right after it; e.g. in \\# the
            // '#' is kept, while in a# it is escaped.
            if ((chars[i] != ' ' && chars[i] != '[' && chars[i] != ']' && chars[i] != '{' && chars[i] != '}' && chars[i] != '\"' && chars[i] != '#') || (i >= 2 && chars[i - 1] == '\\' && chars[i - 2] == '\\')) {
                sb.append(chars[i]);
            } else {
                sb.append('%');
                sb.append(TextUtil.toHexByte(chars[i]));
            }
            i++;
        }
        return BuilderResults.asString(sb);
    }

    // Percent-encodes unsafe characters unless preceded by '.' or a double backslash
    static String encodePath(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ' || chars[i] == '\"') {
                // The i < 2 test keeps the lookbehind in bounds, so a space or quote at position 0
                // or 1 is always escaped, even after '.'; e.g. ". " escapes the space, while "x. "
                // keeps it.
                if (i < 2 || (chars[i - 1] != '.' && (chars[i - 1] != '\\' || chars[i - 2] != '\\'))) {
                    sb.append('%');
                    sb.append(TextUtil.toHexByte(chars[i]));
                } else {
                    sb.append(chars[i]);
                }
            } else if (chars[i] == '[') {
                if (i < 2 || (chars[i - 1] != '.' && (chars[i - 1] != '\\' || chars[i - 2] != '\\'))) {
                    sb.append('%');
                    sb.append(TextUtil.toHexByte(chars[i]));
                } else {
                    sb.append(chars[i]);
                }
            } else if (chars[i] == ']') {
                // Unlike the other characters, ']' is also kept when the next character is '.'; at
                // the end of the string the lookahead reads char 0, which never matches.
                if ((i + 1 < chars.length ? chars[i + 1] : (char) 0) == '.' || (i >= 2 && (chars[i - 1] == '.' || (chars[i - 1] == '\\' && chars[i - 2] == '\\')))) {
                    sb.append(chars[i]);
                } else {
                    sb.append('%');
                    sb.append(TextUtil.toHexByte(chars[i]));
                }
            } else if (chars[i] != '{' && chars[i] != '}') {
                sb.append(chars[i]);
            } else {
                if (i < 2 || (chars[i - 1] != '.' && (chars[i - 1] != '\\' || chars[i - 2] != '\\'))) {
                    sb.append('%');
                    sb.append(TextUtil.toHexByte(chars[i]));
                } else {
                    sb.append(chars[i]);
                }
            }
        }
        return BuilderResults.asString(sb);
    }

    // Decodes %XX escapes that stand for ASCII characters
    static String decodePath(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int secondDigit = i + 2;
            // A '%' without two hex digits after it is copied as is, and the secondDigit bound
            // stops an escape that is cut off by the end of the string.
            if (chars[i] != '%' || secondDigit >= chars.length || !NumberText.isHexDigit(chars[i + 1]) || !NumberText.isHexDigit(chars[secondDigit])) {
                sb.append(chars[i]);
            } else {
                int hexValue = (NumberText.hexValue(chars[i + 1]) << 4) + NumberText.hexValue(chars[secondDigit]);
                // Values above 127 keep the '%', and the two digits are then copied as ordinary
                // characters on the next passes; e.g. %41 becomes A, while %C3 stays %C3.
                if (hexValue > 127) {
                    sb.append(chars[i]);
                } else {
                    sb.append((char) hexValue);
                    // Together with the i++ below, this moves past both hex digits.
                    i = secondDigit;
                }
            }
            i++;
        }
        return BuilderResults.asString(sb);
    }

    static String toFileUri(String s) {
        String encodePath = encodePath(s);
        // Only a drive-style path such as C:\dir gets the prefix; a one-character string or a
        // relative path is returned encoded but without it.
        if (encodePath.length() <= 1 || encodePath.charAt(1) != ':') {
            return encodePath;
        }
        return "file:///" + encodePath;
    }

    static String toPathString(String s) {
        String decodePath = decodePath(s);
        if (decodePath != null && decodePath.startsWith("file:///")) {
            return decodePath.substring(8);
        }
        return decodePath;
    }

    static String stripFilePrefix(String s) {
        return (s == null || !s.startsWith("file:///")) ? s : s.substring(8);
    }
}
