package app.core;

/**
 * Names that the fixed-page writers give their elements (the Name of a canvas or path): an element
 * name has to start with a letter or an underscore and go on with letters, digits and underscores.
 */
public final class ElementNames {

    private ElementNames() {
    }

    /**
     * The name made fit for an element: each character that is neither a letter, a digit nor an
     * underscore becomes an underscore, and a name starting with a digit gets a leading
     * underscore. "Text Box 1" becomes "Text_Box_1", "1st" becomes "_1st"; null or empty gives "".
     */
    public static String normalize(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder(name.length() + 1);
        if (Character.isDigit(name.charAt(0))) {
            result.append('_');
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            result.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return result.toString();
    }
}
