package app.layout2;

/**
 * Writes a text as one argument of a Word field code: in double quotes, with each backslash
 * doubled and each double quote written as \". For example C:\a "b".png becomes
 * "C:\\a \"b\".png".
 */
final class StringQuoter {
    private StringQuoter() {
    }

    /** The quoted argument; null is written as an empty argument (""). */
    static String quote(String text) {
        StringBuilder result = new StringBuilder(text == null ? 2 : text.length() + 2);
        result.append('"');
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\\' || c == '"') {
                    result.append('\\');
                }
                result.append(c);
            }
        }
        return result.append('"').toString();
    }
}
