package app.layout2;

import app.core.FieldFlags;
import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.StringBuilders;
import app.core.Color2;

final class OoxmlValues
{
    private static final StringIndexMap2 keywordTable;
    
    private static boolean isControlChar(final char ch) {
        return ch > '\0' && ch <= '\u001f' && ch != '\t' && ch != '\n';
    }
    
    static DocumentProperties getParagraphProperties(final StyledBox box) {
        if (box == null) {
            return null;
        }
        final int flags = 259;
        return box.createStyleWithFlags(flags);
    }
    
    static boolean hasOnlyEmptyRuns(final StyledBox box) {
        Node2 node = box.getFirstChild();
        while (node != null) {
            if (node.getNodeType() != 21) {
                return false;
            }
            final TextRun2 run = (TextRun2)node;
            if (StringUtils3.isNotEmpty(run.getText())) {
                return false;
            }
            if (run.getRunProps().get(885) != null) {
                return false;
            }
            node = node.getNextSibling();
        }
        return true;
    }
    
    static boolean hasOnlyFormFeeds(final StyledBox box) {
        boolean foundAny = false;
        Node2 node = box.getFirstChild();
        while (node != null) {
            if (!(node instanceof TextRunBase2)) {
                return false;
            }
            final String text = node.getText();
            for (int j = 0; j < text.length(); ++j) {
                if (text.charAt(j) != '\f' && text.charAt(j) != '\u000e') {
                    return false;
                }
                foundAny = true;
            }
            node = node.getNextSibling();
        }
        return foundAny;
    }
    
    static boolean hasOnlyPageBreaks(final StyledBox box) {
        boolean foundAny = false;
        Node2 node = box.getFirstChild();
        while (node != null) {
            if (!(node instanceof ShapeBase)) {
                return false;
            }
            final ShapeBase shape = (ShapeBase)node;
            if (shape.getShapeType() != 3) {
                return false;
            }
            foundAny = true;
            node = node.getNextSibling();
        }
        return foundAny;
    }
    
