package app.layout;

/**
 * Edits on a StringBuilder in place.
 */
public final class CharBuilderUtil {

    private CharBuilderUtil() {
    }

    /**
     * Appends c count times; nothing for a count of 0 or less.
     */
    public static void appendRepeated(StringBuilder sb, char c, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
    }

    /**
     * Replaces every occurrence of target, searching left to right and not rescanning the
     * replacement text.
     */
    public static void replaceAll(StringBuilder sb, String target, String replacement) {
        if (target.isEmpty()) {
            return;
        }
        int i = sb.indexOf(target);
        while (i >= 0) {
            sb.replace(i, i + target.length(), replacement);
            i = sb.indexOf(target, i + replacement.length());
        }
    }
}
