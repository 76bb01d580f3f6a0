package app.layout2;

import app.core.StringUtils3;
import java.util.ArrayList;

/**
 * The parts of a hyperlink: the address, the bookmark in the target (anchor), the screen tip,
 * the target frame, the location in the target document and whether the link stays out of the
 * history. toFieldCode and parseFieldCode turn it into and out of the instruction of a HYPERLINK
 * field, which holds the address, \l anchor, \o screen tip and \t target frame.
 */
final class HyperlinkInfo {
    private String address = "";
    private String anchor = "";
    private String tooltip = "";
    private String target = "";
    private String sourceText = "";
    private boolean styled;

    HyperlinkInfo() {
    }

    /**
     * @param address    the address without its fragment
     * @param anchor     the bookmark or fragment in the target
     * @param tooltip    the screen tip
     * @param target     the target frame
     * @param sourceText the location in the target document
     * @param styled     true when the link is not added to the list of visited links
     */
    HyperlinkInfo(String address, String anchor, String tooltip, String target, String sourceText, boolean styled) {
        setAddress(address);
        setAnchor(anchor);
        setTooltip(tooltip);
        setTarget(target);
        setSourceText(sourceText);
        this.styled = styled;
    }

    /**
     * Reads the instruction of a HYPERLINK field, e.g. HYPERLINK "http://a.b/c" \l "top" \o "tip".
     * The field name is optional; unknown switches are skipped with their argument.
     */
    static HyperlinkInfo parseFieldCode(String fieldCode) {
        HyperlinkInfo info = new HyperlinkInfo();
        ArrayList<String> tokens = tokenize(fieldCode == null ? "" : fieldCode);
        int i = 0;
        if (i < tokens.size() && "HYPERLINK".equalsIgnoreCase(tokens.get(i))) {
            i++;
        }
        for (; i < tokens.size(); i++) {
            String token = tokens.get(i);
            if (token.length() == 2 && token.charAt(0) == '\\') {
                char name = Character.toLowerCase(token.charAt(1));
                // \n (new window) and \h take no argument.
                if (name == 'n' || name == 'h') {
                    if (name == 'n' && info.target.length() == 0) {
                        info.target = "_blank";
                    }
                    continue;
                }
                String value = i + 1 < tokens.size() ? tokens.get(++i) : "";
                switch (name) {
                    case 'l':
                        info.anchor = value;
                        break;
                    case 'o':
                        info.tooltip = value;
                        break;
                    case 't':
                        info.target = value;
                        break;
                    default:
                        break;
                }
            }
            else if (info.address.length() == 0) {
                info.address = token;
            }
        }
        return info;
    }

    /**
     * Splits a field instruction into words; a quoted word keeps its spaces, and a backslash in it
     * escapes the next character.
     */
    private static ArrayList<String> tokenize(String text) {
        ArrayList<String> tokens = new ArrayList<String>();
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            }
            else if (c == '"') {
                StringBuilder word = new StringBuilder();
                i++;
                while (i < length && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < length
                        && (text.charAt(i + 1) == '"' || text.charAt(i + 1) == '\\')) {
                        i++;
                    }
                    word.append(text.charAt(i));
                    i++;
                }
                i++;
                tokens.add(word.toString());
            }
            else {
                int start = i;
                if (c == '\\' && i + 1 < length) {
                    i += 2;
                }
                while (i < length && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != '"') {
                    i++;
                }
                tokens.add(text.substring(start, i));
            }
        }
        return tokens;
    }

    private static void appendQuoted(StringBuilder builder, String value) {
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                builder.append('\\');
            }
            builder.append(c);
        }
        builder.append('"');
    }

    /**
     * Returns the instruction of a HYPERLINK field for this link.
     */
    final String toFieldCode() {
        StringBuilder builder = new StringBuilder("HYPERLINK");
        if (StringUtils3.isNotEmpty(this.address)) {
            builder.append(' ');
            appendQuoted(builder, this.address);
        }
        if (StringUtils3.isNotEmpty(this.anchor)) {
            builder.append(" \\l ");
            appendQuoted(builder, this.anchor);
        }
        if (StringUtils3.isNotEmpty(this.tooltip)) {
            builder.append(" \\o ");
            appendQuoted(builder, this.tooltip);
        }
        if (StringUtils3.isNotEmpty(this.target)) {
            builder.append(" \\t ");
            appendQuoted(builder, this.target);
        }
        return builder.toString();
    }

    /**
     * The address followed by #anchor when there is an anchor.
     */
    final String getFullAddress() {
        return StringUtils3.isNotEmpty(this.anchor) ? this.address + "#" + this.anchor : this.address;
    }

    final String getAddress() {
        return this.address;
    }

    final void setAddress(String value) {
        this.address = value == null ? "" : value;
    }

    final String getAnchor() {
        return this.anchor;
    }

    final void setAnchor(String value) {
        this.anchor = value == null ? "" : value;
    }

    final String getTooltip() {
        return this.tooltip;
    }

    final void setTooltip(String value) {
        this.tooltip = value == null ? "" : value;
    }

    final String getTarget() {
        return this.target;
    }

    final void setTarget(String value) {
        this.target = value == null ? "" : value;
    }

    final String getSourceText() {
        return this.sourceText;
    }

    final void setSourceText(String value) {
        this.sourceText = value == null ? "" : value;
    }

    final boolean isStyled() {
        return this.styled;
    }
}