    static int parseFloatingType(final String value, final boolean allowSquare) {
        if (!StringUtils3.isNotEmpty(value)) {
            return allowSquare ? 4 : 3;
        }
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 1: {
                return 4;
            }
            case 0: {
                return 3;
            }
            case 3:
            case 35: {
                return allowSquare ? 4 : 3;
            }
            default: {
                return 1;
            }
        }
    }
    
    static boolean containsSpecialChars(final String text, final boolean treatNewlineAsMarker) {
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            if (ch == '\n') {
                if (!treatNewlineAsMarker) {
                    return true;
                }
            }
            else if (!isWhitespaceChar(ch)) {
                return true;
            }
        }
        return false;
    }
    
    static String trimText(final String text, final boolean trimLeading) {
        return normalizeWhitespace(text, true, true, trimLeading);
    }
    
    static String collapseText(final String text, final boolean trimLeading) {
        return normalizeWhitespace(text, false, true, trimLeading);
    }
    
    static String heightRuleName(final int rule) {
        return (rule == 0) ? "at-least" : "exactly";
    }
    
    static String horizontalRelativeName(final int rel) {
        switch (rel) {
            case 0: {
                return "margin";
            }
            case 1: {
                return "page";
            }
            default: {
                return "column";
            }
        }
    }
    
    static String verticalRelativeName(final int rel) {
        switch (rel) {
            case 1: {
                return "page";
            }
            case 2: {
                return "paragraph";
            }
            default: {
                return "";
            }
        }
    }
    
    static String textWrapSideName(final int side) {
        switch (side) {
            case 0: {
                return "auto";
            }
            case 2: {
                return "around";
            }
            case 1:
            case 4:
            case 5: {
                return "no-wrap-beside";
            }
            default: {
                return "none";
            }
        }
    }
    
    static String percentString(final int value) {
        return "%" + NumberFormatHelper.intToString(value);
    }
    
    static String horizontalAlignName(final int align) {
        switch (align) {
            case 0: {
                return "left";
            }
            case 2: {
                return "right";
            }
            default: {
                return "center";
            }
        }
    }
    
    static String verticalAlignName(final int align) {
        switch (align) {
            case 0: {
                return "top";
            }
            case 2: {
                return "bottom";
            }
            default: {
                return "middle";
            }
        }
    }
    
    static String tabAlignName(final int align) {
        switch (align) {
            case 2: {
                return "right";
            }
            case 1: {
                return "center";
            }
            default: {
                return "left";
            }
        }
    }
    
    static String verticalPositionRelativeName(final int rel) {
        switch (rel) {
            case 0: {
                return "margin";
            }
            case 1: {
                return "page";
            }
            case 2: {
                return "paragraph";
            }
            case 3: {
                return "line";
            }
            case 4: {
                return "topmargin";
            }
            case 5: {
                return "bottommargin";
            }
            case 6: {
                return "insidemargin";
            }
            case 7: {
                return "outsidemargin";
            }
            default: {
                return "";
            }
        }
    }
    
    static String positionRelativeName(final int rel) {
        switch (rel) {
            case 0: {
                return "margin";
            }
            case 1: {
                return "page";
            }
            case 2: {
                return "column";
            }
            case 3: {
                return "character";
            }
            case 4: {
                return "leftmargin";
            }
            case 5: {
                return "rightmargin";
            }
            case 6: {
                return "insidemargin";
            }
            case 7: {
                return "outsidemargin";
            }
            default: {
                return "";
            }
        }
    }
    
    static String wrapTypeName(final int type) {
        switch (type) {
            case 0: {
                return "inline";
            }
            case 2: {
                return "square";
            }
            case 3: {
                return "none";
            }
            case 1: {
                return "topbottom";
            }
            case 4: {
                return "tight";
            }
            case 5: {
                return "through";
            }
            default: {
                return "";
            }
        }
    }
    
    static String borderStyleName(final int style) {
        switch (style) {
            case 0: {
                return "none";
            }
            case 1: {
                return "dots";
            }
            case 2: {
                return "dashes";
            }
            case 3: {
                return "line";
            }
            case 4: {
                return "heavy";
            }
            case 5: {
                return "middledot";
            }
            default: {
                return "";
            }
        }
    }
    
    static String tabStopTypeName(final int type) {
        switch (type) {
            case 0: {
                return "left";
            }
            case 1: {
                return "center";
            }
            case 2: {
                return "right";
            }
            case 3: {
                return "decimal";
            }
            case 4: {
                return "bar";
            }
            case 6: {
                return "list";
            }
            case 7: {
                return "clear";
            }
            default: {
                return "";
            }
        }
    }
    
    static String paragraphAlignName(final int align) {
        switch (align) {
            case 3:
            case 4: {
                return "justify";
            }
            case 2: {
                return "right";
            }
            case 1: {
                return "center";
            }
            default: {
                return "left";
            }
        }
    }
    
    static String frameAlignName(final int align) {
        switch (align) {
            case 1: {
                return "top";
            }
            case 2: {
                return "center";
            }
            case 3: {
                return "bottom";
            }
            case 4: {
                return "inside";
            }
            case 5: {
                return "outside";
            }
            default: {
                return "";
            }
        }
    }
    
    static String anchorAlignName(final int align) {
        switch (align) {
            case 3: {
                return "right";
            }
            case 2: {
                return "center";
            }
            case 4: {
                return "inside";
            }
            case 5: {
                return "outside";
            }
            default: {
                return "";
            }
        }
    }
    
    static boolean isWhitespaceChar(final char ch) {
        return ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r' || ch == ' ';
    }
    
    static String toHexColor(final Color2 c) {
        return StringUtils2.format("#{0:X2}{1:X2}{2:X2}", c.getRed(), c.getGreen(), c.getBlue());
    }
    
    static int parseClampedInt(final String text, final int defaultVal, final int maxVal) {
        int val = parseIntOrMin(text);
        if (val <= 0) {
            return defaultVal;
        }
        if (val > maxVal) {
            return maxVal;
        }
        return val;
    }
    
    static String[] splitWhitespace(final String text) {
        return StringUtils2.splitByChars(text, new char[] { ' ', '\t', '\n' }, FieldFlags.VALUE_TWO);
    }
    
    static int parseShadingKind(final String value) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 30: {
                return 1;
            }
            case 2: {
                return 2;
            }
            case 32: {
                return 3;
            }
            case 41: {
                return 4;
            }
            case 42: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }
    
    static int parseEmphasisKind(final String value) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 2: {
                return 2;
            }
            case 1: {
                return 3;
            }
            case 41: {
                return 4;
            }
            case 42: {
                return 5;
            }
            default: {
                return 0;
            }
        }
    }
    
    static int parseSectionKind(final String value) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 40: {
                return 1;
            }
            case 39: {
                return 0;
            }
            default: {
                return 2;
            }
        }
    }
    
    static int parseStyleKind(final String value) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 21: {
                return 2;
            }
            case 20: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    static int parseBreakKind(final String value) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 38: {
                return 1;
            }
            case 36: {
                return 2;
            }
            case 37: {
                return 0;
            }
            default: {
                return 3;
            }
        }
    }
    
    static boolean isParagraphOrHeading(final String tag) {
        return "p".equals(tag) || "h1".equals(tag) || "h2".equals(tag) || "h3".equals(tag) || "h4".equals(tag) || "h5".equals(tag) || "h6".equals(tag);
    }
    
    private static int parseIntOrMin(final String text) {
        if (text == null) {
            return Integer.MIN_VALUE;
        }
        int i = 0;
        while (i < text.length() && isWhitespaceChar(text.charAt(i))) {
            ++i;
        }
        if (i >= text.length()) {
            return Integer.MIN_VALUE;
        }
        int sign = 1;
        if (text.charAt(i) == '-') {
            sign = -1;
            ++i;
        }
        else if (text.charAt(i) == '+') {
            ++i;
        }
        if (i >= text.length()) {
            return Integer.MIN_VALUE;
        }
        if (!StringUtils3.isDigit(text.charAt(i))) {
            return Integer.MIN_VALUE;
        }
        long result = 0L;
        while (i < text.length() && StringUtils3.isDigit(text.charAt(i))) {
            result = result * 10L + (text.charAt(i) - '0');
            ++i;
            if (result > 2147483647L) {
                return (sign > 0) ? Integer.MAX_VALUE : -2147483647;
            }
        }
        final int val = (int)result;
        return (sign > 0) ? val : (-val);
    }
    
    static int parseNonNegativeInt(final String str) {
        if (str == null) {
            return Integer.MIN_VALUE;
        }
        final int val = parseIntOrMin(str);
        return (val >= 0) ? val : Integer.MIN_VALUE;
    }
    
    static String sanitizeUrl(final String url) {
        if (!StringUtils3.isNotEmpty(url)) {
            return url;
        }
        int trimStart = 0;
        while (trimStart < url.length() && (isControlChar(url.charAt(trimStart)) || isWhitespaceChar(url.charAt(trimStart)))) {
            ++trimStart;
        }
        int trimEnd = 0;
        for (int j = url.length() - 1; j >= trimStart && (isControlChar(url.charAt(j)) || isWhitespaceChar(url.charAt(j))); --j) {
            ++trimEnd;
        }
        final int len = url.length() - trimStart - trimEnd;
        if (len == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len);
        for (int k = trimStart; k < trimStart + len; ++k) {
            final char ch = url.charAt(k);
            if (ch == '\"') {
                StringBuilders.appendIfNotNull(sb, "%22");
            }
            else if (ch != '\n' && ch != '\r' && ch != '\t') {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    static String stripControlChars(final String text) {
        return normalizeWhitespace(text, true, false, false);
    }
    
    static boolean isSameOrPrecedes(final Node2 node, final Node2 candidate) {
        return node != null && candidate != null && (node == candidate || candidate.isDescendantOf(node));
    }
    
    static boolean parseFlagState(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 20: {
                out.setValue(1);
                return true;
            }
            case 27: {
                out.setValue(2);
                return true;
            }
            default: {
                out.setValue(0);
                return false;
            }
        }
        
    }
    
    static boolean hasLineSpacing(final StyledBox box, final DocumentProperties props) {
        if (box.hasRootParent()) {
            return false;
        }
        if ((props.containsKey(1310) && props.getColumnSpacing() == 0) || (props.containsKey(1430) && props.getBreakCode() == 0)) {
            return false;
        }
        return props.hasLayoutProperty();
    }
    
    static boolean isHeadingLevel(final DocumentProperties props) {
        final int level = props.getCellOffset();
        return level > 0 && level <= 6;
    }
    
    static boolean parseFloatSide(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 19: {
                out.setValue(0);
                return true;
            }
            case 20: {
                out.setValue(1);
                return true;
            }
            case 27: {
                out.setValue(2);
                return true;
            }
            case 26: {
                out.setValue(7);
                return true;
            }
            case 25: {
                out.setValue(6);
                return true;
            }
            case 29: {
                out.setValue(5);
                return true;
            }
            case 28: {
                out.setValue(4);
                return true;
            }
            case 11: {
                out.setValue(3);
                return true;
            }
            default: {
                out.setValue(2);
                return false;
            }
        }
    }
    
    static boolean parseAnchorSide(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 19: {
                out.setValue(0);
                return true;
            }
            case 20: {
                out.setValue(1);
                return true;
            }
            case 21: {
                out.setValue(2);
                return true;
            }
            case 25: {
                out.setValue(6);
                return true;
            }
            case 26: {
                out.setValue(7);
                return true;
            }
            case 24: {
                out.setValue(5);
                return true;
            }
            case 23: {
                out.setValue(4);
                return true;
            }
            case 22: {
                out.setValue(3);
                return true;
            }
            default: {
                out.setValue(2);
                return false;
            }
        }
    }
    
    static boolean parseSpacingSide(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 14: {
                out.setValue(0);
                return true;
            }
            case 15: {
                out.setValue(1);
                return true;
            }
            case 16: {
                out.setValue(2);
                return true;
            }
            case 17: {
                out.setValue(4);
                return true;
            }
            case 18: {
                out.setValue(5);
                return true;
            }
            case 8: {
                out.setValue(3);
                return true;
            }
            default: {
                out.setValue(3);
                return false;
            }
        }
    }
    
    static boolean parseLineStyleSide(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 8: {
                out.setValue(0);
                return true;
            }
            case 9: {
                out.setValue(1);
                return true;
            }
            case 10: {
                out.setValue(2);
                return true;
            }
            case 11: {
                out.setValue(3);
                return true;
            }
            case 12: {
                out.setValue(4);
                return true;
            }
            case 13: {
                out.setValue(5);
                return true;
            }
            default: {
                out.setValue(0);
                return false;
            }
        }
    }
    
    static boolean isSeparated(final StyledBox prev, final DocumentProperties prevProps, final StyledBox next, final DocumentProperties nextProps) {
        return prev == null || next == null || !prev.createRenderer().isHiddenFlag() || hasLineSpacing(prev, prevProps) || hasLineSpacing(next, nextProps);
    }
    
    static boolean parseHeightSide(final String value, final Cursor2 out) {
        final int code = OoxmlValues.keywordTable.indexOf(StringUtils2.toUpperAscii(value));
        switch (code) {
            case 0: {
                out.setValue(0);
                return true;
            }
            case 1: {
                out.setValue(2);
                return true;
            }
            case 2: {
                out.setValue(1);
                return true;
            }
            case 4: {
                out.setValue(3);
                return true;
            }
            case 5: {
                out.setValue(4);
                return true;
            }
            case 6: {
                out.setValue(6);
                return true;
            }
            case 7: {
                out.setValue(7);
                return true;
            }
            default: {
                out.setValue(0);
                return false;
            }
        }
    }
    
    static boolean containsWhitespace(final String text) {
        for (int i = 0; i < text.length(); ++i) {
            if (isWhitespaceChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    // Optionally drops control characters and collapses each whitespace run to its first character,
    // written as a space; while trimLeading is set, whitespace before the first text is dropped.
    private static String normalizeWhitespace(final String text, final boolean stripControls, final boolean collapseWhitespace, boolean trimLeading) {
        StringBuilder sb = null;
        boolean prevSpace = false;
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            final boolean isControl = stripControls && isControlChar(ch);
            boolean emit;
            boolean emitSpace;
            if (!isControl && collapseWhitespace && isWhitespaceChar(ch)) {
                if (!trimLeading && !prevSpace) {
                    emitSpace = ch != ' ';
                    emit = true;
                }
                else {
                    emitSpace = false;
                    emit = false;
                }
                prevSpace = true;
            }
            else if (isControl) {
                emitSpace = false;
                emit = false;
            }
            else {
                trimLeading = false;
                emitSpace = false;
                prevSpace = false;
                emit = true;
            }
            if ((!emit || emitSpace) && sb == null) {
                sb = new StringBuilder(text.length());
                sb.append(text, 0, i);
            }
            if (emit) {
                if (emitSpace) {
                    sb.append(' ');
                }
                else if (sb != null) {
                    sb.append(ch);
                }
            }
        }
        return (sb != null) ? sb.toString() : text;
    }
    
    static {
        keywordTable = new StringIndexMap2(new String[] { "left", "right", "center", "justify", "decimal", "bar", "list", "clear", "none", "dots", "dashes", "line", "heavy", "middledot", "inline", "topbottom", "square", "tight", "through", "margin", "page", "column", "character", "leftmargin", "rightmargin", "insidemargin", "outsidemargin", "paragraph", "topmargin", "bottommargin", "top", "middle", "bottom", "rtl", "ltr", "-aw-start", "around", "auto", "no-wrap-beside", "at-least", "exactly", "inside", "outside" });
    }
}
