package app.layout;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The class rules of the style sheets of an SVG document (its style elements and linked sheets):
 * for each class selector (".name", "tag.name", in comma lists) the declarations of the rules that
 * name it, in sheet order. lookup gives the declarations an element's class attribute picks up, as
 * "property:value;..." text. Other selectors (ids, types, combinators) and at-rules are skipped.
 */
final class CssStyleSheet {

    /** Declarations by class name, in the order the rules came. */
    private final HashMap<String, StringBuilder> byClass = new LinkedHashMap<String, StringBuilder>();

    /** Adds the rules of css (the text of a style sheet). */
    void parse(String css) {
        if (css == null) {
            return;
        }
        String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (pos < text.length()) {
            int open = text.indexOf('{', pos);
            if (open < 0) {
                break;
            }
            String selectors = text.substring(pos, open).trim();
            int close = matchingBrace(text, open);
            String body = text.substring(open + 1, close < 0 ? text.length() : close);
            pos = close < 0 ? text.length() : close + 1;
            if (selectors.startsWith("@")) {
                // @media, @font-face ...: not class rules (a nested @media block is not looked into)
                continue;
            }
            String declarations = body.trim();
            for (String selector : selectors.split(",")) {
                String name = className(selector.trim());
                if (name == null) {
                    continue;
                }
                StringBuilder sb = this.byClass.get(name);
                if (sb == null) {
                    sb = new StringBuilder();
                    this.byClass.put(name, sb);
                }
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';') {
                    sb.append(';');
                }
                sb.append(declarations);
            }
        }
    }

    /**
     * The declarations for the classes of a class attribute (names separated by white space), in
     * the order the names come; "" when none has a rule.
     */
    String lookup(String classAttribute) {
        StringBuilder result = new StringBuilder();
        if (classAttribute == null) {
            return "";
        }
        for (String name : classAttribute.trim().split("\\s+")) {
            StringBuilder sb = this.byClass.get(name);
            if (sb == null) {
                continue;
            }
            if (result.length() > 0 && result.charAt(result.length() - 1) != ';') {
                result.append(';');
            }
            result.append(sb);
        }
        return result.toString();
    }

    /** The class a simple selector names (".a" or "rect.a"); null for any other selector. */
    private static String className(String selector) {
        int dot = selector.lastIndexOf('.');
        if (dot < 0 || dot == selector.length() - 1) {
            return null;
        }
        for (int i = 0; i < selector.length(); i++) {
            char c = selector.charAt(i);
            if (Character.isWhitespace(c) || c == '>' || c == '+' || c == '~' || c == '#' || c == ':' || c == '[') {
                return null;
            }
        }
        String head = selector.substring(0, dot);
        if (head.indexOf('.') >= 0) {
            return null;
        }
        return selector.substring(dot + 1);
    }

    private static int matchingBrace(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}
